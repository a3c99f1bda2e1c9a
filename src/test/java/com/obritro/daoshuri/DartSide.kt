package com.obritro.daoshuri

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/** Plays the Dart side of a channel: one call and the answer that it gets. */
class Answer : MethodChannel.Result {
    var value: Any? = null
    var errorCode: String? = null
    var errorDetails: Any? = null
    var notImplemented = false

    override fun success(result: Any?) {
        value = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        this.errorCode = errorCode
        this.errorDetails = errorDetails
    }

    override fun notImplemented() {
        notImplemented = true
    }
}

fun BinaryMessenger.call(channel: String, method: String, arguments: Any? = null) =
    Answer().also { invoke(channel, method, arguments, it) }
