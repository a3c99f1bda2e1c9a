/*
 * Drives the two home screen widgets through Robolectric with Joda's clock fixed at 2024-03-01
 * 12:00, so an entity that starts 12 days later shows 12 and 2024-03-13. Each test places a
 * widget, saves its JSON as the Flutter side would, sends the provider a broadcast and idles the
 * main looper. It then reads the drawn views, the started activities and services, or pixels.
 * Background loading and the refresh service run off the main thread, so those tests poll with
 * await before asserting.
 */
package com.obritro.daoshuri.appwidget

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsAdapter
import android.widget.TextView
import com.google.gson.Gson
import com.obritro.daoshuri.MainActivity
import com.obritro.daoshuri.R
import com.obritro.daoshuri.appwidget.widget_4x2.CountdownWidget4X2
import com.obritro.daoshuri.appwidget.widget_4x4.CountdownWidget4X4
import com.obritro.daoshuri.appwidget.widget_4x4.CountdownWidget4X4BackgroundTarget
import com.obritro.daoshuri.appwidget.widget_4x4.CountdownWidget4X4Service
import es.antonborri.home_widget.HomeWidgetPlugin
import java.io.File
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    /**
     * All tests share the app's context.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(app)
    private val now = DateTime(2024, 3, 1, 12, 0)

    /**
     * Fixed before each test so the countdown text is known in advance.
     */
    @Before
    fun fixClock() = DateTimeUtils.setCurrentMillisFixed(now.millis)

    @After
    fun resetClock() = DateTimeUtils.setCurrentMillisSystem()

    /**
     * Whole days, counting down, no end date and the three flags false; backgroundPath stays null
     * unless a test passes one.
     */
    private fun entity(id: String, backgroundPath: String? = null) = CountdownAppWidgetEntity(
        id, "Title $id", now.plusDays(12).millis, null, 0, true, backgroundPath, false, false, false
    )

    /**
     * Uses the key and format AppWidgetHelper.getData reads, JSON under the widget id as a string.
     * commit writes it before the broadcast is sent.
     */
    private fun store(id: Int, data: Any) =
        HomeWidgetPlugin.getData(app).edit().putString(id.toString(), Gson().toJson(data)).commit()

    /**
     * Returns the id of a new widget bound to the provider and layout.
     */
    private fun place(provider: Class<out AppWidgetProvider>, layout: Int) =
        shadowOf(manager).createWidget(provider, layout)

    /**
     * The id goes under both extras, so the handler finds it whichever one it reads. idle() lets
     * the receiver run before the test goes on.
     */
    private fun send(action: String, provider: Class<*>, id: Int) {
        app.sendBroadcast(
            Intent(action).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        )
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Glide and the refresh ticker work on their own threads: waits for them on the main looper. */
    private fun await(done: () -> Boolean) {
        // Runs at most 100 rounds 50 ms apart, about 5 seconds. On time out it returns quietly,
        // and the assertion after it reports the failure.
        repeat(100) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Takes and removes the next started activity, checks that it is MainActivity and returns its
     * data URI.
     */
    private fun startedData() = shadowOf(app).nextStartedActivity.also {
        assertEquals(MainActivity::class.java.name, it.component!!.className)
    }.data.toString()

    @Test
    fun widget4x2ShowsStoredEntityAndOpensApp() {
        val id = place(CountdownWidget4X2::class.java, R.layout.appwidget_countdown_4x2)
        val view = shadowOf(manager).getViewFor(id)
        // Before any data is saved, the widget shows its empty view and starts no service.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.empty_view).visibility)
        assertNull(shadowOf(app).nextStartedService)

        store(id, entity("a"))
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE, CountdownWidget4X2::class.java, id)
        assertEquals(View.GONE, view.findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.event_view).visibility)
        assertEquals("Title a", text(view, R.id.text_title))
        // 12 whole days lie between 2024-03-01 12:00 and 2024-03-13 12:00.
        assertEquals("12", text(view, R.id.text_countdown))
        assertEquals("2024-03-13", text(view, R.id.text_time))
        val background = view.findViewById<ImageView>(R.id.background).drawable
        // An entity with no background path gets the transparent drawable.
        assertEquals(R.drawable.background_transparent, shadowOf(background).createdFromResId)
        // An update also starts AppWidgetUpdateService.
        assertEquals(AppWidgetUpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        view.findViewById<View>(R.id.container).performClick()
        // The 4x2 link names the widget and type but no entry id.
        assertEquals("daoshuri://widget?widgetId=$id&type=4x2", startedData())
        view.findViewById<View>(R.id.button_refresh).performClick()
        // The refresh button sends AppWidgetUpdateService.ACTION_REFRESH as a broadcast.
        assertEquals(AppWidgetUpdateService.ACTION_REFRESH, shadowOf(app).broadcastIntents.last().action)
        // Android 12 refuses a PendingIntent that states no mutability.
        assertTrue(shadowOf(RefreshWidgeIntent.getBroadcast(app)).isImmutable)
    }

    /**
     * NATIVE graphics mode gives decoded bitmaps real pixels, which the colour checks read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun widget4x2LoadsStoredBackgroundOrFallsBack() {
        // A 40×20 all-red PNG in the app's files dir.
        val file = File(app.filesDir, "background.png")
        file.outputStream().use {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val id = place(CountdownWidget4X2::class.java, R.layout.appwidget_countdown_4x2)
        // Gives the widget a 100 dp width and a 50 dp height; with no options, getWidgetsSize
        // reports (0, 0).
        manager.updateAppWidgetOptions(id, Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 100)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 50)
        })
        val image = shadowOf(manager).getViewFor(id).findViewById<ImageView>(R.id.background)
        // Colour of the middle pixel, or null while the image holds no bitmap.
        fun centre() = ((image.drawable as? BitmapDrawable)?.bitmap)?.let { it.getPixel(it.width / 2, it.height / 2) }

        store(id, entity("a", file.path))
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE, CountdownWidget4X2::class.java, id)
        // The image loads off the main thread, so await polls until it shows red.
        await { centre() == Color.RED }
        assertEquals(Color.RED, centre())

        // A path to a file that does not exist must bring back the default background colour, not
        // the last red image.
        store(id, entity("a", File(app.filesDir, "missing.png").path))
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE, CountdownWidget4X2::class.java, id)
        await { centre() != Color.RED }
        assertEquals(Color.rgb(0xE3, 0xF2, 0xFD), centre())
    }

    @Test
    fun widget4x4BindsItsListAndFactoryGivesRows() {
        val id = place(CountdownWidget4X4::class.java, R.layout.appwidget_countdown_4x4)
        // The 4x4 widget keeps a list under its id, in the form getDataList reads.
        store(id, listOf(entity("a"), entity("b")))
        val view = shadowOf(manager).getViewFor(id)
        // A list gets its remote adapter only inside a host's view.
        AppWidgetHostView(app).apply { setAppWidget(id, manager.getAppWidgetInfo(id)); addView(view) }
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE, CountdownWidget4X4::class.java, id)

        val background = view.findViewById<ImageView>(R.id.background).drawable
        // The 4x4 background is its own drawable resource.
        assertEquals(R.drawable.background_widget_4x4, shadowOf(background).createdFromResId)
        view.findViewById<View>(R.id.add_button).performClick()
        // The add button opens the app with the widget and type but no entry id.
        assertEquals("daoshuri://widget?widgetId=$id&type=4x4", startedData())

        // The adapter holds the intent the provider set on the list, and that intent must target
        // the list service.
        val intent = (view.findViewById<ListView>(R.id.listview).adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        assertEquals(CountdownWidget4X4Service::class.java.name, intent.component!!.className)
        // A service built from that intent gives the factory the rows come from.
        val factory = Robolectric.buildService(CountdownWidget4X4Service::class.java, intent).create().get()
            .onGetViewFactory(intent)
        // count is 2 only after onDataSetChanged has loaded the saved list.
        factory.onDataSetChanged()
        assertEquals(2, factory.count)
        // The list's adapter marks each row as a collection child, which lets its fill-in intent apply.
        val row = factory.getViewAt(1).apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, null)
        // Row 1 is entity b, and a whole-day count shows 天 in its own unit view.
        assertEquals(listOf("Title b", "12", "2024-03-13", "天"),
            listOf(R.id.text_title, R.id.text_countdown, R.id.text_time, R.id.text_unit).map { text(row, it) })
        val container = row.findViewById<View>(R.id.container)
        // The fill-in intent is kept as a tag on the row's container, and its data adds &id=b to
        // the widget link.
        val response = container.getTag(com.android.internal.R.id.fillInIntent) as RemoteViews.RemoteResponse
        assertEquals("daoshuri://widget?widgetId=$id&type=4x4&id=b", response.getLaunchOptions(container).first.data.toString())
    }

    @Test
    fun refreshServiceRedrawsWidgetsAndStaysStopped() {
        val id = place(CountdownWidget4X2::class.java, R.layout.appwidget_countdown_4x2)
        store(id, entity("a"))
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE, CountdownWidget4X2::class.java, id)
        val view = shadowOf(manager).getViewFor(id)
        // Moves the clock one day on after the first draw, so a redraw must show 11 instead of 12.
        DateTimeUtils.setCurrentMillisFixed(now.plusDays(1).millis)

        // Starting the service redraws the widget off the main thread, so await waits for the text
        // to change.
        val controller = Robolectric.buildService(AppWidgetUpdateService::class.java).create().startCommand(0, 1)
        await { text(view, R.id.text_countdown) == "11" }
        assertEquals("11", text(view, R.id.text_countdown))

        val service = controller.get()
        // After stopWork, a new start command must not resume the work and must ask for the
        // service to stop.
        service.stopWork(null, 0, 1)
        controller.startCommand(0, 2)
        assertEquals(false, service.isWorkRunning(null, 0, 2))
        assertEquals(true, service.shouldStopService(null, 0, 2))

        // Cleared so the next check sees only a start made while the service is destroyed.
        shadowOf(app).clearStartedServices()
        controller.destroy()
        idle()
        // Destroying the service starts it again.
        assertEquals(AppWidgetUpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Disabling the provider, which Android does when its last widget is removed, stops the
        // service.
        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED, CountdownWidget4X2::class.java, id)
        assertEquals(AppWidgetUpdateService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun deletingWidgetDropsOnlyItsData() {
        val id = place(CountdownWidget4X2::class.java, R.layout.appwidget_countdown_4x2)
        store(id, entity("a"))
        store(id + 1, entity("b"))
        // Only the deleted id's key is removed; the key for id + 1 stays.
        send(AppWidgetManager.ACTION_APPWIDGET_DELETED, CountdownWidget4X2::class.java, id)
        assertFalse(HomeWidgetPlugin.getData(app).contains(id.toString()))
        assertTrue(HomeWidgetPlugin.getData(app).contains((id + 1).toString()))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun headerBandTargetPaintsWhiteBandAboveImage() {
        val id = place(CountdownWidget4X4::class.java, R.layout.appwidget_countdown_4x4)
        val views = RemoteViews(app.packageName, R.layout.appwidget_countdown_4x4)
        // The target gets the widget id and its own RemoteViews, and is handed a 100×200 all-red
        // bitmap as if the image load had finished.
        CountdownWidget4X4BackgroundTarget(app, R.id.background, views, id)
            .onResourceReady(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }, null)
        // What the widget shows afterwards must be the bitmap the target produced.
        val image = shadowOf(manager).getViewFor(id).findViewById<ImageView>(R.id.background)
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val header = app.resources.getDimensionPixelSize(R.dimen.appwidget_4x4_header_height)
        assertEquals(Color.RED, bitmap.getPixel(0, 0))
        // Along the top, (50, 0) and (0, header - 1) are white while the corner (0, 0) stays red.
        // Below the header, the image shows through at (50, header + 1).
        assertEquals(Color.WHITE, bitmap.getPixel(50, 0))
        assertEquals(Color.WHITE, bitmap.getPixel(0, header - 1))
        assertEquals(Color.RED, bitmap.getPixel(50, header + 1))
    }
}
