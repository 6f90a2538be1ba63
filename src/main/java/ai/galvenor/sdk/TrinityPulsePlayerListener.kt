package ai.galvenor.sdk

/**
 * Callback interface for events coming from a [GalveNorPulse] instance.
 */
interface TrinityPulsePlayerListener {

    /**
     * Called when a player instance is ready.
     *
     * @param service  The [GalveNorPulse] instance that fired this event.
     * @param playerId The identifier of the player that is ready.
     */
    fun trinityOnPlayerReady(service: GalveNorPulse, playerId: String)

    /**
     * Called when a player posts a message.
     *
     * @param service The [GalveNorPulse] instance that fired this event.
     * @param message The message as a key-value map.
     */
    fun trinityDidReceivePostMessage(service: GalveNorPulse, message: Map<String, Any?>)

    /**
     * Called when a player's browse mode changes.
     *
     * @param service        The [GalveNorPulse] instance that fired this event.
     * @param toggled        Whether browse mode is on.
     * @param expectedHeight The height the player expects.
     */
    fun trinityOnBrowseMode(service: GalveNorPulse, toggled: Boolean, expectedHeight: Int)
}
