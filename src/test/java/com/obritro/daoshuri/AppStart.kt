/*
 * Runs the app end to end in Robolectric and prints what it sees instead of asserting. It starts
 * MainActivity so the plugins are added, and asks native_resources for the app name. It then
 * places a 4x2 and a 4x4 widget, saves their JSON the way AppWidgetHelper reads it, broadcasts
 * updates and idles the main looper so the providers draw. The 4x2 text is read from its drawn
 * view. The 4x4 rows come from the list service's factory, which has to reload its data before it
 * has a count.
 */
package com.obritro.daoshuri

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.obritro.daoshuri.appwidget.CountdownAppWidgetEntity
import com.obritro.daoshuri.appwidget.widget_4x2.CountdownWidget4X2
import com.obritro.daoshuri.appwidget.widget_4x4.CountdownWidget4X4
import com.obritro.daoshuri.appwidget.widget_4x4.CountdownWidget4X4Service
import es.antonborri.home_widget.HomeWidgetPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric (README: `mvn -B -q test -Dtest=AppStart`): starts MainActivity,
 * plays the Dart side once, places one widget of each kind and prints what they show.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // setup() takes the Activity through create, start and resume, so configureFlutterEngine
        // has run by the time the engine is read.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val engine = activity.flutterEngine!!
        println("Channels: ${engine.binaryMessenger.handlers.keys}")
        println("Ad view types: ${engine.platformViewRegistry.factories.keys}")
        println("native_resources getString(app_name): " +
            engine.binaryMessenger.call("native_resources", "getString", mapOf("resName" to "app_name")).value)

        val app = activity.application
        val manager = AppWidgetManager.getInstance(app)
        // Each call returns a new widget id bound to the given provider and layout.
        val id4x2 = shadowOf(manager).createWidget(CountdownWidget4X2::class.java, R.layout.appwidget_countdown_4x2)
        val id4x4 = shadowOf(manager).createWidget(CountdownWidget4X4::class.java, R.layout.appwidget_countdown_4x4)
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 24 * 60 * 60 * 1000L
        val now = System.currentTimeMillis()
        // Every argument except id, title, start, time unit and direction stays null or false, and
        // with no end date the countdown target is always the start. The 4x2 key holds one JSON
        // object and the 4x4 key a JSON array, as getData and getDataList expect. Holiday counts
        // down 30 days in days, hours, minutes and seconds, Exam counts down 12 days in whole
        // days, and Together counts up from 400 days ago in years, months and days.
        fun entity(id: String, title: String, start: Long, timeUnit: Int, decrease: Boolean) =
            CountdownAppWidgetEntity(id, title, start, null, timeUnit, decrease, null, false, false, false)
        // What the Flutter side saves for the two widgets.
        HomeWidgetPlugin.getData(app).edit()
            .putString("$id4x2", Gson().toJson(entity("1", "Holiday", now + 30 * day, 2, true)))
            .putString("$id4x4", Gson().toJson(listOf(
                entity("2", "Exam", now + 12 * day, 0, true),
                entity("3", "Together", now - 400 * day, 1, false)
            )))
            .commit()
        // Sends each provider an update for its own id only; the broadcasts are queued until
        // idle() below runs them.
        for ((provider, id) in listOf(CountdownWidget4X2::class.java to id4x2, CountdownWidget4X4::class.java to id4x4)) {
            app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        }
        shadowOf(Looper.getMainLooper()).idle()

        // The view Robolectric holds for the 4x2 id, with the provider's RemoteViews applied.
        val view = shadowOf(manager).getViewFor(id4x2)
        fun View.text(id: Int) = findViewById<TextView>(id).text
        println("4x2 widget $id4x2: ${view.text(R.id.text_title)} | ${view.text(R.id.text_countdown)} | ${view.text(R.id.text_time)}")

        // Built here with the widget id under the "widgetId" extra, not taken from the list's
        // adapter.
        val intent = Intent(app, CountdownWidget4X4Service::class.java).putExtra("widgetId", id4x4)
        val factory = Robolectric.buildService(CountdownWidget4X4Service::class.java, intent).create().get()
            .onGetViewFactory(intent)
        // Loads the saved list; count is read only after this.
        factory.onDataSetChanged()
        for (position in 0 until factory.count) {
            // apply inflates the row's RemoteViews into a real view so its text can be read.
            val row = factory.getViewAt(position).apply(app, null)
            println("4x4 widget $id4x4 row $position: ${row.text(R.id.text_title)} | " +
                "${row.text(R.id.text_countdown)}${row.text(R.id.text_unit)} | ${row.text(R.id.text_time)}")
        }
    }
}
