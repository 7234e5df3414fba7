/*
 * Thin wrapper over android.util.Log at debug, info and error levels; log formats its arguments
 * with String.format in the default locale.
 */
package logging

import android.util.Log

/**
 * The SDK's logger over android.util.Log, one per tag.
 */
class Logger(private val tag: String) {
    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun info(message: String) {
        Log.i(tag, message)
    }

    fun log(format: String, vararg args: Any?) {
        Log.i(tag, String.format(format, *args))
    }

    fun logError(throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    companion object {
        @JvmStatic
        fun getLogger(name: String): Logger = Logger(name)
    }
}
