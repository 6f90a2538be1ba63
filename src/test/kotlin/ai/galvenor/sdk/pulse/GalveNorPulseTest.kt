/*
 * Tests the Pulse player object. render builds the script URL from its arguments, and each control
 * method evaluates a fixed player API script in the page. Page messages resize the container and
 * report browse mode, and invalidate clears the page. The listener records each callback as a
 * short string in calls, so tests check order and arguments together. rendered must run before the
 * page is loaded and started. The pixel-height parser, the nested message getters and the URL
 * query helper are checked on their own.
 */
package ai.galvenor.sdk.pulse

import ai.galvenor.sdk.GalveNorPulse
import ai.galvenor.sdk.TestPage
import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.TrinityPulsePlayerListener
import ai.galvenor.sdk.internal.JSScripts
import ai.galvenor.sdk.internal.events.PlayerEvent
import ai.galvenor.sdk.internal.events.toDpAsInt
import ai.galvenor.sdk.pulse.html.appendURLQueries
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalveNorPulseTest {
    /**
     * Every posted event triggers trinityDidReceivePostMessage, which is why "message" comes
     * before each specific callback in the expected lists.
     */
    private val calls = mutableListOf<String>()
    private val listener = object : TrinityPulsePlayerListener {
        override fun trinityOnPlayerReady(service: GalveNorPulse, playerId: String) {
            calls += "ready $playerId"
        }

        override fun trinityDidReceivePostMessage(service: GalveNorPulse, message: Map<String, Any?>) {
            calls += "message"
        }

        override fun trinityOnBrowseMode(service: GalveNorPulse, toggled: Boolean, expectedHeight: Int) {
            calls += "browse $toggled $expectedHeight"
        }
    }
    private val host = TestPage.host()
    private val pulse = GalveNorPulse.create(host.second.context, listener)
    /**
     * Takes the layout height in pixels, divides it by density and truncates it, to compare with
     * the dp values the messages send.
     */
    private val heightDp get() = (host.second.containerView.layoutParams.height / host.second.resources.displayMetrics.density).toInt()

    private fun rendered(): TestPage {
        pulse.render(host.first, host.second, "unit-7", "https://example.com/list?id=3", mapOf("lang" to "de"))
        return TestPage(host.second).loadAndStart()
    }

    private fun browse(mode: String, vararg heights: Pair<String, Any>) =
        TestPage.event("browseModeToggleView", "message" to mapOf("browseMode" to mode) + heights)

    @Test
    fun `render composes the Pulse page, and controls, messages and links reach it`() {
        val page = rendered()
        val src = Uri.parse(page.scriptSrc)
        // Dropping the query leaves the base script address to compare on its own.
        assertEquals("https://player.example/player/pulse-js", src.buildUpon().clearQuery().build().toString())
        assertEquals("unit-7", src.getQueryParameter("playerId"))
        assertEquals("https://example.com/list?id=3", src.getQueryParameter("contentURL"))
        assertEquals("de", src.getQueryParameter("lang"))
        assertEquals("android", src.getQueryParameter("SDKPlatform"))
        // render gets no autoplay argument, and "0" is expected.
        assertEquals("0", src.getQueryParameter("isAutoPlay"))
        assertEquals(JSScripts.MESSAGE_LISTENER, page.lastScript)

        // Each control must leave its fixed API call as the last evaluated script. evaluate passes
        // its text through unchanged.
        for ((control, script) in listOf<Pair<() -> Unit, String>>(
            pulse::nextTrack to "TRINITY_PLAYER.api.nextTrack();",
            pulse::previousTrack to "TRINITY_PLAYER.api.previousTrack();",
            pulse::play to "TRINITY_PLAYER.api.play();",
            { pulse.pause("p1") } to "TRINITY_PLAYER.api.pause(\"p1\");",
            pulse::pauseAll to "TRINITY_PLAYER.api.pauseAll();",
            { pulse.evaluate("x();") } to "x();",
        )) {
            control()
            assertEquals(script, page.lastScript)
        }

        val toggle = mapOf("collapsed" to mapOf("expectedHeight" to "120px"))
        // The collapsed height in playerReady's toggleMode sets the container to 120 dp.
        page.post(TestPage.event("playerReady", "playerId" to "p1", "message" to mapOf("toggleMode" to toggle)))
        assertEquals(120, heightDp)
        page.post(browse("browse", "expanded" to mapOf("expectedHeight" to "400px")))
        assertEquals(400, heightDp)
        // On the switch back to list mode, the 400 dp height and the non-clickable state hold
        // until 500 ms of main-looper time pass. Then the height becomes 100 dp and clicks return.
        page.post(browse("list", "collapsed" to mapOf("expectedHeight" to "100px")))
        assertEquals(400, heightDp)
        assertFalse(host.second.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(100, heightDp)
        assertTrue(host.second.isClickable)
        assertEquals(listOf("message", "ready p1", "message", "browse true 400", "message", "browse false 100"), calls)

        pulse.play()
        // Opening a link returns true and sends pauseAll after the play.
        assertTrue(page.openLink("https://example.com/more"))
        assertEquals("TRINITY_PLAYER.api.pauseAll();", page.lastScript)

        pulse.invalidate()
        assertEquals("document.body.innerHTML='';", page.lastScript!!.trim())
        // After invalidate, a control adds no script, so the cleared-body script stays the last
        // one.
        pulse.nextTrack()
        assertEquals("document.body.innerHTML='';", page.lastScript!!.trim())
    }

    @Test
    fun `an invalid playlist URL is refused`() {
        // A relative playlist URL makes render throw InvalidURLException.
        val error = runCatching { pulse.render(host.first, host.second, "u", "list.json", null) }.exceptionOrNull()
        assertTrue(error is TrinityException.InvalidURLException)
    }

    @Test
    fun `browse mode falls back to 332 and 145 dp when the message gives no height`() {
        val page = rendered()
        page.post(browse("browse"))
        page.post(browse("list"))
        // With no heights given, 332 dp is expected for browse and 145 dp for list, and the list
        // height applies only after the delay.
        assertEquals(listOf("message", "browse true 332", "message", "browse false 145"), calls)
        assertEquals(332, heightDp)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(145, heightDp)
    }

    @Test
    fun `toDpAsInt reads whole pixels only`() {
        assertEquals(12, "12px".toDpAsInt())
        // A fractional pixel value gives null, not a rounded number.
        assertNull("12.5px".toDpAsInt())
    }

    @Test
    fun `height extensions give null on a missing or mistyped level`() {
        fun event(message: Any?) = PlayerEvent(emptyMap<String, Any>(), mapOf("message" to message), "a")
        assertNull(event(null).toggleModeSettingsCollapsedExpectedHeight)
        assertNull(event(mapOf("toggleMode" to mapOf("collapsed" to "x"))).toggleModeSettingsCollapsedExpectedHeight)
        // An Int expectedHeight gives null, since only a whole-pixel "px" string is read.
        assertNull(event(mapOf("collapsed" to mapOf("expectedHeight" to 12))).collapsedExpectedHeight)
        assertNull(event(mapOf("expanded" to emptyMap<String, Any>())).expandedExpectedHeight)
        assertEquals(9, event(mapOf("expanded" to mapOf("expectedHeight" to "9px"))).expandedExpectedHeight)
    }

    @Test
    fun `appendURLQueries keeps the existing query and encodes the values`() {
        val url = "https://p.example/js?v=1".appendURLQueries(mapOf("q" to "a b&c=d/é", "v" to "2"))
        // Values are UTF-8 percent-encoded, with a space as %20 rather than +. The existing v is
        // kept, and the new v is appended after it.
        assertEquals("https://p.example/js?v=1&q=a%20b%26c%3Dd%2F%C3%A9&v=2", url)
        assertEquals(listOf("1", "2"), Uri.parse(url).getQueryParameters("v"))
    }
}
