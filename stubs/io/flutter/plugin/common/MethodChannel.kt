/*
 * Stand-in for Flutter's embedding, which no reachable registry serves: method channels without a
 * byte codec. Calls and replies travel as objects through the engine's BinaryMessenger, which
 * plays the Dart side.
 */
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMethodCallHandler(name, handler)
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.send(name, MethodCall(method, arguments))
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {

    /** The value under [key] when the arguments are a map, else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

/**
 * The Dart side of an engine: it calls the handlers that the app binds on named channels, and
 * keeps, in order, every call that the app sends.
 */
class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Each call that the app sent, with its channel's name, oldest first. */
    val received = ArrayList<Pair<String, MethodCall>>()

    /** Binding a channel again replaces its handler. */
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun send(channel: String, call: MethodCall) {
        received.add(channel to call)
    }

    /**
     * Dart calls [method] on [channel] and gets the reply: "success" with its value, "error" with
     * its message (a handler that throws replies so too), "notImplemented" (so does a channel with
     * no handler), or null when the handler has not replied.
     */
    fun call(channel: String, method: String, arguments: Any? = null): Pair<String, Any?>? {
        val handler = handlers[channel] ?: return "notImplemented" to null
        var reply: Pair<String, Any?>? = null
        try {
            handler.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
                override fun success(result: Any?) { reply = "success" to result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error" to errorMessage }
                override fun notImplemented() { reply = "notImplemented" to null }
            })
        } catch (e: RuntimeException) {
            reply = "error" to e.toString()
        }
        return reply
    }
}
