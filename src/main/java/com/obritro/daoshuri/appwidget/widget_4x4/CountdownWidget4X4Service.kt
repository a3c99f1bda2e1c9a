/*
 * Gives each adapter request its own factory, using the widget id taken from the intent's extra.
 * If the intent or the extra is missing, INVALID_APPWIDGET_ID is used.
 */
package com.obritro.daoshuri.appwidget.widget_4x4

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViewsService

class CountdownWidget4X4Service : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        val widgetId = intent?.getIntExtra(CountdownWidget4X4.EXTRA_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        return CountdownWidget4X4Factory(applicationContext, widgetId)
    }
}
