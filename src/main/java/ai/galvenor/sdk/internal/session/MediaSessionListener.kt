/*
 * Receives media session requests, each with a TrinityMediaController. Implementers must handle
 * play and pause, while the ready, next-track and previous-track callbacks do nothing by default.
 */
package ai.galvenor.sdk.internal.session

interface MediaSessionListener {
    fun onMediaSessionControllerReady(trinityMediaController: TrinityMediaController) {}
    fun onMediaSessionRequestPlay(trinityMediaController: TrinityMediaController)
    fun onMediaSessionRequestPause(trinityMediaController: TrinityMediaController)
    fun onMediaSessionRequestNextTrack(trinityMediaController: TrinityMediaController) {}
    fun onMediaSessionRequestPreviousTrack(trinityMediaController: TrinityMediaController) {}
}
