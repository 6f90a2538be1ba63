/*
 * Backs a Media3 player with plain fields: the handle callbacks write the playlist, start index,
 * position and play and stop flags, and getState builds a fresh State from them whenever the base
 * class asks. SimpleBasePlayer runs these overrides on the looper given to its constructor, here
 * the main looper, so every field is read and written on that one thread. Media items must be set
 * before getState can report STATE_READY, and a play request after stop resets index and position
 * to zero.
 */
package ai.galvenor.sdk

import ai.galvenor.sdk.internal.Logger
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * Keeps a playlist, play flag, index and position and reports them through getState; it plays no
 * audio, and each handler completes immediately.
 */
@UnstableApi
class TrinitySimpleBasePlayer(private var isPlaying: Boolean) : SimpleBasePlayer(Looper.getMainLooper()) {
    /**
     * Read by getState on every call; an empty list alone gives STATE_IDLE and hides the next and
     * previous commands.
     */
    private var currentMediaItems: List<MediaItem> = emptyList()
    /**
     * Set only by handleStop and cleared only by a play request, so while true getState reports no
     * playlist even if items were set meanwhile.
     */
    private var isStopped: Boolean = false
    /**
     * Reported as the current item index; reset to 0 by an unset start index or by resuming after
     * stop.
     */
    private var currentCustomMediaIndex: Int = 0
    /**
     * Reported as a fixed content position that does not advance, so a later read still returns
     * the last value set or sought.
     */
    private var startPositionMs: Long = 0

    companion object {
        private const val TAG = "TrinitySimpleBasePlayer"
    }

    override fun getState(): State {
        // Commands are rebuilt on each call, so a change in item count changes the offered
        // controls the next time state is read.
        val availableCommands =
            Player.Commands.Builder().apply {
                add(Player.COMMAND_PLAY_PAUSE)
                add(Player.COMMAND_STOP)
                add(Player.COMMAND_RELEASE)
                add(Player.COMMAND_GET_CURRENT_MEDIA_ITEM)
                add(Player.COMMAND_SET_MEDIA_ITEM)
                add(Player.COMMAND_PREPARE)
                add(Player.COMMAND_GET_MEDIA_ITEMS_METADATA)
                add(Player.COMMAND_CHANGE_MEDIA_ITEMS)
                add(Player.COMMAND_GET_TIMELINE)
                // Next/previous are offered only with two or more items, so controllers hide those
                // buttons for a single item.
                if (currentMediaItems.size > 1) {
                    add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                    add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                }
            }.build()
        val state =
            State.Builder()
                .setAvailableCommands(availableCommands)
                .setPlayWhenReady(isPlaying, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
                .setCurrentMediaItemIndex(currentCustomMediaIndex)
                .setContentPositionMs(startPositionMs)
                .apply {
                    // Stopped or empty players report STATE_IDLE with no playlist.
                    if (!isStopped && currentMediaItems.isNotEmpty()) {
                        // Each item becomes a MediaItemData keyed by its mediaId; a duration of
                        // 180000 ms becomes 180000000 us, and a missing duration passes
                        // C.TIME_UNSET through msToUs unchanged.
                        val playlist =
                            currentMediaItems.map { element ->
                                MediaItemData.Builder(element.mediaMetadata)
                                    .setMediaItem(element)
                                    .setUid(element.mediaId)
                                    .setDurationUs(Util.msToUs(element.mediaMetadata.durationMs ?: C.TIME_UNSET))
                                    .build()
                            }
                        setPlaylist(playlist)
                        // Playlist metadata is taken from the first item.
                        setPlaylistMetadata(currentMediaItems.first().mediaMetadata)
                        setPlaybackState(Player.STATE_READY)
                    } else {
                        setPlaybackState(Player.STATE_IDLE)
                    }
                }
                .build()
        // Logs only the playback state, not the index or position.
        Logger.d(TAG, "getState: ${state.playbackState}")
        return state
    }

    override fun handleRelease(): ListenableFuture<*> {
        // No field is reset; the future completes at once.
        Logger.d(TAG, "handleRelease")
        return Futures.immediateVoidFuture()
    }

    override fun handleStop(): ListenableFuture<*> {
        // Makes getState report STATE_IDLE and drop the playlist until playback is requested
        // again.
        isStopped = true
        isPlaying = false
        return Futures.immediateVoidFuture()
    }

    /**
     * Preparing changes no field, because readiness comes only from having items and not being
     * stopped.
     */
    override fun handlePrepare(): ListenableFuture<*> {
        return Futures.immediateVoidFuture()
    }

    override fun handleSetMediaItems(
        mediaItems: List<MediaItem>,
        startIndex: Int,
        startPositionMs: Long,
    ): ListenableFuture<*> {
        // Logs the full item list, then its size.
        Logger.d(TAG, "handleSetMediaItems: $mediaItems, $startIndex, $startPositionMs")
        Logger.d(TAG, "handleSetMediaItemsCount: ${mediaItems.size}")
        currentMediaItems = mediaItems
        // An unset start index means the first item.
        currentCustomMediaIndex = if (startIndex == C.INDEX_UNSET) 0 else startIndex
        // The this qualifier is needed because the parameter shadows the field of the same name.
        this.startPositionMs = startPositionMs
        // Completes at once, so the base class can call getState right after and see the new
        // playlist, index and position.
        return Futures.immediateFuture(true)
    }

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<Boolean> {
        // The catch turns any exception into a failed future, so the base class gets the error
        // through the future rather than as a throw.
        try {
            Logger.d(TAG, "handleSetPlayWhenReady: $playWhenReady")
            isPlaying = playWhenReady

            // Resuming after stop restarts from the first item at position 0.
            if (isStopped && isPlaying) {
                isStopped = false
                currentCustomMediaIndex = 0
                startPositionMs = 0
            }

            return Futures.immediateFuture(true)
        } catch (e: Exception) {
            return Futures.immediateFailedFuture(e)
        }
    }

    override fun handleSeek(
        mediaItemIndex: Int,
        positionMs: Long,
        seekCommand: Int,
    ): ListenableFuture<*> {
        // The seek position is stored as given, without clamping to the item duration.
        startPositionMs = positionMs
        // The new index comes from indexAfterSeekTo, given the current index, the requested index
        // and the playlist size.
        currentCustomMediaIndex = indexAfterSeekTo(currentCustomMediaIndex, mediaItemIndex, currentMediaItems.size)
        return Futures.immediateFuture(true)
    }

    override fun handleRemoveMediaItems(
        fromIndex: Int,
        toIndex: Int,
    ): ListenableFuture<*> {
        // Acknowledges the removal without changing currentMediaItems, so the next getState still
        // lists every item set earlier.
        return Futures.immediateFuture(true)
    }

    override fun handleReplaceMediaItems(
        fromIndex: Int,
        toIndex: Int,
        mediaItems: List<MediaItem>,
    ): ListenableFuture<*> {
        // The replacement items are not stored; the playlist stays as last set by
        // handleSetMediaItems.
        return Futures.immediateFuture(true)
    }
}
