@file:JvmName("TrinityPlayerViewKt")

package ai.galvenor.sdk

import ai.galvenor.sdk.internal.JSContext

import android.annotation.SuppressLint
import android.webkit.ValueCallback

/**
 * Exposes only script evaluation and interface binding of the inner web view.
 */
internal fun TrinityPlayerView.asJSContext(): JSContext {
    return object : JSContext {
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            this@asJSContext.webView.evaluateJavascript(script, resultCallback)
        }

        @SuppressLint("JavascriptInterface")
        override fun addJavascriptInterface(target: Any, name: String) {
            // A bound object is visible to pages loaded after this call.
            this@asJSContext.webView.addJavascriptInterface(target, name)
        }
    }
}
