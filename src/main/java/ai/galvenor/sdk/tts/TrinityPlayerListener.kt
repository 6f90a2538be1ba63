package ai.galvenor.sdk.tts

import ai.galvenor.sdk.GalveNor

/**
 * Callback interface for events coming from a [GalveNor] instance; called on the main thread.
 */
interface TrinityPlayerListener {

    /**
     * Called when a player instance is ready.
     *
     * @param service  The [GalveNor] instance that fired this event.
     * @param playerId The identifier of the player that is ready.
     */
    fun trinityOnPlayerReady(service: GalveNor, playerId: String)

    /**
     * Called when a player posts a message.
     *
     * @param service The [GalveNor] instance that fired this event.
     * @param message The message as a key-value map.
     */
    fun trinityDidReceivePostMessage(service: GalveNor, message: Map<String, Any?>)

    /**
     * Called when the player reports the height of its content.
     *
     * @param service The [GalveNor] instance that fired this event.
     * @param height  The content height the page reported.
     * @param state   Where the player's content is shown.
     */
    fun trinityOnDetectUpdateForContentHeight(service: GalveNor, height: Float, state: TrinityStates)
}
