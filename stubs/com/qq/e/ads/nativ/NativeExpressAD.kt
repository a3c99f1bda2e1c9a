// Plain stand-in for the ad SDK's express ads (an ad service, not run here): a non-blank pos id
// loads the asked number of ad views, a blank one reports no ad; render succeeds; a click asks the
// download-confirm listener first.
package com.qq.e.ads.nativ

import android.app.Activity
import android.widget.FrameLayout
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.qq.e.comm.compliance.confirmDownload
import com.qq.e.comm.util.AdError

class ADSize(val width: Int, val height: Int)

class NativeExpressAD(
    private val activity: Activity,
    val adSize: ADSize,
    private val posId: String?,
    private val listener: NativeExpressADListener
) {
    interface NativeExpressADListener {
        fun onNoAD(adError: AdError?)
        fun onADLoaded(adList: MutableList<NativeExpressADView>?)
        fun onRenderSuccess(adView: NativeExpressADView?)
        fun onRenderFail(adView: NativeExpressADView?)
        fun onADExposure(adView: NativeExpressADView?)
        fun onADClicked(adView: NativeExpressADView?)
        fun onADClosed(adView: NativeExpressADView?)
        fun onADLeftApplication(adView: NativeExpressADView?)
        fun onADOpenOverlay(adView: NativeExpressADView?)
        fun onADCloseOverlay(adView: NativeExpressADView?)
    }

    fun loadAD(count: Int) {
        if (posId.isNullOrBlank()) return listener.onNoAD(AdError.noAd())
        listener.onADLoaded(MutableList(count) { NativeExpressADView(activity, listener) })
    }
}

class NativeExpressADView(
    private val activity: Activity,
    private val listener: NativeExpressAD.NativeExpressADListener
) : FrameLayout(activity) {
    private var downloadConfirmListener: DownloadConfirmListener? = null

    init {
        setOnClickListener {
            listener.onADClicked(this)
            downloadConfirmListener.confirmDownload(activity) { listener.onADLeftApplication(this) }
        }
    }

    fun render() {
        listener.onRenderSuccess(this)
        listener.onADExposure(this)
    }

    fun setDownloadConfirmListener(listener: DownloadConfirmListener?) {
        downloadConfirmListener = listener
    }

    fun destroy() {
        removeAllViews()
    }
}
