// Stand-in for the Flutter engine (a host engine, not served): no Dart runs; it holds the
// plugins with their messenger and platform view registry.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterEngine(context: Context) {
    val binaryMessenger = BinaryMessenger()
    val platformViewRegistry = PlatformViewRegistry()
    val plugins = Plugins(FlutterPlugin.FlutterPluginBinding(context.applicationContext, binaryMessenger, platformViewRegistry))

    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val added = mutableListOf<FlutterPlugin>()
        private var activityBinding: ActivityPluginBinding? = null

        fun add(plugin: FlutterPlugin) {
            // A plugin added twice is attached twice in this stub, unlike Flutter, which skips a
            // plugin whose class is already registered.
            added.add(plugin)
            plugin.onAttachedToEngine(binding)
            activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
        }

        fun attachToActivity(activity: Activity) {
            val binding = ActivityPluginBinding(activity).also { activityBinding = it }
            added.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(binding) }
        }
    }
}
