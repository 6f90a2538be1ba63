package ai.galvenor.sdk.internal

import ai.galvenor.sdk.TrinityException

import android.util.Log

/**
 * Reports an SDK error to the player page.
 */
interface ErrorLogger {
    fun logError(error: TrinityException)
}

/**
 * Posts the error to the page with JSScripts.logErrorScript; a failure to evaluate is only written
 * to Logcat, so logging an error never throws.
 */
internal class DefaultErrorLogger(private val jsContext: JSContext) : ErrorLogger {
    override fun logError(error: TrinityException) {
        try {
            jsContext.evaluateJavascript(JSScripts.logErrorScript(error)) {}
        } catch (ex: Exception) {
            ex.message?.let { Log.e("JS-INTERFACE", it) }
            ex.printStackTrace()
        }
    }
}
