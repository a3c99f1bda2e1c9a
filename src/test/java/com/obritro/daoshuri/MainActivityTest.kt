/*
 * Starts MainActivity in Robolectric and checks that exactly the four plugin channels and the two
 * ad view types are registered. It then checks that native_resources answers getString with the
 * app's own app_name string.
 */
package com.obritro.daoshuri

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startRegistersEveryChannelAndAdViewType() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val engine = activity.flutterEngine!!
        // The comparison is between whole sets, so one channel added or missing fails the test.
        assertEquals(
            setOf("native_resources", "rate_my_app", "umeng_statistics", "plugins.union.ad"),
            engine.binaryMessenger.handlers.keys
        )
        assertEquals(
            setOf("plugins.union.ad/banner", "plugins.union.ad/express"),
            engine.platformViewRegistry.factories.keys
        )
        val answer = engine.binaryMessenger.call("native_resources", "getString", mapOf("resName" to "app_name"))
        assertEquals(activity.getString(R.string.app_name), answer.value)
    }
}
