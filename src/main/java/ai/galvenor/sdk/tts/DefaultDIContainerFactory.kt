/*
 * Builds the collaborators for one player view, where a single DefaultTTSPlayer bridged to that
 * view's page serves as both the controller and the error logger, and a FABViewController exists
 * only when coordinates are given.
 */
package ai.galvenor.sdk.tts

import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.asJSContext
import ai.galvenor.sdk.internal.OnPostMessageListener
import ai.galvenor.sdk.tts.controller.DefaultTTSPlayer
import ai.galvenor.sdk.tts.fab.FABViewController

import android.graphics.Point
import android.view.ViewGroup

internal class DefaultDIContainerFactory : DIContainerFactory {

    /**
     * Each call makes a new player, so two containers never share a controller or logger.
     */
    override fun create(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        fabViewTopLeftCoordinates: Point?,
        listener: OnPostMessageListener,
    ): DIContainer {
        // The player logs its own errors to the page it controls.
        val player = DefaultTTSPlayer(playerView.asJSContext(), listener)
        return DIContainer(
            playerController = player,
            errorLogger = player,
            fabViewController = fabViewTopLeftCoordinates?.let { FABViewController(rootView, playerView, it) },
        )
    }
}
