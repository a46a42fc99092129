// Stand-in for Flutter's method call (not served): a method name and its map of arguments.
package io.flutter.plugin.common

class MethodCall(val method: String, private val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
