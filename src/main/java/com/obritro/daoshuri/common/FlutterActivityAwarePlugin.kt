/*
 * Base class for Flutter plugins that need an Activity. Subclasses supply a channel name through
 * pluginName and implement onMethodCall. This class opens the MethodChannel when it is attached to
 * the engine, and keeps activity in step with the attach, config-change and detach callbacks.
 */
package com.obritro.daoshuri.common

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

abstract class FlutterActivityAwarePlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    ActivityAware {

    protected var channel: MethodChannel? = null
    protected var activity: Activity? = null
    protected var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // pluginName is read here, so an override must return its value without depending on state
        // set later in this method.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, pluginName)
        channel?.setMethodCallHandler(this)
        this.flutterPluginBinding = flutterPluginBinding
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel!!.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Config changes reuse the plain detach and attach paths. activity is therefore null until the
     * recreated Activity arrives through onReattachedToActivityForConfigChanges.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    abstract val pluginName: String
}
