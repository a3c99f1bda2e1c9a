/*
 * Draws every 4x2 countdown widget from the data stored for each widget id. scheduleCurrentUpdate
 * gathers the ids, builds a map from id string to entity, and then has updateAllWidgets build one
 * RemoteViews per id and push it. setView picks the empty layout or the event layout, and then a
 * background. Image backgrounds go through an AppWidgetTarget passed to loadImage, so the image
 * can arrive separately from the first updateAppWidget call. The isUpdating flag lives in the
 * companion object, so every instance in the process shares it, and isInUpdateProgress reads it.
 */
package com.obritro.daoshuri.appwidget.widget_4x2

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.RemoteViews

import com.bumptech.glide.request.target.AppWidgetTarget
import com.obritro.daoshuri.MainActivity
import com.obritro.daoshuri.R
import com.obritro.daoshuri.appwidget.AppWidgetHelper
import com.obritro.daoshuri.appwidget.BaseCountdownWidget
import com.obritro.daoshuri.appwidget.CountdownAppWidgetEntity
import com.obritro.daoshuri.appwidget.RefreshWidgeIntent

import es.antonborri.home_widget.HomeWidgetLaunchIntent

class CountdownWidget4X2 : BaseCountdownWidget() {

    override fun isInUpdateProgress(): Boolean {
        return isUpdating
    }

    override fun scheduleCurrentUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetData: SharedPreferences,
        isRefresh: Boolean
    ) {
        val allWidgetIds = getWidgetIds(context, appWidgetManager)
        val dataMap = getDataMap(allWidgetIds, widgetData)
        updateAllWidgets(context, appWidgetManager, allWidgetIds, dataMap)

        // The widgets are always redrawn, but the next update is only scheduled for a non-refresh
        // call when at least one widget has data. For example, two ids with nothing stored give an
        // empty dataMap, and nothing is scheduled.
        if (isRefresh || allWidgetIds.isEmpty() || dataMap.isEmpty()) return
        scheduleNextUpdate(context)
    }

    private fun getDataMap(
        allWidgetIds: IntArray,
        widgetData: SharedPreferences
    ): Map<String, CountdownAppWidgetEntity> {
        val dataMap = mutableMapOf<String, CountdownAppWidgetEntity>()
        for (id in allWidgetIds) {
            // Ids with no stored entity are left out of the map, so the lookup in updateAllWidgets
            // gives null for them and they show the empty view.
            AppWidgetHelper.getData(id.toString(), widgetData)?.let {
                dataMap[id.toString()] = it
            }
        }
        return dataMap
    }

    private fun updateAllWidgets(
        context: Context,
        appWidgetManager: AppWidgetManager,
        allWidgetIds: IntArray,
        dataMap: Map<String, CountdownAppWidgetEntity>?
    ) {
        // The flag stays true while the loop pushes views, so isInUpdateProgress reports an update
        // in progress during that time.
        isUpdating = true
        allWidgetIds.forEach { id ->
            val data = dataMap?.get(id.toString())
            // Each id gets a fresh RemoteViews so no view state carries over from one widget to
            // the next.
            RemoteViews(context.packageName, R.layout.appwidget_countdown_4x2).apply {
                setView(id, context, this, data)
                // Tapping the widget opens MainActivity with a URI built from this widget id and
                // the "4x2" size.
                setOnClickPendingIntent(
                    R.id.container,
                    HomeWidgetLaunchIntent.getActivity(
                        context,
                        MainActivity::class.java,
                        AppWidgetHelper.makeUri(id.toString(), "4x2")
                    )
                )
                setOnClickPendingIntent(
                    R.id.button_refresh,
                    RefreshWidgeIntent.getBroadcast(context)
                )
                // The views are only pushed once the content and both click intents are set on
                // them.
                appWidgetManager.updateAppWidget(id, this)
            }
        }
        isUpdating = false
    }

    private fun setView(
        widgetId: Int,
        context: Context,
        view: RemoteViews,
        data: CountdownAppWidgetEntity?
    ) {
        // With no data, the widget shows the empty view over the default rounded background.
        if (data == null) {
            view.setViewVisibility(R.id.empty_view, View.VISIBLE)
            view.setViewVisibility(R.id.event_view, View.GONE)
            setDefaultBackground(widgetId, context, view)
        } else {
            view.setViewVisibility(R.id.empty_view, View.GONE)
            view.setViewVisibility(R.id.event_view, View.VISIBLE)
            // Without a custom path, the transparent drawable is set directly and no image loading
            // is started.
            if (data.backgroundPath != null) {
                setCustomBackground(widgetId, context, view, data.backgroundPath)
            } else {
                view.setImageViewResource(R.id.background, R.drawable.background_transparent)
            }
            setText(view, data)
        }
    }

    private fun setCustomBackground(
        widgetId: Int,
        context: Context,
        view: RemoteViews,
        backgroundPath: String
    ) {
        // If no bitmap comes back for the path, the default rounded background is used instead.
        val bitmap = AppWidgetHelper.getBackground(backgroundPath)
        if (bitmap == null) {
            setDefaultBackground(widgetId, context, view)
            return
        }

        // The target is bound to the background view of this RemoteViews and to this widget id, so
        // the loaded image goes to the right widget.
        val appWidgetTarget = AppWidgetTarget(
            context, R.id.background, view,
            widgetId
        )
        loadImage(
            context = context,
            target = appWidgetTarget,
            widgetId = widgetId,
            bitmap = bitmap
        )
    }

    private fun setDefaultBackground(
        widgetId: Int,
        context: Context,
        view: RemoteViews
    ) {
        val appWidgetTarget = AppWidgetTarget(
            context, R.id.background, view,
            widgetId
        )
        loadImage(
            context = context,
            target = appWidgetTarget,
            widgetId = widgetId,
            resId = R.drawable.background_rounded
        )
    }

    private fun setText(
        view: RemoteViews,
        data: CountdownAppWidgetEntity?
    ) {
        // setView only calls this with non-null data, so this guard only matters for other
        // callers.
        if (data == null) return
        view.setTextViewText(R.id.text_title, data.title)
        // The countdown text comes from the start and end dates, the decrease flag, the time unit
        // and a fixed true flag.
        view.setTextViewText(
            R.id.text_countdown,
            AppWidgetHelper.calculateAndFormatDurationDisplay(
                data.safeStartDate,
                data.safeStartDateEnd,
                data.decrease,
                data.timeUnit,
                true
            )
        )

        view.setTextViewText(
            R.id.text_time,
            AppWidgetHelper.formatPeriodDisplay(data.safeStartDate,data.safeStartDateEnd)
        )
    }

    companion object {
        private var isUpdating = false
    }
}
