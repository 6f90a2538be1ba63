/*
 * Holds JavaScript snippets as Kotlin strings that clear the page, relay window messages and page
 * height to native listener objects, and post errors into an iframe.
 */
package ai.galvenor.sdk.internal

import ai.galvenor.sdk.TrinityException
import org.json.JSONObject

internal object JSScripts {

    const val INVALIDATE_WEB_PAGE = """
        document.body.innerHTML='';
    """

    /**
     * Resize messages send only the height number to trinityResizeListener; other matching
     * messages are sent whole, with their origin, as a JSON string to trinityPostMessageListener.
     */
    const val MESSAGE_LISTENER = """
        window.addEventListener('message', (event) => {
            const {type, value} = event.data;
            if (type === '__TRINITY_TTS__' && value.action === 'resize') {
                const height = value.message.height.int;
                window.trinityResizeListener.postMessage(height);
            } else if (type === 'TRINITY_TTS' || value.action === 'getTimeUpdateData') {
                const payload = {
                    origin: event.origin,
                    data: event.data
                };
                window.trinityPostMessageListener.postMessage(JSON.stringify(payload));
            }
        })
    """

    /**
     * The braces scope the const declarations, so running the script again does not redeclare
     * them; before the document reaches 'complete' it posts nothing.
     */
    const val READ_CONTENT_SIZE = """
            {
                const ready = document.readyState;
                if (ready === 'complete') {
                    const height = document.body.scrollHeight;
                    window.trinityResizeListener.postMessage(height);
                }
            }
        """

    // The description is emitted as a quoted, escaped string literal so it cannot break out of the script
    fun logErrorScript(error: TrinityException): String =
        """
                var iframe = document.querySelector('.trinity-iframe');
                iframe.contentWindow.postMessage({type: '__TRINITY_TTS__', value: {error: ${JSONObject.quote(error.description())}}}, '*');
            """
}
