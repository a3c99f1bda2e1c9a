// Plain stand-in for the statistics SDK's configuration entry (a statistics service, not run
// here): it keeps what init was given and logs it.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var context: Context? = null
        private set
    var appKey: String? = null
        private set
    var channel: String? = null
        private set
    var deviceType: Int? = null
        private set

    fun init(context: Context?, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.context = context
        this.appKey = appKey
        this.channel = channel
        this.deviceType = deviceType
        Log.i("UMConfigure", "init appKey=$appKey channel=$channel deviceType=$deviceType")
    }
}
