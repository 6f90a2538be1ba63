package ai.galvenor.sdk.tts

/**
 * Where the player's content is shown: in the player view, or in the floating mini-player.
 */
enum class TrinityStates {
    MAIN,
    FAB,
}
