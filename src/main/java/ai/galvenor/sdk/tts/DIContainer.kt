package ai.galvenor.sdk.tts

import ai.galvenor.sdk.internal.ErrorLogger
import ai.galvenor.sdk.tts.controller.TTSPlayerController
import ai.galvenor.sdk.tts.fab.FABViewController

/**
 * Holds the collaborators of one TTS player; fabViewController is null when no FAB point is given.
 */
internal class DIContainer(
    val playerController: TTSPlayerController,
    val errorLogger: ErrorLogger,
    val fabViewController: FABViewController?,
)
