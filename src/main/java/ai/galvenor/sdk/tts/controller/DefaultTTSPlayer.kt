package ai.galvenor.sdk.tts.controller

import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.internal.DefaultErrorLogger
import ai.galvenor.sdk.internal.ErrorLogger
import ai.galvenor.sdk.internal.JSContext
import ai.galvenor.sdk.internal.JSScripts
import ai.galvenor.sdk.internal.OnPostMessageListener
import ai.galvenor.sdk.tts.js.TTSScripts

import android.webkit.JavascriptInterface

internal class DefaultTTSPlayer(
    private val jsContext: JSContext,
    override val listener: OnPostMessageListener,
) : TTSPlayerController, ErrorLogger by DefaultErrorLogger(jsContext) {

    /**
     * The names registered here must match window.trinityPostMessageListener and
     * window.trinityResizeListener used by the injected scripts. Registering them in init makes
     * them exist before startObserveJSMessage runs.
     */
    init {
        jsContext.addJavascriptInterface(WebAppInterface(), "trinityPostMessageListener")
        jsContext.addJavascriptInterface(TrinitySizeInterface(), "trinityResizeListener")
    }

    /**
     * The message goes only to the first element with class trinity-iframe, and any origin may
     * receive it.
     */
    override fun showFab() {
        jsContext.evaluateJavascript(TTSScripts.SHOW_FAB) {}
    }

    override fun hideFab() {
        jsContext.evaluateJavascript(TTSScripts.HIDE_FAB) {}
    }

    override fun play() {
        jsContext.evaluateJavascript(TTSScripts.PLAY) {}
    }

    inner class TrinitySizeInterface {
        @JavascriptInterface
        fun postMessage(height: Float) {
            listener.onPostPlayerSize(height)
        }
    }

    override fun pause(playerId: String?) {
        jsContext.evaluateJavascript(TTSScripts.pauseScript(playerId)) {}
    }

    override fun pauseAll() {
        jsContext.evaluateJavascript(TTSScripts.PAUSE_ALL) {}
    }

    override fun invalidate() {
        evaluate(JSScripts.INVALIDATE_WEB_PAGE)
    }


    /**
     * Injects JavaScript that listens for window messages.
     * Forwards resize events and player messages to the appropriate JavaScript interfaces.
     */
    private fun startObserveJSMessage() {
        // Only '__TRINITY_TTS__' messages with action 'resize' go to the resize listener.
        // 'TRINITY_TTS' messages are forwarded as a JSON string that carries the sender origin
        // along with the data. All other messages are ignored.
        evaluate("""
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
        )
    }

    /**
     * Manually reads the content size of the player.
     */
    fun readContentSize() {
        // Nothing is posted unless the document has fully loaded.
        // The block keeps its constants out of the page's global scope, so the script can run again.
        evaluate(JSScripts.READ_CONTENT_SIZE)
    }

    // inner class to handle posted messages from the player
    inner class WebAppInterface {
        @JavascriptInterface
        fun postMessage(jsonData: String) {
            listener.onPostMessage(jsonData)
        }
    }

    /**
     * The script result is discarded. Any exception thrown while starting the evaluation is
     * rethrown wrapped in JSEvaluateException.
     */
    override fun evaluate(javaScript: String) {
        try {
            jsContext.evaluateJavascript(javaScript) {}
        } catch (ex: Exception) {
            throw TrinityException.JSEvaluateException("fail to evaluate JS", ex)
        }
    }

    /**
     * Each call adds another window listener, so calling this more than once forwards every
     * message once per call.
     */
    override fun onPlayerViewReady() {
        startObserveJSMessage()
    }
}
