/*
 * Builds a new UnionExpressAdView for each Flutter view id, giving every view the same activity,
 * posId and messenger; the context and creation args that Flutter passes are ignored.
 */
package com.obritro.daoshuri.plugin.union

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * native  express ad view
 */
internal class UnionExpressAdViewFactory(
    private val activity: Activity,
    private val posId: String,
    private val messenger: BinaryMessenger?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView =
        UnionExpressAdView(activity = activity, posId = posId, messenger = messenger, viewId = viewId)

    }
