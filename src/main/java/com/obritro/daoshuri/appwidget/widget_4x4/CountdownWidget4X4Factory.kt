/*
 * Supplies the rows for one 4x4 widget's list. onDataSetChanged reloads the entity list for
 * widgetId from the HomeWidget data, and getCount and getViewAt read that cached list. Each row
 * gets a fill-in intent whose URI holds the widget id, "4x4" and the entity id. This intent is
 * merged into the template set by CountdownWidget4X4.
 */
package com.obritro.daoshuri.appwidget.widget_4x4

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.obritro.daoshuri.R
import com.obritro.daoshuri.appwidget.AppWidgetHelper
import com.obritro.daoshuri.appwidget.CountdownAppWidgetEntity

import es.antonborri.home_widget.HomeWidgetPlugin

class CountdownWidget4X4Factory(
    val context: Context,
    private val widgetId: Int
) : RemoteViewsService.RemoteViewsFactory {
    /**
     * This stays null until onDataSetChanged has run once.
     */
    private var dataList: List<CountdownAppWidgetEntity>? = null

    override fun onCreate() {}

    override fun onDataSetChanged() {
        getData()
    }

    private fun getData() {
        val widgetData = HomeWidgetPlugin.getData(context)
        dataList = AppWidgetHelper.getDataList(
            widgetId.toString(),
            widgetData
        )
    }

    override fun onDestroy() {}

    override fun getCount(): Int {
        // A null or empty list reports a count of 0.
        return if (dataList?.isEmpty() == false) dataList!!.size else 0
    }

    override fun getViewAt(position: Int): RemoteViews {
        // The host only asks for positions below getCount, so when the list is null the count is 0
        // and this line is not reached.
        val data = dataList!![position]
        return RemoteViews(context.packageName, R.layout.item_appwidget_countdown_4x4).apply {
            setText(this, data)

            val intent = Intent()
            intent.data = AppWidgetHelper.makeUri(widgetId.toString(), "4x4", dataList!![position].id)
            setOnClickFillInIntent(R.id.container, intent)
        }
    }

    private fun setText(view: RemoteViews, data: CountdownAppWidgetEntity) {
        view.setTextViewText(R.id.text_title, data.title)
        view.setTextViewText(R.id.text_countdown,
            AppWidgetHelper.calculateAndFormatDurationDisplay(
                data.safeStartDate,
                data.safeStartDateEnd,
                data.decrease,
                data.timeUnit, true)
        )
        view.setTextViewText(R.id.text_time,
            AppWidgetHelper.formatPeriodDisplay(data.safeStartDate,data.safeStartDateEnd))
        view.setTextViewText(R.id.text_unit,
            AppWidgetHelper.formatTimeUnit(data.timeUnit))
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    /**
     * Row ids are their positions, so a row's id changes when the list is reordered.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun hasStableIds() = true
}
