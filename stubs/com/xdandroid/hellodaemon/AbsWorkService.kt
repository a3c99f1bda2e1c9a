// Small working replacement for the keep-alive library's AbsWorkService (not served): starts or
// stops the work on each start command and keeps an alarm that starts the service again.
package com.xdandroid.hellodaemon

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock

abstract class AbsWorkService : Service() {
    abstract fun shouldStopService(intent: Intent?, flags: Int, startId: Int): Boolean?
    abstract fun startWork(intent: Intent?, flags: Int, startId: Int)
    abstract fun stopWork(intent: Intent?, flags: Int, startId: Int)
    abstract fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean?
    abstract fun onBind(intent: Intent?, v: Void?): IBinder?
    abstract fun onServiceKilled(rootIntent: Intent?)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (shouldStopService(intent, flags, startId) == true) {
            stopWork(intent, flags, startId)
        } else {
            if (isWorkRunning(intent, flags, startId) != true) startWork(intent, flags, startId)
            (getSystemService(ALARM_SERVICE) as AlarmManager).setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + RESTART_INTERVAL, RESTART_INTERVAL, restartIntent()
            )
        }
        return START_STICKY
    }

    fun cancelJobAlarmSub() {
        (getSystemService(ALARM_SERVICE) as AlarmManager).cancel(restartIntent())
    }

    private fun restartIntent(): PendingIntent =
        PendingIntent.getService(
            this, RESTART_REQUEST, Intent(this, javaClass),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    override fun onBind(intent: Intent): IBinder? = onBind(intent, null)

    override fun onTaskRemoved(rootIntent: Intent?) = onServiceKilled(rootIntent)

    override fun onDestroy() = onServiceKilled(null)

    private companion object {
        const val RESTART_INTERVAL = 6 * 60 * 1000L
        const val RESTART_REQUEST = 1
    }
}
