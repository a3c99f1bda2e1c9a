/*
 * Base widget provider that sends system updates and ACTION_REFRESH ticks to the subclass's
 * scheduleCurrentUpdate, with isRefresh false or true. It restarts AppWidgetUpdateService when
 * that service reports being killed, and stops it when the last widget is removed. Image loading
 * waits for the widget's size to be known before asking Glide to render a rounded, center-cropped
 * bitmap into the widget.
 */
package com.obritro.daoshuri.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.AppWidgetTarget
import com.obritro.daoshuri.R
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseCountdownWidget : HomeWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        Log.d("BaseCountdownWidget", "onUpdate")
        scheduleCurrentUpdate(context, appWidgetManager, widgetData,false)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val isInProgress=isInUpdateProgress()
        // Refresh ticks arrive about once a second, so a tick is ignored while the subclass
        // reports that an update is still running.
        if(!isInProgress &&
            context!=null && intent?.action == AppWidgetUpdateService.ACTION_REFRESH) {
            val widgetManager = AppWidgetManager.getInstance(context)
            val widgetData = HomeWidgetPlugin.getData(context)
            scheduleCurrentUpdate(context, widgetManager, widgetData, true)
        }
        // The service broadcasts this action from onServiceKilled, so receiving it restarts the
        // service.
        if(context!=null && intent?.action == AppWidgetUpdateService.ACTION_SERVICE_DOWN) {
            scheduleNextUpdate(context)
        }
        // Still delegated so that the standard widget broadcasts reach onUpdate, onDeleted,
        // onEnabled and onDisabled.
        super.onReceive(context, intent)
    }

    abstract fun scheduleCurrentUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetData: SharedPreferences,
        isRefresh: Boolean
    )
    abstract fun isInUpdateProgress(): Boolean
    protected fun getWidgetIds(context: Context, widgetManager: AppWidgetManager): IntArray {
        val appWidgetIds = widgetManager.getAppWidgetIds(
            ComponentName(
                context,
                javaClass
            )
        )
        // Drops INVALID_APPWIDGET_ID entries, so callers only get real widget ids.
        return appWidgetIds.filter { it != AppWidgetManager.INVALID_APPWIDGET_ID }.toIntArray()
    }

    protected fun scheduleNextUpdate(context: Context) {
        startUpdateService(context)
    }

    private fun startUpdateService(context: Context) {
        val intent = Intent(
            context,AppWidgetUpdateService::class.java
        )
        // startService can throw, for example when background starts are restricted. The failure
        // is logged and then ignored.
        try {
            context.startService(intent)
            Log.d("AppWidgetUpdateService", "启动刷新service")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("AppWidgetUpdateService", "启动刷新service失败")
        }
    }

    protected fun loadImage(
        context: Context,
        target: AppWidgetTarget,
        widgetId: Int,
        resId: Int? = null,
        bitmap: Bitmap? = null
    ) {
        val widgetSize = AppWidgetHelper.getWidgetsSize(
            widgetId, context
        )
        Log.d("Glide", widgetSize.toString())
        if (isSizeQualified(widgetSize)) {
            doLoadImage(context, target, resId, bitmap, widgetSize)
        } else {
            // Widget size may not be known yet: retry after a delay, at most twice
            MainScope()
                .launch {
                    // The first retry runs about 600 ms after the call and the second about 1200
                    // ms after it. If the size is still not positive after both, no image is
                    // loaded.
                    val loadImageResult = loadImageDelayed(context, target, widgetId, resId, bitmap)
                    if (!loadImageResult) {
                        loadImageDelayed(context, target, widgetId, resId, bitmap)
                    }
                }
        }
    }

    /**
     * Both width and height must be positive; a pair such as (0, 0) means the size is not yet
     * available.
     */
    private fun isSizeQualified(widgetSize: Pair<Int,Int>):Boolean{
        return widgetSize.first > 0 && widgetSize.second > 0
    }

    private suspend fun loadImageDelayed(
        context: Context,
        target: AppWidgetTarget,
        widgetId: Int,
        resId: Int? = null,
        bitmap: Bitmap? = null
    ): Boolean {
        delay(600)
        val widgetSize = AppWidgetHelper.getWidgetsSize(
            widgetId, context
        )
        Log.d("Glide", widgetSize.toString())
        return if (isSizeQualified(widgetSize)) {
            doLoadImage(context, target, resId, bitmap, widgetSize)
            true
        } else {
            false
        }
    }

    /**
     * A non-null bitmap takes precedence over resId. Either source is resized to the widget size,
     * center-cropped, given corners with the radius from appwidget_rounded_radius, and delivered
     * to the AppWidgetTarget.
     */
    private fun doLoadImage(
        context: Context,
        target: AppWidgetTarget,
        resId: Int? = null,
        bitmap: Bitmap? = null,
        widgetSize: Pair<Int,Int>
    ) {
        @Suppress("CheckResult")
        if (bitmap != null) {
            Glide.with(context.applicationContext).asBitmap()
                .override(
                    widgetSize.first,
                    widgetSize.second
                ).transform(
                    CenterCrop(),
                    RoundedCorners(
                        context.resources.getDimensionPixelSize(
                            R.dimen.appwidget_rounded_radius
                        )
                    )
                )
                .load(bitmap)
                .into(target)
        } else {
            Glide.with(context.applicationContext).asBitmap()
                .override(
                    widgetSize.first, widgetSize.second
                ).transform(
                    CenterCrop(),
                    RoundedCorners(
                        context.resources.getDimensionPixelSize(
                            R.dimen.appwidget_rounded_radius
                        )
                    )
                )
                .load(resId)
                .into(target)
        }
    }



    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
    }

    /**
     * Passes the removed ids to AppWidgetHelper.deleteWidget so their entries can be cleared.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.d("++++","widgetDelete,"+appWidgetIds?.contentToString())
        if (context != null && appWidgetIds!=null) {
            AppWidgetHelper.deleteWidget(context, appWidgetIds)
        }
    }

    /**
     * Called when the last widget of this provider is removed, so the refresh service is stopped.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Log.d("AppWidgetUpdateService", "最后一个组件被删除")
        val intent = Intent(context, AppWidgetUpdateService::class.java)
        if (context != null) {
            context.stopService(intent)
        }
    }
}
