// Plain stand-in for the ad SDK's banner (an ad service, not run here): a non-blank pos id loads
// an ad, a blank one reports no ad; a click asks the download-confirm listener first.
package com.qq.e.ads.banner2

import android.app.Activity
import android.widget.FrameLayout
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.qq.e.comm.compliance.confirmDownload
import com.qq.e.comm.util.AdError

interface UnifiedBannerADListener {
    fun onNoAD(adError: AdError?)
    fun onADReceive()
    fun onADExposure()
    fun onADClosed()
    fun onADClicked()
    fun onADLeftApplication()
    fun onADOpenOverlay()
    fun onADCloseOverlay()
}

class UnifiedBannerView(
    private val activity: Activity,
    private val posId: String?,
    private val listener: UnifiedBannerADListener
) : FrameLayout(activity) {
    private var downloadConfirmListener: DownloadConfirmListener? = null

    init {
        setOnClickListener {
            listener.onADClicked()
            downloadConfirmListener.confirmDownload(activity) { listener.onADLeftApplication() }
        }
    }

    fun loadAD() {
        if (posId.isNullOrBlank()) return listener.onNoAD(AdError.noAd())
        listener.onADReceive()
        listener.onADExposure()
    }

    fun setDownloadConfirmListener(listener: DownloadConfirmListener?) {
        downloadConfirmListener = listener
    }

    fun destroy() {
        removeAllViews()
    }
}
