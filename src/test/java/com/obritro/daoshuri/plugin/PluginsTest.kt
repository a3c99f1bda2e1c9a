/*
 * Calls each plugin's channel as Dart would, on a fresh MainActivity for each test, and checks the
 * answers and what they leave behind. It covers strings or errors from native_resources, the
 * market link or a toast from rate_my_app, and the channel, context and crash logs that the Umeng
 * calls record.
 */
package com.obritro.daoshuri.plugin

import com.obritro.daoshuri.MainActivity
import com.obritro.daoshuri.call
import com.umeng.commonsdk.UMConfigure
import com.umeng.umcrash.UMCrash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Activity and engine.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine!!.binaryMessenger

    @Test
    fun nativeResourcesAnswersStringsOrErrors() {
        assertEquals("Countdown", messenger.call("native_resources", "getString", mapOf("resName" to "app_name")).value)
        // A missing resource answers error code 0, with the given defaultValue as the details.
        val missing = messenger.call("native_resources", "getString", mapOf("resName" to "nope", "defaultValue" to "fallback"))
        assertEquals("0", missing.errorCode)
        assertEquals("fallback", missing.errorDetails)
        // getColor answers notImplemented.
        assertTrue(messenger.call("native_resources", "getColor").notImplemented)
    }

    @Test
    fun rateMyAppOpensMarketOrToastsWhenNoneCan() {
        assertEquals(true, messenger.call("rate_my_app", "toMarket").value)
        // The market link carries the app's package name.
        assertEquals("market://details?id=com.obritro.daoshuri", shadowOf(activity).nextStartedActivity.data.toString())

        // From here Robolectric starts only intents that some Activity can handle, so with no
        // market app the call answers false and shows a toast.
        shadowOf(activity.application).checkActivities(true)
        assertEquals(false, messenger.call("rate_my_app", "toMarket").value)
        assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun umengInitsAndReportsErrors() {
        assertEquals(true, messenger.call("umeng_statistics", "init").value)
        assertEquals("yyb", UMConfigure.channel)
        assertEquals(activity, UMConfigure.context)

        // The err text is logged with the tag FlutterError, and a null err answers error 401.
        assertEquals(true, messenger.call("umeng_statistics", "reportError", mapOf("err" to "boom")).value)
        assertEquals("boom" to "FlutterError", UMCrash.customLogs.last())
        assertEquals("401", messenger.call("umeng_statistics", "reportError", mapOf("err" to null)).errorCode)
    }
}
