/*
 * Abstracts the web surface where DefaultJSPlayer registers bridge objects and runs scripts.
 */
package ai.galvenor.sdk.internal

import android.webkit.ValueCallback

internal interface JSContext {
    @Throws(RuntimeException::class)
    fun addJavascriptInterface(target: Any, name: String)

    @Throws(RuntimeException::class)
    fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?)
}
