/*
 * Builds the 4x4 widgets: each one gets a ListView filled by CountdownWidget4X4Service, found
 * through an intent that carries the widget id, plus a background from a stored image path. A
 * non-refresh call rebuilds every widget's views and schedules the next update if any widget
 * exists. Every call, refresh or not, then calls notifyAppWidgetViewDataChanged, which makes the
 * list factories reload their rows. isUpdating is a flag shared across instances and exposed
 * through isInUpdateProgress.
 */
package com.obritro.daoshuri.appwidget.widget_4x4

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.RemoteViews

import com.obritro.daoshuri.MainActivity
import com.obritro.daoshuri.R
import com.obritro.daoshuri.appwidget.AppWidgetHelper
import com.obritro.daoshuri.appwidget.BaseCountdownWidget

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin

class CountdownWidget4X4 : BaseCountdownWidget() {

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

        // A refresh skips rebuilding the layouts and only refreshes the list data, in the last
        // step below.
        if (!isRefresh) {
            updateAllWidgets(context, appWidgetManager, allWidgetIds)
            if (allWidgetIds.isNotEmpty()) {
                scheduleNextUpdate(context)
            }
        }

        appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds, R.id.listview)
    }

    private fun updateAllWidgets(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        isUpdating = true
        appWidgetIds.forEach { id ->
            val intent = Intent(context, CountdownWidget4X4Service::class.java).apply {
                putExtra(EXTRA_WIDGET_ID, id)
                // Intent equality ignores extras, so encoding the intent into its own data URI
                // keeps each widget id's adapter intent distinct. Without it, widgets could end up
                // sharing one factory.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }

            val views = RemoteViews(context.packageName, R.layout.appwidget_countdown_4x4).apply {
                setOnClickPendingIntent(
                    R.id.add_button, HomeWidgetLaunchIntent.getActivity(
                        context,
                        MainActivity::class.java,
                        AppWidgetHelper.makeUri(id.toString(), "4x4")
                    )
                )

                // List rows hold no PendingIntent of their own; each row's fill-in intent (set in
                // the factory) is merged into this template.
                setPendingIntentTemplate(
                    R.id.listview, HomeWidgetLaunchIntent.getActivity(
                        context,
                        MainActivity::class.java
                    )
                )
                setBackground(context, id, this)
                setRemoteAdapter(R.id.listview, intent)
            }

            appWidgetManager.updateAppWidget(id, views)
        }
        isUpdating = false
    }

    private fun setBackground(
        context: Context,
        widgetId: Int,
        views: RemoteViews
    ) {
        // When the key is missing, the default is an empty string, which selects the built-in 4x4
        // background.
        val imagePath = HomeWidgetPlugin.getData(context).getString(WIDGET_BACKGROUND_4X4, "")!!
        val bitmap = if (imagePath.isEmpty()) null else AppWidgetHelper.getBackground(imagePath)
        if (bitmap == null) {
            views.setImageViewResource(R.id.background,R.drawable.background_widget_4x4)
        } else {
            views.setImageViewBitmap(R.id.background, bitmap)
        }
    }

    companion object {
        private var isUpdating = false
        private const val WIDGET_BACKGROUND_4X4 = "widgetBackground4X4"
        /**
         * The service reads this extra to know which widget's list to build.
         */
        const val EXTRA_WIDGET_ID = "widgetId"
    }
}
