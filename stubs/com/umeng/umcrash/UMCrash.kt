// Plain stand-in for the statistics SDK's crash reporter (a crash-report service, not run here):
// it keeps each custom log with its type and logs it.
package com.umeng.umcrash

import android.util.Log

object UMCrash {
    val customLogs = mutableListOf<Pair<String, String>>()

    fun generateCustomLog(log: String, type: String) {
        customLogs.add(log to type)
        Log.i("UMCrash", "$type: $log")
    }
}
