/*
 * Preloads rewarded video ads and shows them later, tagging every SDK event with an id so the
 * caller can tell which ad it came from. preload builds an ExpressRewardVideoAD whose listener
 * turns each SDK event into a map with a numeric code, the callbackId and a message, and passes it
 * to the caller's callback. It then stores the ad with its id in videoCacheList and starts
 * loading. show reads the same list, so it only finds ads that earlier preload calls added. It
 * drops entries whose validity is neither VALID nor NONE_CACHE, shows the first one left and
 * returns its id, or an empty string when none is left.
 */
package com.obritro.daoshuri.plugin.union

import android.app.Activity
import android.content.Context
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener
import com.qq.e.comm.util.AdError
import com.qq.e.comm.util.VideoAdValidity
import com.obritro.daoshuri.plugin.union.download_confirm.DownloadConfirmHelper

object RewardVideo {

    /**
     * Holds id and ad pairs in the order preload added them; show keeps only the showable entries,
     * in their original order, and always picks the first.
     */
    val videoCacheList: MutableList<Pair<String, ExpressRewardVideoAD>> = arrayListOf()
    // 最大预加载数
    const val MAX_PRELOAD_COUNT = 1

    // 预加载
    // context 用来加载的上下文
    // voice 是否开启声音
    // callback 加载状态变更的回调
    fun preload(
        context: Context?,
        posId: String?,
        voice: Boolean,
        callback: (Map<String, Any>) -> Unit,
    ) {

        // The id is the current time in milliseconds as a decimal string, captured once so that
        // every event map from this ad carries the same callbackId.
        val vId = getVID()
        val expressRewardVideoAD = ExpressRewardVideoAD(
            context,
            posId,
            object : ExpressRewardVideoAdListener {
                // 广告加载成功，此处可以更新UI展示loading结果
                override fun onAdLoaded() {
                    // Event codes are 0 for error and 1 to 8 for loaded, cached, shown, exposed,
                    // rewarded, clicked, completed and closed; each message starts with an event
                    // name followed by '@'.
                    val data = mapOf(
                        "code" to 1,
                        "callbackId" to vId,
                        "message" to "onADLoad@广告加载成功，可在此回调后进行广告展示"
                    )
                    callback(data)
                }

                // 视频素材缓存成功, 激励视频广告物料缓存成功，可在此回调后进行广告展示。
                override fun onVideoCached() {
                    val data = mapOf(
                        "code" to 2,
                        "callbackId" to vId,
                        "message" to "onVideoCached@视频素材缓存成功，可在此回调后进行广告展示"
                    )
                    callback(data)
                }

                // 激励视频页面展示
                override fun onShow() {
                    val data = mapOf(
                        "code" to 3,
                        "callbackId" to vId,
                        "message" to "onADShow@激励视频广告页面展示"
                    )
                    callback(data)
                }


                // 激励视频广告曝光
                override fun onExpose() {
                    val data = mapOf(
                        "code" to 4,
                        "callbackId" to vId,
                        "message" to "onADExpose@激励视频广告曝光"
                    )
                    callback(data)
                }


                // 激励视频触发激励（观看视频大于一定时长或者视频播放完毕）
                override fun onReward(map: Map<String, Any>?) {
                    // The reward map from the SDK is not forwarded; the caller only receives code
                    // 5 with this ad's id.
                    val data = mapOf(
                        "code" to 5,
                        "callbackId" to vId,
                        "message" to "onReward@激励视频触发激励（观看视频大于一定时长或者视频播放完毕）"
                    )
                    callback(data)
                }

                // 激励视频广告被点击
                override fun onClick() {
                    val data = mapOf(
                        "code" to 6,
                        "callbackId" to vId,
                        "message" to "onADClick@激励视频广告被点击"
                    )
                    callback(data)
                }

                // 激励视频播放完毕
                override fun onVideoComplete() {
                    val data = mapOf(
                        "code" to 7,
                        "callbackId" to vId,
                        "message" to "onVideoComplete@激励视频播放完毕"
                    )
                    callback(data)
                }


                // 激励视频广告被关闭
                // 激励视频广告被关闭时的回调
                override fun onClose() {
                    val data = mapOf(
                        "code" to 8,
                        "callbackId" to vId,
                        "message" to "onADClose@激励视频广告被关闭"
                    )
                    callback(data)
                }

                // 广告加载失败
                // 广告加载失败的回调
                override fun onError(adError: AdError) {
                    // The SDK's error code and message go only into the message text, while code
                    // stays 0 for every kind of failure.
                    val data = mapOf(
                        "code" to 0,
                        "callbackId" to vId,
                        "message" to "onError@错误：code:${adError.getErrorCode()} message:${adError.getErrorMsg()}"
                    )
                    callback(data)
                }
            }
        )
        // Volume is set before loadAD, following the voice flag passed to preload.
        expressRewardVideoAD.setVolumeOn(voice)
        // 加到缓存list中
        videoCacheList.add(Pair(vId, expressRewardVideoAD))
        // 加载广告
        expressRewardVideoAD.loadAD()
    }

    // 展示
    // return 回调id
    fun show(activity: Activity) : String {
        // 过滤出所有可用的视频广告，避免之前预加载的不能用
        val canShowList = arrayListOf<Pair<String, ExpressRewardVideoAD>>()
        for (element in videoCacheList) {
            // An ad that reports NONE_CACHE is kept as well as a VALID one, so a loaded ad whose
            // video is not cached yet can still be shown; any other validity drops the entry.
            if(element.second.checkValidity() == VideoAdValidity.VALID || element.second.checkValidity() == VideoAdValidity.NONE_CACHE) {
                canShowList.add(element)
            }
        }
        // 把过滤后的视频广告重新设置一遍
        videoCacheList.clear()
        // The filtered list replaces the contents of the shared list in place, so ads that were
        // dropped are also gone for later show calls.
        videoCacheList.addAll(canShowList)

        // Stays empty when no ad is left after filtering, which tells the caller that nothing was
        // shown.
        var callbackId = ""
        if(videoCacheList.isNotEmpty()) {
            // The first entry is the earliest surviving preload, and its id is what the caller
            // matches against the callbackId in event maps.
            callbackId = videoCacheList.first().first
            val video = videoCacheList.first().second
            // 注册二次弹窗的监听，在即将下载应用时或者下载应用前调用
            video.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
            video.showAD(activity)
        }

        return callbackId
    }

    private fun getVID() : String {
        return "${System.currentTimeMillis()}"
    }
}
