/*
 * Keeps a repeating timer alive in a daemon-style service and broadcasts ACTION_REFRESH to this
 * app's package on each tick. startWork replaces any running timer. stopWork sets the stop flag,
 * disposes the timer and cancels the job alarm, so shouldStopService and isWorkRunning report the
 * new state. When the service is killed it broadcasts ACTION_SERVICE_DOWN so that receivers can
 * start it again.
 */
package com.obritro.daoshuri.appwidget

import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.xdandroid.hellodaemon.AbsWorkService
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class AppWidgetUpdateService : AbsWorkService() {
    companion object {
        const val ACTION_REFRESH = "com.obritro.daoshuri.ACTION_REFRESH"
        const val ACTION_SERVICE_DOWN = "com.obritro.daoshuri.ACTION_SERVICE_DOWN"
        const val REFRESH_INTERVAL = 1000L
    }
    /**
     * Once set to true it is never reset here, so shouldStopService keeps reporting true for this
     * instance.
     */
    var sShouldStopService: Boolean = false
    var sDisposable: Disposable?=null

    override fun shouldStopService(intent: Intent?, flags: Int, startId: Int): Boolean? {
        return sShouldStopService
    }

    override fun startWork(intent: Intent?, flags: Int, startId: Int) {
        // The previous subscription is disposed first, so that repeated startWork calls leave only
        // one timer emitting.
        if (isNotDisposedYet()) {
            sDisposable!!.dispose()
        }
        // The interval emits every 1000 ms and delay shifts each tick by a further 1000 ms, so the
        // first broadcast comes about 2000 ms after start and later ones follow every 1000 ms.
        // Ticks that arrive while the subscriber is busy are dropped rather than buffered.
        sDisposable = Flowable
            .interval(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
            .delay(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
            .onBackpressureDrop()
            .doOnTerminate {
                cancelJobAlarmSub()
            }
            .subscribe {
                sendRefreshBroadcast()
            }
    }

    private fun sendRefreshBroadcast() {
        val intent = Intent(ACTION_REFRESH).apply {
            `package` = "com.obritro.daoshuri"
        }
        sendBroadcast(intent)
    }


    override fun stopWork(intent: Intent?, flags: Int, startId: Int) {
        stopService()
    }

    override fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean? {
        return isNotDisposedYet()
    }

    override fun onServiceKilled(rootIntent: Intent?) {
        Log.d("AppWidgetUpdateService", "service onServiceKilled")
        val intent = Intent(ACTION_SERVICE_DOWN).apply {
            `package`="com.obritro.daoshuri"
        }
        sendBroadcast(intent)
    }

    override fun onBind(intent: Intent?, v: Void?): IBinder? {
        return null
    }

    private fun stopService() {
        Log.d("AppWidgetUpdateService", "stopService")
        sShouldStopService = true
        sDisposable?.dispose()
        cancelJobAlarmSub()
    }

    /**
     * Returns false when no subscription exists yet, otherwise the inverse of isDisposed.
     */
    private fun isNotDisposedYet(): Boolean {
        if(sDisposable==null)return false
        return !(sDisposable?.isDisposed)!!
    }
}
