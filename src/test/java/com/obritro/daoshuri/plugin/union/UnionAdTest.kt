/*
 * Robolectric tests that run the union ad plugin inside MainActivity's Flutter engine: views come
 * from the platform view registry's factories, Dart calls go through the in-process messenger, and
 * what native code sent towards Dart is read back per channel. They check that banner and express
 * views report closing, that reward video preloads once and replays the cached ad's events, what
 * init sets, and that the download dialog answers through its callback. The sent list grows over a
 * whole test, so each assertion compares a channel's full history.
 */
package com.obritro.daoshuri.plugin.union

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.obritro.daoshuri.MainActivity
import com.obritro.daoshuri.call
import com.obritro.daoshuri.plugin.union.download_confirm.DownloadConfirmHelper
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class UnionAdTest {
    /**
     * setup runs onCreate, which creates the engine and lets MainActivity register its plugins
     * before any test uses the engine.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val engine = activity.flutterEngine!!
    private val messenger = engine.binaryMessenger

    /**
     * The !! fails the test when no factory is registered under that view type; no creation
     * arguments are passed.
     */
    private fun create(type: String, viewId: Int) =
        engine.platformViewRegistry.factories["plugins.union.ad/$type"]!!.create(activity, viewId, null)

    private fun sent(channel: String) = messenger.sentToDart.filter { it.first == channel }.map { it.second }

    private fun closes(channel: String) = sent(channel).map { it.method }

    @Test
    fun bannerLoadsAsksBeforeDownloadAndReportsClose() {
        val banner = create("banner", 3)
        banner.getView().performClick()
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        (banner as UnifiedBannerADListener).onADClosed()
        assertEquals(listOf("onAdClosed"), closes("plugins.union.ad/banner_3"))

        // An empty pos id makes the banner report no ad, which the test expects to reach Dart as
        // onAdClosed.
        UnionBannerAdViewFactory(activity, "", messenger).create(activity, 4, null)
        assertEquals(listOf("onAdClosed"), closes("plugins.union.ad/banner_4"))
    }

    @Test
    fun bannerOnSimulatorLoadsNothing() {
        // With an emulator fingerprint not even the no-ad close that banner_4 got is sent.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:user/release-keys")
        UnionBannerAdViewFactory(activity, "", messenger).create(activity, 5, null)
        assertTrue(closes("plugins.union.ad/banner_5").isEmpty())
    }

    @Test
    fun expressShowsOneAdAndEmptiesOnCloseOrDispose() {
        val express = create("express", 6)
        val container = express.getView() as ViewGroup
        assertEquals(1, container.childCount)
        (express as NativeExpressAD.NativeExpressADListener).onADClosed(container.getChildAt(0) as NativeExpressADView)
        assertEquals(0, container.childCount)
        assertEquals(View.GONE, container.visibility)
        assertEquals(listOf("onAdClosed"), closes("plugins.union.ad/express_6"))

        UnionExpressAdView(activity, messenger, "", 7)
        assertEquals(listOf("onAdClosed"), closes("plugins.union.ad/express_7"))
        (create("express", 8) as NativeExpressAD.NativeExpressADListener).onRenderFail(null)
        assertEquals(listOf("onAdClosed"), closes("plugins.union.ad/express_8"))

        val disposed = create("express", 9)
        disposed.dispose()
        assertEquals(0, (disposed.getView() as ViewGroup).childCount)
    }

    @Test
    fun rewardVideoPreloadsOnceAndShowsCachedAd() {
        // The cache is shared across tests, so it is emptied first to make the first preload count
        // as new.
        RewardVideo.videoCacheList.clear()
        val args = mapOf("posId" to "reward", "voice" to true)
        assertEquals(true, messenger.call("plugins.union.ad", "preloadRewardVideo", args).value)
        // The same pos id again answers false and adds no events, as the codes below show.
        assertEquals(false, messenger.call("plugins.union.ad", "preloadRewardVideo", args).value)
        val events = { sent("plugins.union.ad").map { it.arguments as Map<*, *> } }
        assertEquals(listOf(1, 2), events().map { it["code"] })
        assertTrue(sent("plugins.union.ad").all { it.method == "onRewardVideoEvent" })

        val callbackId = events()[0]["callbackId"]
        assertEquals(callbackId, messenger.call("plugins.union.ad", "showRewardVideo").value)
        // The five new codes follow, in order, the five callbacks the ad's showAD makes: show,
        // expose, reward, complete and close; nothing clicks, so code 6 never appears.
        assertEquals(listOf(1, 2, 3, 4, 5, 7, 8), events().map { it["code"] })
        assertTrue(events().all { it["callbackId"] == callbackId })
        // The cached ad was used up, so a second show finds none and answers with an empty string.
        assertEquals("", messenger.call("plugins.union.ad", "showRewardVideo").value)

        messenger.call("plugins.union.ad", "preloadRewardVideo", mapOf("posId" to ""))
        // A blank pos id makes the load fail, which arrives as code 0.
        assertEquals(0, events().last()["code"])
    }

    @Test
    fun initSetsChannelKeyAndAppId() {
        assertEquals(true, messenger.call("plugins.union.ad", "init").value)
        assertEquals(9, GlobalSetting.getChannel())
        assertEquals(UnionAdPlugin.Consts.APP_ID, GDTAdSdk.appId)
        // The plugin's own handler answers notImplemented for loadSplash.
        assertTrue(messenger.call("plugins.union.ad", "loadSplash").notImplemented)
    }

    @Test
    fun downloadConfirmationAnswersThroughCallback() {
        val answers = mutableListOf<String>()
        val callBack = object : DownloadConfirmCallBack {
            override fun onConfirm() {
                answers += "confirm"
            }

            override fun onCancel() {
                answers += "cancel"
            }
        }
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER.onDownloadConfirm(activity, 0, "", callBack)
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            // Idling the main looper lets the click's queued work deliver the answer before the
            // next dialog opens.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("confirm", "cancel"), answers)
    }
}
