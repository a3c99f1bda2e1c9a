package com.obritro.daoshuri.plugin

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.NonNull
import com.obritro.daoshuri.common.FlutterActivityAwarePlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RateMyAppPlugin : FlutterActivityAwarePlugin() {
    override val pluginName: String
        get() = "rate_my_app"

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        if (call.method == "toMarket") {
            toMarket(call, result)
        } else {
            result.notImplemented()
        }
    }

    private fun toMarket(
        @NonNull call: MethodCall,
        @NonNull result: MethodChannel.Result
    ) {
        try {
            val packageName = "com.obritro.daoshuri"//Here you use your package name
            val uri: Uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets the store open in its own task instead of on this app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
            result.success(true)
        } catch (e: Exception) {
            Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            result.success(false)
        }
    }
}
