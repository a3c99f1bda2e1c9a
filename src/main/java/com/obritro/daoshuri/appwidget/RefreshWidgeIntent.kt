/*
 * Builds the PendingIntent that broadcasts the app's refresh action, limited to the app's own
 * package.
 */
package com.obritro.daoshuri.appwidget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object RefreshWidgeIntent {
    private const val ACTION_REFRESH = "com.obritro.daoshuri.ACTION_REFRESH"

    fun getBroadcast(context: Context): PendingIntent {
        val intent = Intent(ACTION_REFRESH)
        intent.setPackage("com.obritro.daoshuri")
        // The fixed request code with FLAG_UPDATE_CURRENT makes every call reuse one
        // PendingIntent. FLAG_IMMUTABLE keeps holders from altering the intent.
        return PendingIntent.getBroadcast(
            context, 10086, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }
}
