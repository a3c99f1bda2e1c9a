/*
 * Links the ad SDK to Dart in two ways, through views and through calls. Once an Activity is
 * attached, two view factories are registered under the plugin name, each given that Activity, its
 * own position id and the engine's messenger. Calls on the channel init the SDK, preload reward
 * videos into a bounded cache and show one. Preload events flow back to Dart as onRewardVideoEvent
 * calls. init and the reward calls read activity at the moment they run, so they expect an
 * Activity to be attached.
 */
package com.obritro.daoshuri.plugin.union

import androidx.annotation.NonNull
import com.obritro.daoshuri.BuildConfig
import com.obritro.daoshuri.common.FlutterActivityAwarePlugin
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Registers the banner and express ad views once an Activity is attached, and answers the ad
 * SDK's init and the reward video calls.
 */
class UnionAdPlugin : FlutterActivityAwarePlugin() {
    /**
     * Also the prefix of each view type id, so the two types come out as plugins.union.ad/banner
     * and plugins.union.ad/express.
     */
    override val pluginName: String
        get() = "plugins.union.ad"

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        // A null messenger is passed on as it is to both factories.
        val messenger = flutterPluginBinding?.binaryMessenger
        // With no plugin binding, the safe calls skip the whole block and no ad view type is
        // registered.
        flutterPluginBinding?.platformViewRegistry?.apply {
            registerViewFactory(
                "$pluginName/${UnionBannerAdView.ID}",
                UnionBannerAdViewFactory(binding.activity, Consts.BANNER_POS_ID, messenger)
            )
            registerViewFactory(
                "$pluginName/${UnionExpressAdView.ID}",
                UnionExpressAdViewFactory(binding.activity, Consts.EXPRESS_POS_ID, messenger)
            )
        }
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        // Unknown methods answer notImplemented. showRewardVideo answers an empty string when no
        // Activity is attached.
        when (call.method) {
            "init" -> init(result)
            "preloadRewardVideo" -> preloadRewardVideo(call, result)
            "showRewardVideo" -> result.success(activity?.let { RewardVideo.show(it) } ?: "")
            else -> result.notImplemented()
        }
    }

    private fun init(@NonNull result: MethodChannel.Result) {
        // Channels the SDK does not know are reported as OTHER.
        val unionChannel = UnionChannel.values().firstOrNull { it.channel == BuildConfig.CHANNEL }
            ?: UnionChannel.OTHER
        // The channel is set before GDTAdSdk.init is called.
        GlobalSetting.setChannel(unionChannel.getKey())
        GDTAdSdk.init(activity, Consts.APP_ID)
        // Answers true as soon as the init call returns; nothing from the SDK is checked.
        result.success(true)
    }

    /**
     * Answers false without loading while the cache already holds MAX_PRELOAD_COUNT ads.
     */
    private fun preloadRewardVideo(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        if (RewardVideo.videoCacheList.size >= RewardVideo.MAX_PRELOAD_COUNT) {
            result.success(false)
            return
        }
        // posId goes through as given, even when null, and voice falls back to false when the
        // argument is missing. Each event the callback gets is sent to Dart on this plugin's
        // channel, and is dropped while channel is null.
        RewardVideo.preload(activity, call.argument("posId"), call.argument("voice") ?: false) {
            channel?.invokeMethod("onRewardVideoEvent", it)
        }
        // True only says that a preload was started; its outcome reaches Dart through
        // onRewardVideoEvent.
        result.success(true)
    }

    /**
     * The app id goes to the SDK's init, and the two position ids go to the banner and express
     * view factories.
     */
    object Consts {
        const val APP_ID = "UNION_APP_ID_PLACEHOLDER"
        const val BANNER_POS_ID = "UNION_BANNER_POS_ID_PLACEHOLDER"
        const val EXPRESS_POS_ID = "UNION_EXPRESS_POS_ID_PLACEHOLDER"
    }
}
