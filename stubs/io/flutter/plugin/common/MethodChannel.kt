// Stand-in for the Flutter embedding's method channels (a host engine, not served): in-process only.
package io.flutter.plugin.common

/**
 * Carries a channel's calls inside this process: native code registers its handlers here, the
 * Dart side (a test or the start class) calls them through [invoke], and what native code sends
 * towards Dart is kept in [sentToDart].
 */
class BinaryMessenger {
    val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    val sentToDart = mutableListOf<Pair<String, MethodCall>>()

    fun invoke(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = handlers[channel]
        if (handler == null) result.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), result)
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<String, Any?>)?.get(key) as T?

    fun hasArgument(key: String): Boolean = (arguments as? Map<*, *>)?.containsKey(key) == true
}

class MethodChannel(private val messenger: BinaryMessenger?, val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger?.handlers?.remove(name) else messenger?.handlers?.put(name, handler)
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger?.sentToDart?.add(name to MethodCall(method, arguments))
    }
}

/** The codec of platform views' creation arguments; these stand-ins pass arguments as they are. */
class StandardMessageCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
