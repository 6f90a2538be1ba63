package ai.galvenor.sdk.pulse.html

import ai.galvenor.sdk.tts.html.HTMLContent

/**
 * Composes the Pulse page: the player script, with the player id, the playlist URL and the params
 * as queries, in the same page as the TTS player.
 */
internal class PulsePlayerHTMLComposer {
    fun compose(
        playerId: String,
        contentURL: String,
        playerUrlString: String,
        params: Map<String, String>,
    ): String {
        val src = playerUrlString.appendURLQueries(
            mapOf("playerId" to playerId, "contentURL" to contentURL) + params,
        )
        return HTMLContent.composeHTMLWithJSScript(src)
    }
}
