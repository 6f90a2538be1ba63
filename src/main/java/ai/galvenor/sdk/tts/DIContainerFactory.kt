/*
 * Builds one TTS player's DIContainer from the host's root view, the player view, an optional FAB
 * point and the page listener.
 */
package ai.galvenor.sdk.tts

import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.internal.OnPostMessageListener

import android.graphics.Point
import android.view.ViewGroup

/**
 * As a fun interface, a plain lambda can serve as the factory.
 */
internal fun interface DIContainerFactory {
    fun create(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        fabViewTopLeftCoordinates: Point?,
        listener: OnPostMessageListener,
    ): DIContainer
}
