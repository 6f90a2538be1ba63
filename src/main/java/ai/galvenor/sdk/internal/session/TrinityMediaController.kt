/*
 * Wraps a Media3 MediaController that connects to TrinityPlaybackService and turns what the
 * session's controls do into calls on MediaSessionListener. initializeMediaSession must finish
 * before play, pause or updateMetadata, because they read the lateinit controller.
 * currentMediaIndex is shared between the position listener, which moves it on user seeks and
 * skips, and updateMetadata, which rebuilds the playlist at that index. invalidate undoes the
 * setup and resets the index to 0.
 */
package ai.galvenor.sdk.internal.session

import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.TrinityPlaybackService
import ai.galvenor.sdk.internal.ErrorLogger
import ai.galvenor.sdk.internal.Logger
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaController
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.guava.await

/*
    * A wrapper class to manage the MediaSession and MediaController.
 */
class TrinityMediaController(
    val context: Context,
    val listener: MediaSessionListener,
    val errorLogger: ErrorLogger?,
    val mediaItemCount: Int,
    private val provider: MediaControllerProvider,
) {

    companion object {
        const val TAG = "TrinityMediaController"
    }

    /**
     * Assigned before the await, so a failed connection can leave this set while controller is
     * not; invalidate checks each one separately.
     */
    lateinit var controllerFuture: ListenableFuture<MediaController>
    lateinit var controller: MediaController

    /**
     * The playlist index last seen as current. New seek targets are compared with it, and it is
     * passed to setMediaItems so that rebuilding keeps the position.
     */
    var currentMediaIndex = 0

    /**
     * Suspends until the controller connects. The ready callback runs before playerListener is
     * attached. A failure is logged and rethrown to the caller.
     */
    suspend fun initializeMediaSession() {
        try {
            controllerFuture = provider.create(context)
            val player = controllerFuture.await()
            controller = player

            listener.onMediaSessionControllerReady(this)

            player.addListener(playerListener)
        } catch (t: Throwable) {
            Log.w(TAG, "Failed to connect to MediaController", t)
            throw t
        }
    }

    /**
     * Each teardown step checks isInitialized, so this also runs after a failed or never-started
     * initialization. The index is reset in every case.
     */
    fun invalidate() {
        if (this::controllerFuture.isInitialized) {
            if (this::controller.isInitialized) {
                if (controller.mediaItemCount > 0) {
                    controller.removeMediaItem(0)
                }
                controller.removeListener(playerListener)
                controller.stop()
            }

            // Releases the controller once it has connected, or cancels a connection that is still
            // pending.
            MediaController.releaseFuture(controllerFuture)
            context.stopService(Intent(context, TrinityPlaybackService::class.java))
        }
        currentMediaIndex = 0
    }

    /**
     * Throws UninitializedPropertyAccessException if called before initializeMediaSession
     * completes. prepare comes first so that an idle or ended player can start.
     */
    fun play() {
        if (controller.isPlaying) {
            return
        }
        controller.prepare()
        controller.play()
    }

    fun pause() {
        if (!controller.isPlaying) {
            return
        }
        controller.pause()
    }


    @OptIn(UnstableApi::class) // Opt-in for using unstable APIs
    internal val playerListener =
        object : Player.Listener {
            // Play and pause are not done here. They are passed on as requests, so the listener
            // decides what happens.
            override fun onEvents(
                player: Player,
                events: Player.Events,
            ) {
                // A change of playWhenReady to true is treated as a play request and a change to
                // false as a pause request.
                if (events.contains(Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
                    if (player.playWhenReady) {
                        Logger.d(TAG, "onMediaSessionRequestPlay")
                        listener.onMediaSessionRequestPlay(this@TrinityMediaController)
                    } else {
                        Logger.d(TAG, "onMediaSessionRequestPause")
                        listener.onMediaSessionRequestPause(this@TrinityMediaController)
                    }
                }
                Logger.d(TAG, "onEvents: $events")
            }

            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int,
            ) {
                Logger.d(TAG, "onPositionDiscontinuity: $oldPosition $newPosition $reason")
                // Only user-driven seeks and skips count. Automatic transitions and other reasons
                // return early.
                if (reason != Player.DISCONTINUITY_REASON_SEEK &&
                    reason != Player.DISCONTINUITY_REASON_SKIP
                ) {
                    return
                }
                val current = oldPosition.mediaItem
                // When the old position has no media item, nothing is reported, but the super call
                // still runs.
                if (current != null) {
                    // The positions' item indexes, whatever the period uids are.
                    val fromIndex = oldPosition.mediaItemIndex
                    val toIndex = newPosition.mediaItemIndex

                    // The check is against the stored index, not fromIndex, so a repeated notice
                    // for the same target is dropped. For example, with currentMediaIndex 1, a
                    // move from 0 to 1 is ignored.
                    val hasChanged = currentMediaIndex != toIndex
                    if (!hasChanged) {
                        return
                    }
                    currentMediaIndex = toIndex
                    // MediaSessionPlayListNavigation.detect picks the direction from both indexes
                    // and the playlist size. Any result other than NEXT or BACK is only logged.
                    val navigationDirection =
                        MediaSessionPlayListNavigation.detect(fromIndex, toIndex, mediaItemCount)
                    if (navigationDirection == MediaSessionPlayListNavigation.NEXT) {
                        Logger.d(TAG, "onMediaSessionRequestNext")
                        listener.onMediaSessionRequestNextTrack(this@TrinityMediaController)
                    } else if (navigationDirection == MediaSessionPlayListNavigation.BACK) {
                        Logger.d(TAG, "onMediaSessionRequestPrevious")
                        listener.onMediaSessionRequestPreviousTrack(this@TrinityMediaController)
                    } else {
                        Logger.d(TAG, "onMediaSessionRequestUnknown")
                    }
                }
                super.onPositionDiscontinuity(oldPosition, newPosition, reason)
            }
        }

    fun updateMetadata(data: TrinityMediaMetadata) {
        val artworkUri =
            data.biggestArtwork()?.src?.let { uri ->
                try {
                    Uri.parse(uri)
                } catch (e: Exception) {
                    errorLogger?.logError(
                        TrinityException.IllegalArgumentException(
                            "Failed to parse artwork uri",
                            e,
                        ),
                    )
                    null
                }
            }

        val metadata: MediaMetadata =
            MediaMetadata.Builder()
                .setTitle(data.title)
                .setArtist(data.artist)
                .setIsPlayable(true)
                .setDisplayTitle(data.title)
                .setMediaType(MediaMetadata.MEDIA_TYPE_MIXED)
                .setArtworkUri(artworkUri)
                .build()

        // Builds mediaItemCount copies of the same metadata with ids "0" to "n-1", so moving
        // between them gives distinct item indexes. A count of 3 gives ids "0", "1" and "2". A
        // count of 0 gives an empty list.
        val mediaItems = mutableListOf<MediaItem>()
        for (i in 0 until mediaItemCount) {
            val item = MediaItem.Builder()
                .setMediaMetadata(metadata)
                .setMediaId(i.toString())
                .build()
            mediaItems.add(item)
        }

        // Playback restarts at position 0 of the item at currentMediaIndex.
        controller.setMediaItems(mediaItems, currentMediaIndex, 0)

        Logger.d(TAG, "updateMetadata: $metadata $artworkUri")
    }
}
