/*
 * Runs a Media3 session service around a ProxyTrinitySimpleBasePlayer. onCreate builds the
 * MediaSession with a TrinityMediaSessionCallback, registers a listener and installs the default
 * notification provider. onGetSession hands that one session to every controller, and onDestroy
 * releases both the player and the session. Next and previous track requests pass from the session
 * callback through callbackDelegate into the player's seek methods. When a foreground start is
 * refused, the listener posts a plain notification on a channel it creates on demand.
 */
package ai.galvenor.sdk

import ai.galvenor.sdk.internal.Logger
import ai.galvenor.sdk.internal.session.TrinityMediaSessionCallback
import ai.galvenor.sdk.internal.session.TrinityMediaSessionCallbackDelegate

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.OptIn
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

@OptIn(UnstableApi::class)
class TrinityPlaybackService : MediaSessionService() {
    companion object : MediaSession.Callback {
        private const val TAG = "TrinityPlaybackService"
        /**
         * A fixed id, so each post from the listener replaces the previous notification instead of
         * adding another.
         */
        private const val NOTIFICATION_ID = 28112024
        private const val CHANNEL_ID = "trinity_player_session_notification_channel_id"
    }

    private var mediaSession: MediaSession? = null
    /**
     * Created with the service and released in onDestroy. The session built in onCreate wraps this
     * same instance.
     */
    private val player = ProxyTrinitySimpleBasePlayer()
    /**
     * Turns the session callback's next and previous requests into seeks on the proxied player.
     */
    private val callbackDelegate = object : TrinityMediaSessionCallbackDelegate {
        override fun onRequestNextTrack() {
            player.seekToNextMediaItem()
        }

        override fun onRequestPreviousTrack() {
            player.seekToPreviousMediaItem()
        }
    }

    /**
     * Always null, so onCreate never sets a session activity.
     */
    private val singleTopActivity: PendingIntent?
        get() {
            return null
        }

    /**
     * Also null, so neither onDestroy nor the fallback notification sets an activity or content
     * intent.
     */
    private val backStackedActivity: PendingIntent?
        get() {
            return null
        }

    override fun onCreate() {
        super.onCreate()
        // The session is bound to this player at build time. The callback receives the delegate
        // that handles track skips.
        val mediaSessionBuilder = MediaSession.Builder(this, player)
            .setCallback(createSessionCallback())

        singleTopActivity?.let {
            mediaSessionBuilder.setSessionActivity(it)
        }
        mediaSession = mediaSessionBuilder.build()
        setListener(MediaSessionServiceListener())

        Logger.d(TAG, "onCreate: $mediaSession")
        // A missing POST_NOTIFICATIONS permission on Android 13+ is only logged here. The service
        // still starts, and the provider is still installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.d(TAG, "onCreate: Notification permission is required but not granted")
        }
        val defaultProvider = DefaultMediaNotificationProvider
            .Builder(applicationContext)
            .build()
        // Sets the small icon for the media notification that this provider builds for the
        // session.
        defaultProvider.setSmallIcon(androidx.media3.session.R.drawable.media3_icon_feed)
        setMediaNotificationProvider(defaultProvider)
        Logger.d(TAG, "onCreate()")
    }

    /**
     * Stops the service whenever the app's task is removed, whether or not playback is running.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopSelf()
        Logger.d(TAG, "onTaskRemoved: $rootIntent")
    }

    /**
     * Every controller receives the same session. After onDestroy sets it to null, this returns
     * null and the connection is rejected.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        Logger.d(TAG, "onGetSession: $controllerInfo")
        return mediaSession
    }

    private fun createSessionCallback(): MediaSession.Callback {
        return TrinityMediaSessionCallback(callbackDelegate)
    }

    override fun onDestroy() {
        // Runs only if a session exists. The player is released before the session, and
        // mediaSession is cleared so onGetSession stops returning a released session.
        mediaSession?.run {
            backStackedActivity?.let { sessionActivity ->
                mediaSession?.setSessionActivity(sessionActivity)
            }
            player.release()
            release()
            mediaSession = null
        }
        // Removes the listener set in onCreate, so no foreground-start callbacks reach a destroyed
        // service.
        clearListener()
        super.onDestroy()
        Logger.d(TAG, "onDestroy")
    }


    @OptIn(UnstableApi::class)
    private inner class MediaSessionServiceListener : Listener {
        /**
         * Posts a notification when the service is not allowed to start in the foreground.
         */
        override fun onForegroundServiceStartNotAllowedException() {
            // Without POST_NOTIFICATIONS on Android 13+ the notification cannot be shown, so the
            // method returns without doing anything.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission(
                    Manifest.permission.POST_NOTIFICATIONS,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            val notificationManagerCompat = NotificationManagerCompat.from(this@TrinityPlaybackService)
            // On Android 8+ the channel must exist before notify, or the notification is not
            // shown.
            ensureNotificationChannel(notificationManagerCompat)
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(this@TrinityPlaybackService,
                CHANNEL_ID,
            )
                .setSmallIcon(androidx.media3.session.R.drawable.media3_notification_small_icon)
                .setContentTitle(getString(R.string.notification_content_title))
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_content_text)),
                )
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)

            backStackedActivity?.let { sessionActivity ->
                builder.setContentIntent(sessionActivity)
            }
            notificationManagerCompat.notify(
                NOTIFICATION_ID,
                builder.build(),
            )
        }
    }

    private fun ensureNotificationChannel(notificationManagerCompat: NotificationManagerCompat) {
        // Channels exist only from Android 8.0. An existing channel is reused, so repeated calls
        // create it only once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManagerCompat.getNotificationChannel(
                CHANNEL_ID,
            ) != null
        ) {
            return
        }

        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        notificationManagerCompat.createNotificationChannel(channel)
    }
}

/**
 * Returns the index a seek should land on among maxIndex items. With maxIndex 5: from index 0 with
 * nextIndex -1 it returns 4, from index 4 with nextIndex -1 it returns 0, and nextIndex 5 gives 0.
 * A negative nextIndex from any middle index is returned unchanged.
 */
internal fun indexAfterSeekTo(currentIndex: Int, nextIndex: Int, maxIndex: Int): Int {
    // wrap the index around the ends of the playlist
    return when {
        nextIndex < 0 && currentIndex == maxIndex - 1 -> 0
        nextIndex < 0 && currentIndex == 0 -> maxIndex - 1
        nextIndex >= maxIndex -> 0
        else -> nextIndex
    }
}
