/*
 * Builds the engine for the Flutter screens, then adds four plugins. Their channels come out as
 * native_resources, rate_my_app, umeng_statistics and plugins.union.ad, and the ad plugin also
 * registers the banner and express view types.
 */
package com.obritro.daoshuri

import com.obritro.daoshuri.plugin.NativeResourcesPlugin
import com.obritro.daoshuri.plugin.RateMyAppPlugin
import com.obritro.daoshuri.plugin.UmengStatisticsPlugin
import com.obritro.daoshuri.plugin.union.UnionAdPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * Hosts the Flutter screens and adds the app's own channel plugins to their engine.
 */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Goes first so that the engine setup done by FlutterActivity stays in place before the
        // app's plugins are added.
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(NativeResourcesPlugin())
        flutterEngine.plugins.add(RateMyAppPlugin())
        flutterEngine.plugins.add(UmengStatisticsPlugin())
        flutterEngine.plugins.add(UnionAdPlugin())
    }
}
