/*
 * A Glide AppWidgetTarget that paints a white header band over the loaded bitmap before passing it
 * on. The band has rounded top corners and square bottom corners. Its radius and height are read
 * from dimension resources when the target is created.
 */
package com.obritro.daoshuri.appwidget.widget_4x4

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.widget.RemoteViews

import com.bumptech.glide.request.target.AppWidgetTarget
import com.bumptech.glide.request.transition.Transition
import com.obritro.daoshuri.R

class CountdownWidget4X4BackgroundTarget(
    val context: Context,
    viewId: Int,
    remoteViews: RemoteViews,
    widgetId: Int,
) : AppWidgetTarget(context, viewId, remoteViews, widgetId) {

    var radius = context.resources.getDimensionPixelSize(R.dimen.appwidget_rounded_radius).toFloat()
    var headerHeight = context.resources.getDimensionPixelSize(R.dimen.appwidget_4x4_header_height).toFloat()

    override fun onResourceReady(bitmap: Bitmap, bitmapTransition: Transition<in Bitmap>?) {
        super.onResourceReady(bitmap.drawHeader(), bitmapTransition)
    }

    private fun Bitmap.drawHeader() : Bitmap {
        // The original bitmap is drawn onto a new ARGB_8888 bitmap of the same size, and the
        // header is painted on that copy.
        val output = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawBitmap(this, 0f, 0f, null)

        // Header
        val paint = Paint().apply {
            color = context.resources.getColor(R.color.white)
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), headerHeight), radius, radius, paint)
        // This plain rectangle squares off the rounded bottom corners: with a header height of 100
        // and a radius of 16, it fills from 68 to 100.
        canvas.drawRect(0f, headerHeight - radius * 2, width.toFloat(), headerHeight, paint)

        return output
    }
}
