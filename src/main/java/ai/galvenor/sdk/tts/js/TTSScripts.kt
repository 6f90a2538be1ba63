/*
 * Holds JavaScript snippets for a host to evaluate in the player page. The show and hide scripts
 * post an action message into the player iframe, while the others call TRINITY_PLAYER.api
 * directly.
 */
package ai.galvenor.sdk.tts.js

import org.json.JSONObject

internal object TTSScripts {
    /**
     * Only the first element with class trinity-iframe gets the message, and the '*' target posts
     * it whatever origin that frame has.
     */
    const val SHOW_FAB: String = """
        var iframe = document.querySelector('.trinity-iframe');
        iframe.contentWindow.postMessage({type: '__TRINITY_TTS__', value: {action: 'FAB-show'}}, '*');
    """

    const val HIDE_FAB: String = """
        var iframe = document.querySelector('.trinity-iframe');
        iframe.contentWindow.postMessage({type: '__TRINITY_TTS__', value: {action: 'FAB-hide'}}, '*');
    """

    const val PAUSE_ALL: String = "TRINITY_PLAYER.api.pauseAll();"

    const val PLAY: String = "TRINITY_PLAYER.api.play();"

    /**
     * A null ID yields a pause() call with no argument.
     */
    fun pauseScript(playerId: String?): String {
        // The player ID is emitted as a properly escaped JS string literal.
        return if (playerId != null) {
            "TRINITY_PLAYER.api.pause(${JSONObject.quote(playerId)});"
        } else {
            "TRINITY_PLAYER.api.pause();"
        }
    }
}
