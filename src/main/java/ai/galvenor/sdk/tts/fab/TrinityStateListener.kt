package ai.galvenor.sdk.tts.fab

import ai.galvenor.sdk.tts.TrinityStates

/**
 * interface for listening to state changes in the FABViewController.
 */
interface TrinityStateListener {
    /**
     * This is called on the main thread, only when the state actually switches between MAIN and
     * FAB.
     */
    fun onStateChanged(state: TrinityStates)
}
