/*
 * Integration tests of the media session. With enableMediaControl set, rendering connects a
 * controller to a session of TrinityPlaybackService, and page events then drive the session
 * player. Commands on that player come back to the page as player API scripts. The test binds the
 * service itself and waits through until, which idles the main looper in a loop, since connection
 * and updates arrive asynchronously. Media-button intents go straight to onStartCommand, and a
 * refused foreground start is triggered through the service's private listener field.
 */
package ai.galvenor.sdk.session

import ai.galvenor.sdk.GalveNor
import ai.galvenor.sdk.GalveNorPulse
import ai.galvenor.sdk.TestPage
import ai.galvenor.sdk.TrinityPlaybackService
import android.content.ComponentName
import android.content.Intent
import android.view.KeyEvent
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaSessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, TrinityPlaybackService::class.java)
    /**
     * A fresh service is created per test instance, and the same object answers the bind and
     * onStartCommand.
     */
    private val serviceController = Robolectric.buildService(TrinityPlaybackService::class.java).create()
    private val service = serviceController.get()

    /** Sessions are registered by id for the whole process: each test releases its own. */
    @After
    fun destroyService() {
        serviceController.destroy()
    }

    init {
        // Robolectric's bindService starts nothing: the test plays the system's part.
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component))
        // Later bindService calls for this component receive the binder the service returned for
        // the session interface action.
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
    }

    /**
     * Polls condition, idling the looper and sleeping 5 ms between checks. After ten seconds it
     * fails with the given text instead of hanging.
     */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "never: $what" }
            TestPage.idle()
            Thread.sleep(5)
        }
    }

    private fun connectedSession(): MediaSession {
        // Ready once the first session has a connected controller, and then that session is
        // returned.
        until("a controller connects") { service.sessions.firstOrNull()?.connectedControllers?.isNotEmpty() == true }
        return service.sessions.first()
    }

    private fun renderedWithMediaControl(): Pair<GalveNor, TestPage> {
        val (root, playerView) = TestPage.host()
        val galveNor = GalveNor.create(playerView.context, null)
        galveNor.enableMediaControl = true
        galveNor.render(root, playerView, "u", null, "https://example.com", null)
        return galveNor to TestPage(playerView).loadAndStart()
    }

    @Test
    fun `page events drive the session, and a pause through the session reaches the page`() {
        val (galveNor, page) = renderedWithMediaControl()
        val player = connectedSession().player

        val artwork = listOf(mapOf("src" to "https://img/s.png", "sizes" to "96x96"), mapOf("src" to "https://img/l.png", "sizes" to "512x512"))
        // Of the two artworks, the wider 512x512 one is expected as the session's artwork URI.
        page.post(TestPage.event("updateMediaMetadata", "message" to mapOf("title" to "First light", "artwork" to artwork)))
        page.post(TestPage.event("contentStarted"))
        until("the session plays") { player.playWhenReady && player.mediaMetadata.title == "First light" }
        assertEquals(android.net.Uri.parse("https://img/l.png"), player.mediaMetadata.artworkUri)

        // A pause on the session player must reach the page as a pause call.
        player.pause()
        until("the page is paused") { page.lastScript == "TRINITY_PLAYER.api.pause();" }

        galveNor.invalidate()
        // invalidate is expected to stop the playback service.
        assertEquals(component, shadowOf(app).nextStoppedService.component)
    }

    @Test
    fun `a single track pauses the session when it completes, not when a playlist ends`() {
        val (galveNor, page) = renderedWithMediaControl()
        val player = connectedSession().player
        // With no message given, the title is expected to be "GalveNor".
        page.post(TestPage.event("updateMediaMetadata"))
        page.post(TestPage.event("resumed"))
        until("the session plays") { player.playWhenReady && player.mediaMetadata.title == "GalveNor" }
        // playedAllTracks leaves playWhenReady true, and only onComplete pauses the session here.
        page.post(TestPage.event("playedAllTracks"))
        TestPage.idle()
        assertTrue(player.playWhenReady)
        page.post(TestPage.event("onComplete"))
        until("the session pauses") { !player.playWhenReady }
        galveNor.invalidate()
    }

    @Test
    fun `in the Pulse player, next and previous asked through the session step the page's tracks`() {
        val (root, playerView) = TestPage.host()
        val pulse = GalveNorPulse.create(playerView.context, null)
        pulse.enableMediaControl = true
        pulse.render(root, playerView, "u", "https://example.com/list", null)
        val page = TestPage(playerView).loadAndStart()
        val player = connectedSession().player
        page.post(TestPage.event("updateMediaMetadata"))
        // After the metadata event, the session playlist is expected to hold 10 items.
        until("the playlist is set") { player.mediaItemCount == 10 }

        // Each seek on the session player becomes the page's nextTrack or previousTrack call.
        player.seekToNextMediaItem()
        until("the next track is asked") { page.lastScript == "TRINITY_PLAYER.api.nextTrack();" }
        player.seekToPreviousMediaItem()
        until("the previous track is asked") { page.lastScript == "TRINITY_PLAYER.api.previousTrack();" }
        pulse.invalidate()
    }

    @Test
    fun `media-button next and previous move the service's player item, and other keys take the default path`() {
        val items = (0..2).map { MediaItem.Builder().setMediaId("$it").build() }
        fun press(keyCode: Int) {
            // Only a key-down event is sent, as the media-button intent extra. The looper then
            // idles so the resulting player calls run.
            val key = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
            service.onStartCommand(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key), 0, 1)
            TestPage.idle()
        }
        press(KeyEvent.KEYCODE_MEDIA_PLAY)
        // The session is read only after the play press, and single expects exactly one.
        val player = service.sessions.single().player
        assertTrue(player.playWhenReady)
        player.setMediaItems(items)
        TestPage.idle()

        // Next moves the service player's index from 0 to 1 to 2, and previous moves it back to 1.
        press(KeyEvent.KEYCODE_MEDIA_NEXT)
        assertEquals(1, player.currentMediaItemIndex)
        press(KeyEvent.KEYCODE_MEDIA_NEXT)
        assertEquals(2, player.currentMediaItemIndex)
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        assertEquals(1, player.currentMediaItemIndex)

        // A shorter list is set with its own start item, not the old index.
        press(KeyEvent.KEYCODE_MEDIA_NEXT)
        player.setMediaItems(items.take(2), 1, 0)
        TestPage.idle()
        assertEquals(1, player.currentMediaItemIndex)
    }

    @Test
    fun `a refused foreground start posts the library's notification on its channel`() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // Finds by reflection the single field of type MediaSessionService.Listener, so its
        // refused-start callback can be called directly.
        val listener = MediaSessionService::class.java.declaredFields
            .single { it.type == MediaSessionService.Listener::class.java }
            .apply { isAccessible = true }.get(service) as MediaSessionService.Listener
        listener.onForegroundServiceStartNotAllowedException()

        val manager = app.getSystemService(android.app.NotificationManager::class.java)!!
        // Exactly one notification is expected, on a channel named by the SDK's string resource.
        val notification = shadowOf(manager).allNotifications.single()
        val channel = manager.getNotificationChannel(notification.channelId)
        assertEquals(app.getString(ai.galvenor.sdk.R.string.notification_channel_name), channel.name)
        assertEquals(app.getString(ai.galvenor.sdk.R.string.notification_content_title),
            shadowOf(notification).contentTitle)
    }
}
