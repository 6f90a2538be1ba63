package ai.galvenor.sdk.tts.controller

import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.internal.PlayerController

/**
 * Interface for the TTS player controller that extends the base PlayerController.
 * Defines methods for controlling the floating action button (FAB).
 */
interface TTSPlayerController: PlayerController {
    /**
     * Shows the floating action button (FAB).
     */
    @Throws(TrinityException.IllegalArgumentException::class)
    fun showFab()

    /**
     * Hides the floating action button (FAB).
     */
    @Throws(TrinityException.IllegalArgumentException::class)
    fun hideFab()
}
