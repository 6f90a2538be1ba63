package ai.galvenor.sdk.internal.session

/**
 * Receives the next and previous track button requests from TrinityMediaSessionCallback.
 */
internal interface TrinityMediaSessionCallbackDelegate {
    /**
     * Called on the key-down of a media next or previous button.
     */
    fun onRequestNextTrack()
    fun onRequestPreviousTrack()
}
