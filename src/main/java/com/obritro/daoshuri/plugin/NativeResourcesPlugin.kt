/*
 * Exposes the app's Android string resources to Dart over the "native_resources" channel. Dart
 * sends a resource name and a fallback text, and the handler looks the name up among this
 * package's string resources. The application context is captured when the plugin attaches to the
 * engine, and onMethodCall depends on it, so calls only work after attachment.
 */
package com.obritro.daoshuri.plugin

import android.content.Context
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class NativeResourcesPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var applicationContext: Context
    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "native_resources")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        if (call.method == "getString") {
            // Missing arguments become empty strings, so a call without resName is looked up under
            // an empty name.
            val resName: String = call.argument("resName") ?: ""
            val defaultValue: String = call.argument("defaultValue") ?: ""
            val id = applicationContext.resources.getIdentifier(
                resName,
                "string",
                applicationContext.packageName
            )
            // getIdentifier returns 0 when no resource matches. The error carries defaultValue as
            // its details so Dart can fall back to it. For example, resName "title_x" with no such
            // string yields error code "0" with the default text attached.
            if (id == 0) {
                result.error("0", "String resource name $resName not found", defaultValue)
            } else {
                result.success(applicationContext.getString(id))
            }
        } else {
            result.notImplemented()
        }
    }
}
