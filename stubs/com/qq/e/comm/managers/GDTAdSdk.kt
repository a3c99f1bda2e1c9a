// Plain stand-in for the ad SDK's entry (an ad service, not run here): keeps the app id.
package com.qq.e.comm.managers

import android.content.Context

object GDTAdSdk {
    var appId: String? = null
        private set

    fun init(context: Context?, appId: String) {
        this.appId = appId
    }
}
