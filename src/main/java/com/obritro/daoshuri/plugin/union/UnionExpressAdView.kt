/*
 * Shows one native express ad inside a FrameLayout that is exposed to Flutter as a platform view.
 * Creating the view opens a method channel named with the view id and, unless the device is a
 * simulator, requests one ad. onADLoaded destroys any earlier ad view, empties and shows the
 * container, adds the first ad, and renders it. No ad, a failed render and a close each send
 * onAdClosed to Dart, and a close also hides the container. dispose empties the container and
 * destroys the current ad view.
 */
package com.obritro.daoshuri.plugin.union

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.obritro.daoshuri.common.SimulatorDetectHelper
import com.obritro.daoshuri.plugin.union.download_confirm.DownloadConfirmHelper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class UnionExpressAdView(
    private val activity: Activity,
    private var messenger: BinaryMessenger?,
    private val posId: String,
    private val viewId: Int
) : PlatformView, NativeExpressAD.NativeExpressADListener {
    /**
     * Flutter always holds this same container, while ad views are swapped in and out of it.
     */
    private val viewContainer: FrameLayout = FrameLayout(activity)

    // 广告回调创建
    private var expressAD: NativeExpressAD? = null

    // 视图创建
    private var expressADView: NativeExpressADView? = null

    private var channel: MethodChannel?

    init {
        channel = MethodChannel(messenger, "plugins.union.ad/express_$viewId")

        refreshAd()
    }

    private fun refreshAd() {
        // 如果是模拟器，不加载广告
        if (!SimulatorDetectHelper.isSimulator()) {
            // GDT 参数说明
            // context：与渲染容器 View 绑定的 Activity
            // ADSize：广告尺寸
            // posId：广告位 ID
            // this：广告监听器
            expressAD = NativeExpressAD(activity, ADSize(-1, -2), posId, this)
            // Asks for a single ad; onADLoaded uses only the first entry of the list it receives.
            expressAD?.loadAD(1)
        }
    }

    override fun getView(): View {
        return viewContainer
    }


    // 释放
    override fun dispose() {
        // 清除容器子view
        if (viewContainer.childCount > 0) {
            viewContainer.removeAllViews()
        }

        expressADView?.let {
            // 清除当前视图子元素
            if (it.childCount > 0) {
                it.removeAllViews()
            }
            // 释放资源
            it.destroy()
            // Clearing the field means a later onADLoaded has no old view left to destroy.
            expressADView = null
        }
    }


    // 广告回调：没有上游广告
    override fun onNoAD(adError: AdError?) {
        notifyAdClosed()
    }

    // 广告回调：加载完成
    override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
        if (adList == null) {
            // A null list is ignored, and whatever ad is already displayed stays in place.
            return
        }

        // The earlier ad view is destroyed before the new one replaces it, so only one ad view is
        // held at a time.
        expressADView?.destroy()

        // The container is made visible again because onADClosed may have set it to GONE;
        // otherwise a new ad would be added to a hidden container.
        if (viewContainer.visibility != View.VISIBLE) {
            viewContainer.visibility = View.VISIBLE
        }

        if (viewContainer.childCount > 0) {
            viewContainer.removeAllViews()
        }

        // 这里默认拿一条
        expressADView = adList[0]
        // 注册二次弹窗的监听，在即将下载应用时或者下载应用前调用
        expressADView!!.setDownloadConfirmListener(
            DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER
        )

        viewContainer.addView(expressADView)
        // Rendering happens after the view is in the container, and a failure comes back through
        // onRenderFail, which notifies Dart.
        expressADView!!.render()
    }

    // 广告回调：render 成功时回调
    override fun onRenderSuccess(adView: NativeExpressADView?) {

    }

    // 广告回调：render fail时回调
    override fun onRenderFail(adView: NativeExpressADView?) {
        notifyAdClosed()
    }

    // 广告回调：曝光
    override fun onADExposure(adView: NativeExpressADView?) {

    }

    // 广告回调：点击回调
    override fun onADClicked(adView: NativeExpressADView?) {

    }

    // 广告回调：关闭
    override fun onADClosed(adView: NativeExpressADView?) {
        // The container is hidden only if it still has children; Dart is notified in either case.
        if (viewContainer.childCount > 0) {
            viewContainer.removeAllViews()
            viewContainer.visibility = View.GONE
        }

        notifyAdClosed()
    }

    private fun notifyAdClosed() {
        // Sends only the method name with null arguments; nothing is sent if the channel is null.
        channel?.invokeMethod(
            METHOD_AD_CLOSED, null
        )
    }

    // 广告回调：下载类广告，点击开始下载
    override fun onADLeftApplication(adView: NativeExpressADView?) {

    }

    // 广告回调：全屏广告弹出
    override fun onADOpenOverlay(adView: NativeExpressADView?) {

    }

    // 广告回调：全屏广告关闭
    override fun onADCloseOverlay(adView: NativeExpressADView?) {

    }


    companion object {
        const val ID = "express"
        private const val METHOD_AD_CLOSED = "onAdClosed"

    }
}
