package ai.galvenor.sdk.internal

import android.util.Log

/**
 * Debug logging for the SDK, written to Logcat.
 */
internal object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
