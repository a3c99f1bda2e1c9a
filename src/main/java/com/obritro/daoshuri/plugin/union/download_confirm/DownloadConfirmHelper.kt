/*
 * Gives the ad SDK a listener that shows a two-button dialog on the Activity the SDK passes in.
 * The user's choice goes back through the callback that came with the request.
 */
package com.obritro.daoshuri.plugin.union.download_confirm

import android.app.Activity
import android.app.AlertDialog
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.compliance.DownloadConfirmListener

/**
 * Asks before an ad starts an app download; the answer goes back through the SDK's callback.
 */
object DownloadConfirmHelper {
    /**
     * One shared instance that keeps no state of its own.
     */
    val DOWNLOAD_CONFIRM_LISTENER = object : DownloadConfirmListener {
        override fun onDownloadConfirm(
            activity: Activity,
            scenes: Int,
            infoUrl: String,
            callBack: DownloadConfirmCallBack
        ) {
            // Download calls onConfirm and Cancel calls onCancel; each request gets its own
            // dialog.
            AlertDialog.Builder(activity)
                .setTitle("下载确认")
                .setMessage("即将下载应用，是否继续？")
                .setPositiveButton("下载") { _, _ -> callBack.onConfirm() }
                .setNegativeButton("取消") { _, _ -> callBack.onCancel() }
                .show()
        }
    }
}
