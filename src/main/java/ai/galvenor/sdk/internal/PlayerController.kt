package ai.galvenor.sdk.internal

import ai.galvenor.sdk.TrinityException

/**
 * Runs the player's scripts in the page and hands what the page posts to the listener.
 */
interface PlayerController {
    val listener: OnPostMessageListener

    @Throws(TrinityException.IllegalArgumentException::class)
    fun play()

    @Throws(TrinityException.IllegalArgumentException::class)
    fun pause(playerId: String?)

    @Throws(TrinityException.IllegalArgumentException::class)
    fun pauseAll()

    @Throws(TrinityException.IllegalArgumentException::class)
    fun invalidate()

    @Throws(TrinityException.IllegalArgumentException::class)
    fun evaluate(javaScript: String)

    /**
     * Called once the page has started loading, so the page's messages can be observed.
     */
    fun onPlayerViewReady()
}
