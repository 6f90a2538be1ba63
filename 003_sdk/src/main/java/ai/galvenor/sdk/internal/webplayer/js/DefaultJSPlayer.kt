/*
 * Drives a web page player from native code through a JSContext and passes page messages back to
 * an OnPostMessageListener. Construction registers two bridge objects under fixed window names,
 * which the later scripts call. Every command evaluates a script with an empty result callback, so
 * results are never read back. Messages from the page reach the listener only after
 * startObserveJSMessage installs the message listener. That listener sends resize events to
 * onPostPlayerSize and TRINITY_TTS events, as JSON with their origin, to onPostMessage.
 */
package ai.galvenor.sdk.internal.webplayer.js

import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.internal.ErrorLogger
import ai.galvenor.sdk.internal.OnPostMessageListener
import ai.galvenor.sdk.internal.PlayController
import android.util.Log
import android.webkit.JavascriptInterface
import org.json.JSONObject

internal class DefaultJSPlayer(
    private val jsContext: JSContext,
    override val listener: OnPostMessageListener
) : JSInterface, PlayController, ErrorLogger {

    /**
     * These names must match the window properties used by messageListenerScript and
     * readContentSizeScript.
     */
    init {
        jsContext.addJavascriptInterface(WebAppInterface(), "trinityPostMessageListener")
        jsContext.addJavascriptInterface(TrinitySizeInterface(), "trinityResizeListener")
    }

    /**
     * If no element has class trinity-iframe, querySelector gives null and the script stops with
     * an error inside the page.
     */
    private val showFabScript =
        """
        var iframe = document.querySelector('.trinity-iframe');
        iframe.contentWindow.postMessage({type: '__TRINITY_TTS__', value: {action: 'FAB-show'}}, '*');
    """

    private val hideFabScript =
        """
        var iframe = document.querySelector('.trinity-iframe');
        iframe.contentWindow.postMessage({type: '__TRINITY_TTS__', value: {action: 'FAB-hide'}}, '*');
    """

    private val invalidateWebPageScript =
        """
        document.body.innerHTML='';
    """

    /**
     * Each call adds one more listener, so calling it twice forwards every message twice. Message
     * types other than the two handled here are dropped.
     */
    private val messageListenerScript =
        """
        window.addEventListener('message', (event) => {
            const {type, value} = event.data;
            if (type === '__TRINITY_TTS__' && value.action === 'resize') {
                const height = value.message.height.int;
                window.trinityResizeListener.postMessage(height);
            } else if (type === 'TRINITY_TTS') {
                const payload = {
                    origin: event.origin,
                    data: event.data
                };
                
                window.trinityPostMessageListener.postMessage(JSON.stringify(payload));
            }
        })
    """

    /**
     * The braces scope the const declarations to a block, so repeated runs do not redeclare them.
     * Before readyState is complete, nothing is posted.
     */
    private val readContentSizeScript =
        """
            {
                const ready = document.readyState;
                if (ready === 'complete') {
                    const height = document.body.scrollHeight;
                    window.trinityResizeListener.postMessage(height);
                }
            }
        """

    override fun showFab() {
        jsContext.evaluateJavascript(showFabScript) {}
    }

    override fun hideFab() {
        jsContext.evaluateJavascript(hideFabScript) {}
    }

    override fun pause(playerId: String?) {
        // JSONObject.quote makes an escaped JS string literal, e.g. id p1 gives pause("p1"). A
        // null id calls pause() with no argument.
        val pauseJSScript =
            if (playerId != null) "TRINITY_PLAYER.api.pause(${JSONObject.quote(playerId)});" else "TRINITY_PLAYER.api.pause();"
        jsContext.evaluateJavascript(pauseJSScript) {}
    }

    override fun pauseAll() {
        val pauseJSScript =
            "TRINITY_PLAYER.api.pauseAll();"
        jsContext.evaluateJavascript(pauseJSScript) {}
    }

    override fun invalidate() {
        jsContext.evaluateJavascript(invalidateWebPageScript) {}
    }

    override fun startObserveJSMessage() {
        jsContext.evaluateJavascript(messageListenerScript) {}
    }

    override fun readContentSize() {
        jsContext.evaluateJavascript(readContentSizeScript) {}
    }

    override fun evaluate(javaScript: String) {
        jsContext.evaluateJavascript(javaScript) {}
    }

    /**
     * Unlike the other commands, this catches exceptions raised through the JSContext, logs them
     * and does not rethrow them.
     */
    override fun logError(error: TrinityException) {
        try {
            val script =
                """
                var iframe = document.querySelector('.trinity-iframe');
                iframe.contentWindow.postMessage({type: '__TRINITY_TTS__', value: {error: ${JSONObject.quote(error.description())}}}, '*');
            """
            jsContext.evaluateJavascript(script) {}
        } catch (ex: Exception) {
            ex.message?.let { Log.e("JS-INTERFACE", it) }
            ex.printStackTrace()
        }
    }

    private inner class WebAppInterface {
        /**
         * Page script calls this as window.trinityPostMessageListener.postMessage with the
         * stringified {origin, data} payload.
         */
        @JavascriptInterface
        fun postMessage(jsonData: String) {
            listener.onPostMessage(jsonData)
        }
    }

    private inner class TrinitySizeInterface {
        @JavascriptInterface
        fun postMessage(height: Float) {
            listener.onPostPlayerSize(height)
        }
    }
}
