/*
 * Runs a Media3 media session service that exposes one session to controllers. onCreate builds a
 * MediaSession around a ProxyTrinitySimpleBasePlayer with a TrinityMediaSessionCallback, registers
 * a service listener and installs a DefaultMediaNotificationProvider. onGetSession hands that same
 * session to any controller, or null before onCreate and after onDestroy. onDestroy releases the
 * player, then the session, then clears the field and the listener. When the system refuses a
 * foreground start, the inner listener posts its own notification on a channel created on demand.
 * Removing the app task stops the service.
 */
package ai.galvenor.sdk.internal.session

import ai.galvenor.sdk.internal.Logger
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
import androidx.media3.session.R

@OptIn(UnstableApi::class)
internal class TrinityPlaybackService : MediaSessionService() {
    companion object : MediaSession.Callback {
        private const val TAG = "TrinityPlaybackService"
        /**
         * Posting again under this id replaces the earlier fallback notification instead of adding
         * another.
         */
        private const val NOTIFICATION_ID = 28112024
        /**
         * Channel for the fallback notification; ensureNotificationChannel creates it on demand
         * from Android O onward.
         */
        private const val CHANNEL_ID = "trinity_player_session_notification_channel_id"
    }

    /**
     * Null until onCreate and again after onDestroy; onGetSession returns it unchanged.
     */
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()

        val player = ProxyTrinitySimpleBasePlayer()
        val builder = MediaSession
            .Builder(this, player)
            .setCallback(createSessionCallback())

        // The session activity is set only when getSingleTopActivity returns a PendingIntent;
        // otherwise the builder keeps its default.
        getSingleTopActivity()?.let(builder::setSessionActivity)
        mediaSession = builder.build()
        // Needed for onForegroundServiceStartNotAllowedException to reach the inner listener;
        // onDestroy removes it again.
        setListener(MediaSessionServiceListener())

        Logger.d(TAG, "onCreate: $mediaSession")

        // POST_NOTIFICATIONS must be granted on Android 13 (API 33) and above.
        if (Build.VERSION.SDK_INT >= 33) {
            val checkPermission = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            // The result is only logged: the service continues without the permission and the
            // session is still built.
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                Logger.d(TAG, "onCreate: Notification permission is required but not granted")
            }
        }

        // Notification provider with a custom small icon
        val notificationProvider = DefaultMediaNotificationProvider.Builder(applicationContext)
            .build()
            .apply {
                setSmallIcon(R.drawable.media3_icon_feed)
            }

        // The service uses this provider, with the icon set above, for its media notification.
        setMediaNotificationProvider(notificationProvider)

        Logger.d(TAG, "onCreate()")
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Stop the service when the app task is removed.
        stopSelf()

        Logger.d(TAG, "onTaskRemoved: $rootIntent")
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        Logger.d(TAG, "onGetSession: $controllerInfo")

        return mediaSession
    }


    private fun createSessionCallback(): MediaSession.Callback {
        return TrinityMediaSessionCallback()
    }

    override fun onDestroy() {
        // Nothing is released when no session was built, so the steps below run only when one
        // exists.
        mediaSession?.let { session ->
            // Return to back stack activity before null-ing the session.
            getBackStackedActivity()?.let { mediaSession?.setSessionActivity(it) }
            // The player is released before the session so that nothing still owns the player once
            // the session is gone.
            session.player.release()
            session.release()
            mediaSession = null
        }

        // The listener is cleared before super.onDestroy, so no foreground-start callback arrives
        // for a destroyed service.
        clearListener()
        super.onDestroy()

        Logger.d(TAG, "onDestroy")
    }

    @OptIn(UnstableApi::class)
    private inner class MediaSessionServiceListener : MediaSessionService.Listener {
        /**
         * Posts a notification when the service cannot be started in the foreground.
         */
        override fun onForegroundServiceStartNotAllowedException() {
            // From API 33 onward, without POST_NOTIFICATIONS, the method returns without posting
            // anything; below 33 there is no runtime check.
            if (Build.VERSION.SDK_INT >= 33) {
                val checkPermission = this@TrinityPlaybackService.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    return
                }
            }
            val notificationManagerCompat = NotificationManagerCompat.from(this@TrinityPlaybackService)
            // From Android O onward the channel must exist before notify, so it is created first
            // if it is missing.
            ensureNotificationChannel(notificationManagerCompat)
            val builder =
                NotificationCompat.Builder(this@TrinityPlaybackService, CHANNEL_ID)
                    .setSmallIcon(R.drawable.media3_notification_small_icon)
                    .setContentTitle(getString(ai.galvenor.sdk.R.string.notification_content_title))
                    .setStyle(
                        NotificationCompat.BigTextStyle().bigText(
                            getString(ai.galvenor.sdk.R.string.notification_content_text)
                        )
                    )
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
            val pendingIntent = getBackStackedActivity()
            // The content intent is attached only when one is available, so the notification may
            // have no tap action.
            if (pendingIntent != null) {
                builder.setContentIntent(pendingIntent)
            }
            val notification = builder.build()
            notificationManagerCompat.notify(NOTIFICATION_ID, notification)
        }
    }

    // No session activity is configured.
    private fun getSingleTopActivity(): PendingIntent? {
        return null
    }

    // No back-stacked activity is configured.
    private fun getBackStackedActivity(): PendingIntent? {
        return null
    }

    private fun ensureNotificationChannel(notificationManagerCompat: NotificationManagerCompat) {
        // Returns early before Android O, which has no channels, and when the channel already
        // exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManagerCompat.getNotificationChannel(CHANNEL_ID) != null) {
            return
        }

        val channel =
            NotificationChannel(
                CHANNEL_ID,
                getString(ai.galvenor.sdk.R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        notificationManagerCompat.createNotificationChannel(channel)
    }
}
