// Plain stand-in for the ad SDK's reward video (an ad service, not run here): a non-blank pos id
// loads and caches at once, a blank one reports an error; showAD plays a valid ad through show,
// expose, reward, complete and close.
package com.qq.e.ads.rewardvideo2

import android.app.Activity
import android.content.Context
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.qq.e.comm.util.AdError
import com.qq.e.comm.util.VideoAdValidity

interface ExpressRewardVideoAdListener {
    fun onAdLoaded()
    fun onVideoCached()
    fun onShow()
    fun onExpose()
    fun onReward(map: Map<String, Any>?)
    fun onClick()
    fun onVideoComplete()
    fun onClose()
    fun onError(adError: AdError)
}

class ExpressRewardVideoAD(
    context: Context?,
    private val posId: String?,
    private val listener: ExpressRewardVideoAdListener
) {
    private var validity = VideoAdValidity.OVERDUE
    private var volumeOn = false
    private var downloadConfirmListener: DownloadConfirmListener? = null

    fun setVolumeOn(on: Boolean) {
        volumeOn = on
    }

    fun setDownloadConfirmListener(listener: DownloadConfirmListener?) {
        downloadConfirmListener = listener
    }

    fun loadAD() {
        if (posId.isNullOrBlank()) return listener.onError(AdError.noAd())
        validity = VideoAdValidity.VALID
        listener.onAdLoaded()
        listener.onVideoCached()
    }

    fun checkValidity() = validity

    fun showAD(activity: Activity) {
        if (validity != VideoAdValidity.VALID) return
        validity = VideoAdValidity.SHOWED
        listener.onShow()
        listener.onExpose()
        listener.onReward(mapOf("transId" to posId.orEmpty()))
        listener.onVideoComplete()
        listener.onClose()
    }
}
