// Plain stand-in for the ad SDK's error and validity types (an ad service, not run here).
package com.qq.e.comm.util

class AdError(private val code: Int, private val msg: String) {
    fun getErrorCode() = code
    fun getErrorMsg() = msg

    companion object {
        /** What every ad stand-in reports for a blank pos id. */
        fun noAd() = AdError(5004, "no ad for a blank pos id")
    }
}

enum class VideoAdValidity { VALID, NONE_CACHE, OVERDUE, SHOWED }
