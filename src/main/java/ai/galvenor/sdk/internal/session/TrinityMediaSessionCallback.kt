/*
 * Handles requests from controllers of one media session. Every connecting controller is accepted
 * with the default session and player commands. Requests to add or set items are passed back
 * unchanged as already completed futures, and playback resumption supplies no items. Next and
 * previous key presses from media buttons go to the delegate instead of the default handling, and
 * all other buttons take the default path.
 */
package ai.galvenor.sdk.internal.session

import ai.galvenor.sdk.internal.Logger
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaSession
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

@OptIn(UnstableApi::class)
internal class TrinityMediaSessionCallback(val delegate: TrinityMediaSessionCallbackDelegate) : MediaSession.Callback {

    companion object {
        private const val TAG = "TrinityMediaSessionCB"
    }

    @OptIn(UnstableApi::class)
    override fun onConnect(
        session: MediaSession,
        controller: MediaSession.ControllerInfo
    ): MediaSession.ConnectionResult {

        // Notification, automotive and companion controllers differ only in the log message; every
        // controller gets the same accepted result below.
        if(session.isMediaNotificationController(controller) || session.isAutomotiveController(controller) || session.isAutoCompanionController(controller))
            Logger.d(TAG, "onConnect: Accepted isMediaNotificationController ${controller.connectionHints}")
        else
            Logger.d(TAG, "onConnect: Accepted ${controller.connectionHints}")

        // buildUpon().build() with no changes in between yields exactly the default command sets,
        // so controllers get nothing beyond the defaults.
        val availableSessionCommands =
            MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                .build()

        val availablePlayerCommands =
            MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS.buildUpon()
                .build()

        return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
            .setAvailablePlayerCommands(availablePlayerCommands)
            .setAvailableSessionCommands(availableSessionCommands)
            .build()
    }


    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>
    ): ListenableFuture<MutableList<MediaItem>> {
       // Items come back untouched as a completed future, with no lookup or resolution of their
       // content.
       return Futures.immediateFuture(mediaItems)
    }

    override fun onSetMediaItems(
        mediaSession: MediaSession,
        browser: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        Logger.d(TAG, "onSetMediaItems")
        // Start index and start position pass through as the controller sent them.
        return Futures.immediateFuture(
            MediaSession.MediaItemsWithStartPosition(mediaItems, startIndex, startPositionMs)
        )
    }

    override fun onPlaybackResumption(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        Logger.d(TAG, "onPlaybackResumption")
        // Resumption resolves to an empty item list at index 0 and position 0 ms, so there is
        // nothing to resume.
        return Futures.immediateFuture(
            MediaSession.MediaItemsWithStartPosition(emptyList(), 0, 0L)
        )
    }

    override fun onMediaButtonEvent(
        session: MediaSession,
        controllerInfo: MediaSession.ControllerInfo,
        intent: Intent
    ): Boolean {

        // API 33 and later use the typed getParcelableExtra; older versions fall back to the
        // untyped call, and a missing key event skips straight to the default handling.
        if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
        } else {
            @Suppress("DEPRECATION") // Deprecated in API 33.
            intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        }?.let { keyEvent ->
            // Next and previous presses go to the delegate; everything else takes the default handling.
            if(keyEvent.action == KeyEvent.ACTION_DOWN) {
                // Only key-down events for next and previous are consumed, and returning true
                // stops the default handling from also acting on them. Key-up events for these
                // keys and every other key code fall through to the super call.
                when (keyEvent.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_NEXT -> {
                        delegate.onRequestNextTrack()
                        return true
                    }
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                        delegate.onRequestPreviousTrack()
                        return true
                    }
                }
            }
        }

        // Reached for intents with no key event, any key-up event and every key other than next or
        // previous.
        return super.onMediaButtonEvent(session, controllerInfo, intent)
    }
}
