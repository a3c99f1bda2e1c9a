/*
 * Shows a banner ad as a Flutter platform view and reports to Dart when the banner fails to load
 * or is closed. Creating the view builds a UnifiedBannerView with this object as its listener,
 * opens a method channel whose name includes the view id, and starts loading unless the device is
 * a simulator. onNoAD and onADClosed both send onAdClosed over the channel, and onADReceive
 * attaches the shared download confirm listener. Most other listener callbacks do nothing.
 */
package com.obritro.daoshuri.plugin.union

import android.app.Activity
import android.view.View
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import com.obritro.daoshuri.common.SimulatorDetectHelper
import com.obritro.daoshuri.plugin.union.download_confirm.DownloadConfirmHelper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

// 平台view
internal class UnionBannerAdView(
    private val activity: Activity,
    private val posId: String,
    private var messenger: BinaryMessenger?,
    private val viewId: Int
) : PlatformView, UnifiedBannerADListener {
    private var bannerView: UnifiedBannerView

    private var channel: MethodChannel?

    init {
        bannerView = UnifiedBannerView(activity, posId, this)
        // The viewId suffix gives each platform view instance its own channel, so Dart receives
        // close events only for its own widget.
        channel = MethodChannel(messenger, "plugins.union.ad/banner_$viewId")

        // Loading starts as soon as Flutter creates the view, with no call from Dart needed.
        refreshBanner()
    }

    private fun refreshBanner() {
        // 如果是模拟器，不加载广告
        if (!SimulatorDetectHelper.isSimulator()) {
            // On a simulator no ad is requested and the banner view is returned empty.
            bannerView.loadAD()
        }
    }

    override fun getView(): View {
        // The banner itself is the Flutter view, with no wrapping container.
        return bannerView
    }

    override fun dispose() {
        // Frees the banner when Flutter removes the platform view.
        bannerView.destroy()
    }

    override fun onFlutterViewAttached(flutterView: View) {

    }

    // 广告曝光回调
    override fun onADExposure() {

    }

    // 广告点击回调
    override fun onADClicked() {
    }

    // 广告因用户操作引导退
    override fun onADLeftApplication() {

    }

    // 本次拉取广告失败回调
    override fun onNoAD(adError: AdError?) {
        // A failed load is reported exactly like a close, so Dart gets one signal for both cases.
        notifyAdClosed()
    }

    override fun onADClosed() {
        notifyAdClosed()
    }

    override fun onADCloseOverlay() {

    }

    override fun onADOpenOverlay() {

    }

    override fun onADReceive() {
        // The download confirm listener is attached each time an ad is received.
        bannerView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
    }

    // 主动回调
    private fun notifyAdClosed() {
        // Sends only the method name with null arguments; nothing is sent if the channel is null.
        channel?.invokeMethod(
            METHOD_AD_CLOSED, null
        )
    }

    companion object {
        const val ID = "banner"
        private const val METHOD_AD_CLOSED = "onAdClosed"
    }
}
