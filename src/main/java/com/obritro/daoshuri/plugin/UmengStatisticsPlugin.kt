/*
 * Bridges the Umeng analytics and crash SDKs to Dart over the "umeng_statistics" channel. init
 * configures the SDK with the app key from Consts, using the attached Activity as its context.
 * reportError forwards Flutter error text as a custom crash log. A missing error argument comes
 * back as a channel error with code ARGUMENT_ERROR rather than as an exception.
 */
package com.obritro.daoshuri.plugin

import androidx.annotation.NonNull
import com.umeng.commonsdk.UMConfigure
import com.umeng.umcrash.UMCrash
import com.obritro.daoshuri.common.FlutterActivityAwarePlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class UmengStatisticsPlugin : FlutterActivityAwarePlugin() {
    override val pluginName: String
        get() = "umeng_statistics"

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        when (call.method) {
            "reportError" -> {
                reportError(call, result)
            }
            "init" -> {
                init(call, result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    private fun init(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        // The third argument is the distribution channel label, and the trailing null is the push
        // secret, which is left unset.
        UMConfigure.init(activity, Consts.UMENG_KEY_ANDROID, "yyb", UMConfigure.DEVICE_TYPE_PHONE, null)
        result.success(true)
    }

    private fun reportError(
        @NonNull call: MethodCall,
        @NonNull result: MethodChannel.Result
    ) {
        // An absent key and an explicit null both leave err null and take the error branch; an
        // empty string is still sent.
        var err: String? = null
        if (call.hasArgument("err")) {
            err = call.argument("err")
        }

        if (err == null) {
            result.error(Consts.ARGUMENT_ERROR, "错误信息不能为空", "错误信息为空")
            return
        }

        // Each entry is tagged with the type "FlutterError", so these logs are kept apart from
        // native crash reports.
        UMCrash.generateCustomLog(err, "FlutterError")

        result.success(true)
    }

    /**
     * The error code and the Umeng app keys for this plugin.
     */
    object Consts {
        const val ARGUMENT_ERROR = "401"
        const val UMENG_KEY_ANDROID = "UMENG_APP_KEY_PLACEHOLDER"
        const val UMENG_KEY_ANDROID_DEBUG = "UMENG_DEBUG_APP_KEY_PLACEHOLDER"
    }
}
