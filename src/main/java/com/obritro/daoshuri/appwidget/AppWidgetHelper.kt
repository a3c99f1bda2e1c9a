package com.obritro.daoshuri.appwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.gson.Gson
import es.antonborri.home_widget.HomeWidgetPlugin
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.Duration

/**
 * Reads the widgets' data as the Flutter side saves it (JSON under the widget id as a string) and
 * formats what the widgets show.
 */
object AppWidgetHelper {
    private const val DATE_PATTERN = "yyyy-MM-dd"
    private val gson = Gson()

    fun getData(key: String, widgetData: SharedPreferences): CountdownAppWidgetEntity? =
        widgetData.getString(key, null)?.let { gson.fromJson(it, CountdownAppWidgetEntity::class.java) }

    fun getDataList(key: String, widgetData: SharedPreferences): List<CountdownAppWidgetEntity>? =
        widgetData.getString(key, null)
            ?.let { gson.fromJson(it, Array<CountdownAppWidgetEntity>::class.java).toList() }

    fun deleteWidget(context: Context, appWidgetIds: IntArray) {
        HomeWidgetPlugin.getData(context).edit().apply {
            appWidgetIds.forEach { remove(it.toString()) }
        }.apply()
    }

    /**
     * For example daoshuri://widget?widgetId=42&type=4x2, with &id=<entry id> when one is given.
     */
    fun makeUri(widgetId: String, type: String, id: String? = null): Uri =
        Uri.Builder().scheme("daoshuri").authority("widget")
            .appendQueryParameter("widgetId", widgetId)
            .appendQueryParameter("type", type)
            .apply { if (id != null) appendQueryParameter("id", id) }
            .build()

    /**
     * Null when the file is missing or is not an image.
     */
    fun getBackground(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /**
     * Width and height in px from the widget's options (min width, max height, in dp); (0, 0)
     * until the host has laid the widget out.
     */
    fun getWidgetsSize(widgetId: Int, context: Context): Pair<Int, Int> {
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
        val density = context.resources.displayMetrics.density
        return Pair(
            (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) * density).toInt(),
            (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * density).toInt()
        )
    }

    /**
     * The target is startDate, or endDate once startDate has passed. decrease counts down to the
     * target, otherwise up from it. timeUnit 0: days; 1: years, months, days; 2: days, hours,
     * minutes, seconds; 3: years, months, days, hours, minutes, seconds.
     */
    fun calculateAndFormatDurationDisplay(
        startDate: Long,
        endDate: Long?,
        decrease: Boolean,
        timeUnit: Int,
        abs: Boolean
    ): String {
        val now = DateTimeUtils.currentTimeMillis()
        val target = if (endDate != null && startDate < now) endDate else startDate
        val duration = if (decrease) Duration(now, target) else Duration(target, now)
        val reverse = !decrease
        val (values, units) = when (timeUnit) {
            0 -> listOf(duration.standardDays.toInt()) to listOf("")
            1 -> duration.calculateYMDDistance(reverse) to listOf("年", "月", "天")
            2 -> duration.calculateDHMSDistance() to listOf("天", "时", "分", "秒")
            else -> duration.calculateYMDHMSDistance(reverse) to listOf("年", "月", "天", "时", "分", "秒")
        }
        return values.zip(units).joinToString("") { (value, unit) ->
            (if (abs) kotlin.math.abs(value) else value).toString() + unit
        }
    }

    fun formatPeriodDisplay(startDate: Long, endDate: Long?): String {
        val start = DateTime(startDate).toString(DATE_PATTERN)
        return if (endDate == null) start else "$start ~ ${DateTime(endDate).toString(DATE_PATTERN)}"
    }

    /**
     * Only whole days need a unit beside the figure; the other units are in the text itself.
     */
    fun formatTimeUnit(timeUnit: Int): String = if (timeUnit == 0) "天" else ""
}
