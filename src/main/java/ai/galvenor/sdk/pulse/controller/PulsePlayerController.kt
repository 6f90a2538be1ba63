package ai.galvenor.sdk.pulse.controller

import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.internal.JSContext
import ai.galvenor.sdk.internal.JSScripts
import ai.galvenor.sdk.internal.OnPostMessageListener
import ai.galvenor.sdk.internal.PlayerController
import ai.galvenor.sdk.tts.controller.DefaultTTSPlayer

/**
 * Controls the Pulse playlist page. The bridges, play, pause and invalidate are the TTS player's;
 * the page's messages are observed with JSScripts.MESSAGE_LISTENER, and tracks can be stepped.
 */
internal class PulsePlayerController private constructor(
    private val player: DefaultTTSPlayer,
) : PlayerController by player {

    constructor(jsContext: JSContext, listener: OnPostMessageListener) : this(DefaultTTSPlayer(jsContext, listener))

    @Throws(TrinityException.IllegalArgumentException::class)
    fun nextTrack() {
        player.evaluate("TRINITY_PLAYER.api.nextTrack();")
    }

    @Throws(TrinityException.IllegalArgumentException::class)
    fun previousTrack() {
        player.evaluate("TRINITY_PLAYER.api.previousTrack();")
    }

    override fun onPlayerViewReady() {
        player.evaluate(JSScripts.MESSAGE_LISTENER)
    }
}
