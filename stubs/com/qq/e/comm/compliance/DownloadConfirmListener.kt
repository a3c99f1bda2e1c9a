// Plain stand-in for the ad SDK's download confirmation (an ad service, not run here): before an
// ad's app download, the app's listener is asked and answers through the callback.
package com.qq.e.comm.compliance

import android.app.Activity

interface DownloadConfirmCallBack {
    fun onConfirm()
    fun onCancel()
}

interface DownloadConfirmListener {
    fun onDownloadConfirm(activity: Activity, scenes: Int, infoUrl: String, callBack: DownloadConfirmCallBack)
}

/** Runs [download] at once without a listener, else once the listener confirms. */
fun DownloadConfirmListener?.confirmDownload(activity: Activity, download: () -> Unit) {
    if (this == null) return download()
    onDownloadConfirm(activity, 0, "", object : DownloadConfirmCallBack {
        override fun onConfirm() = download()
        override fun onCancel() {}
    })
}
