package ai.galvenor.sdk.internal

import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.internal.events.PlayerEvent
import ai.galvenor.sdk.internal.session.MediaControllerProvider
import ai.galvenor.sdk.internal.session.MediaSessionListener
import ai.galvenor.sdk.internal.session.TrinityMediaController
import ai.galvenor.sdk.internal.session.TrinityMediaControllerProvider
import ai.galvenor.sdk.internal.session.TrinityMediaMetadata
import ai.galvenor.sdk.internal.session.defaultMetadata

import android.content.Context

import kotlinx.coroutines.CancellationException

/**
 * Interface for classes that support media session management.
 * Provides default implementations for media session operations.
 */
internal interface TrinityMediaSessionSupport {

    companion object {
        /** Number of media items for single track playback */
        const val SINGLE_TRACK_MEDIA_ITEM_COUNT = 1

        /** Number of placeholder media items for playlist preparation */
        const val PLAYLIST_MEDIA_ITEM_PLACE_HOLDER_COUNT = 10
    }

    /** Current media controller instance, null if not created */
    var trinityMediaController: TrinityMediaController?

    /** The play mode for media session management */
    val mediaSessionPlayMode: MediaSessionPlayMode

    /**
     * Creates a media controller if media session integration is enabled.
     *
     * @param isEnableMediaSession Whether to enable media session integration
     * @param context The Android context
     * @param listener Listener for media session events
     * @param mediaControllerProvider Provider for creating media controllers
     * @param errorLogger Optional error logger
     */
    fun createMediaSessionIfEnable(
        isEnableMediaSession: Boolean,
        context: Context,
        listener: MediaSessionListener,
        mediaControllerProvider: MediaControllerProvider = TrinityMediaControllerProvider(),
        errorLogger: ErrorLogger?
    ) {
        // When disabled, the controller is left as it was, so if it was never set every later
        // session call does nothing because of the null-safe calls.
        if (isEnableMediaSession) {
            // The controller gets one media item for a single track, or ten placeholder items so a
            // playlist can be prepared before its tracks are known.
            val numOfMediaItems = when (mediaSessionPlayMode) {
                MediaSessionPlayMode.SINGLE_TRACK -> SINGLE_TRACK_MEDIA_ITEM_COUNT
                MediaSessionPlayMode.PLAYLIST -> PLAYLIST_MEDIA_ITEM_PLACE_HOLDER_COUNT
            }
            trinityMediaController = TrinityMediaController(
                context,
                listener,
                errorLogger = errorLogger,
                mediaItemCount = numOfMediaItems,
                provider = mediaControllerProvider,
            )
        }
    }

    /**
     * Initializes the media session asynchronously.
     *
     * @param errorLogger Optional error logger for error handling
     */
    suspend fun initializeMediaSession(
        errorLogger: ErrorLogger?
    ) {
        try {
            // This does nothing if no controller was created. Failures are wrapped and logged,
            // never rethrown to the caller; a cancellation still cancels it.
            trinityMediaController?.initializeMediaSession()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val internalError = TrinityException.IllegalArgumentException(
                "Failed to initialize media session",
                e
            )
            errorLogger?.logError(internalError)
        }
    }

    /**
     * Forwards player events to the media session for state synchronization.
     *
     * @param event The player event to forward
     * @param errorLogger Optional error logger
     */
    fun forwardPlayEventToMediaSession(
        event: PlayerEvent,
        errorLogger: ErrorLogger?
    ) {
        // A failure while updating the session is logged and swallowed, so playback event delivery
        // is never interrupted by the session.
        try {
            onPlayerEvent(
                event = event,
                mediaSessionPlayMode = mediaSessionPlayMode
            )
        } catch (e: Exception) {
            val internalError = TrinityException.IllegalArgumentException(
                "Failed to forward play event to media session",
                e
            )
            errorLogger?.logError(internalError)
        }
    }

    /**
     * Handles player events and updates media session state accordingly.
     *
     * @param event The player event to handle
     * @param mediaSessionPlayMode The play mode of the media session
     */
    private fun onPlayerEvent(
        event: PlayerEvent,
        mediaSessionPlayMode: MediaSessionPlayMode
    ) {

        // Actions not listed here are ignored.
        when (event.action) {
            "contentStarted", "playClicked", "resumed" -> {
                trinityMediaController?.play()
            }

            "pauseClicked" -> {
                trinityMediaController?.pause()
            }

            "updateMediaMetadata" -> {
                // A missing message falls back to defaultMetadata, so the session always receives
                // some metadata.
                val metadata = event.message?.let {
                    TrinityMediaMetadata.fromMap(it)
                } ?: defaultMetadata
                trinityMediaController?.updateMetadata(metadata)
            }

            "onComplete" -> {
                // In playlist mode the end of one track must not pause the session, since the next
                // track follows. Only the end of the whole playlist pauses it.
                if (mediaSessionPlayMode == MediaSessionPlayMode.SINGLE_TRACK) {
                    trinityMediaController?.pause()
                }
            }
            "playedAllTracks" -> {
                if (mediaSessionPlayMode == MediaSessionPlayMode.PLAYLIST) {
                    trinityMediaController?.pause()
                }

            }
        }
    }

    /**
     * Destroys the media session and releases resources.
     */
    fun destroyMediaSession() {
        // Invalidate before clearing the reference so the old controller is released. Afterwards,
        // forwarded events and initialization do nothing until a controller is created again.
        trinityMediaController?.invalidate()
        trinityMediaController = null
    }
}

internal fun Double.asMilliseconds(): Long {
    // toLong truncates toward zero, so 1.9999 gives 1999.
    return times(1000).toLong()
}
