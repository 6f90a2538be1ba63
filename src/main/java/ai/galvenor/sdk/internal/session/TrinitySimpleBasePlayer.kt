/*
 * Keeps a small playback model on the main looper for the media session. Controller commands reach
 * the handle methods, which update a few fields and return already completed futures. getState
 * rebuilds the whole State from those fields each time SimpleBasePlayer asks for it. The player
 * reports idle while stopped or empty, and otherwise ready with the stored items as its playlist.
 * Content position is always reported as unset.
 */
package ai.galvenor.sdk.internal.session

import ai.galvenor.sdk.internal.Logger
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.util.UnstableApi
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

@UnstableApi
internal class TrinitySimpleBasePlayer(private var isPlaying: Boolean) : SimpleBasePlayer(Looper.getMainLooper()) {
    companion object {
        private const val TAG = "TrinitySimpleBasePlayer"
    }
    /**
     * Starts empty, so the state is idle until handleSetMediaItems replaces the list.
     */
    private var currentMediaItems: List<MediaItem> = mutableListOf()
    /**
     * Set by handleStop and cleared only when play is later requested.
     */
    private var isStopped = false
    /**
     * Reported as the current item index; it is reset to 0 only on the first play request after a
     * stop.
     */
    private var startIndex = 0
    private var startPositionMs = 0L

    override fun getState(): SimpleBasePlayer.State {
        val playerState = SimpleBasePlayer.State.Builder()
            .setAvailableCommands(
                Player.Commands.Builder()
                    .add(Player.COMMAND_PLAY_PAUSE)
                    .add(Player.COMMAND_STOP)
                    .add(Player.COMMAND_RELEASE)
                    .add(Player.COMMAND_GET_CURRENT_MEDIA_ITEM)
                    .add(Player.COMMAND_SET_MEDIA_ITEM)
                    .add(Player.COMMAND_PREPARE)
                    .add(Player.COMMAND_GET_METADATA)
                    .build()
            )
            .setPlayWhenReady(isPlaying, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
            .setCurrentMediaItemIndex(startIndex)
            .setContentPositionMs(C.TIME_UNSET)

        // Example: with two items, stop gives STATE_IDLE and no playlist; a later play request
        // clears isStopped, so the state is STATE_READY again at index 0.
        if (isStopped || currentMediaItems.isEmpty()) {
            playerState.setPlaybackState(Player.STATE_IDLE)
        } else {
            playerState
                .setPlaylist(currentMediaItems.map { mediaItem ->
                    SimpleBasePlayer.MediaItemData.Builder(mediaItem.mediaMetadata)
                        .setMediaItem(mediaItem)
                        .build()
                })
                .setPlaylistMetadata(currentMediaItems.first().mediaMetadata)
                .setPlaybackState(Player.STATE_READY)
        }

        val state = playerState.build()
        Logger.d(TAG, "getState: ${state.playbackState}")
        return state
    }

    override fun handleRelease(): ListenableFuture<*> {
        Logger.d(TAG, "handleRelease")
        return Futures.immediateVoidFuture()
    }

    override fun handleStop(): ListenableFuture<*> {
        isStopped = true
        isPlaying = false
        return Futures.immediateVoidFuture()
    }

    override fun handlePrepare(): ListenableFuture<*> {
        return Futures.immediateVoidFuture()
    }

    override fun handleSetMediaItems(
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long
    ): ListenableFuture<*> {
        Logger.d(TAG, "handleSetMediaItems: $mediaItems, $startIndex, $startPositionMs")

        Logger.d(TAG, "handleSetMediaItemsCount: ${mediaItems.count()}")

        // The parameters shadow the fields, so only the item list is stored; the index and
        // position fields keep their values.
        this.currentMediaItems = mediaItems

        return Futures.immediateFuture(true)
    }

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<Boolean> {
        // Any exception becomes a failed future instead of being thrown back to SimpleBasePlayer.
        return try {
            Logger.d(TAG, "handleSetPlayWhenReady: $playWhenReady")
            isPlaying = playWhenReady
            // A pause request after a stop leaves the player stopped; only a play request resets
            // it.
            if (isStopped && isPlaying) {
                isStopped = false
                startIndex = 0
                startPositionMs = 0L
            }
            Futures.immediateFuture(true)
        } catch (e: Exception) {
            Futures.immediateFailedFuture(e)
        }
    }
}
