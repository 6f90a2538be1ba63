/*
 * Renders a GalveNor player into a Robolectric activity and checks, through TestPage, the script
 * URL the page loads, the escaping of settings inside the src attribute, the refusal of bad URLs
 * and non-Activity contexts, the scripts the controls evaluate, and how page messages reach the
 * listener. The bridges are driven from a background thread, so the listener's thread check shows
 * that callbacks are moved to the main looper.
 */
package ai.galvenor.sdk

import ai.galvenor.sdk.tts.TrinityPlayerListener
import ai.galvenor.sdk.tts.TrinityStates
import android.content.ContextWrapper
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Records each callback with the thread it came on. */
internal class RecordingListener : TrinityPlayerListener {
    val calls = mutableListOf<String>()
    private fun record(call: String) {
        // A callback arriving off the main thread throws here, which fails the test from inside
        // the looper run.
        check(Looper.myLooper() == Looper.getMainLooper()) { "$call off the main thread" }
        calls += call
    }

    override fun trinityOnPlayerReady(service: GalveNor, playerId: String) = record("ready $playerId")
    override fun trinityDidReceivePostMessage(service: GalveNor, message: Map<String, Any?>) = record("message $message")
    override fun trinityOnDetectUpdateForContentHeight(service: GalveNor, height: Float, state: TrinityStates) =
        record("height $height $state")
}

@RunWith(RobolectricTestRunner::class)
class GalveNorTest {
    private val listener = RecordingListener()

    /**
     * The default setting holds &, = and + so the assertions can show that a value stays one query
     * parameter instead of splitting into several.
     */
    private fun rendered(settings: Map<String, String>? = mapOf("theme" to "dark&contrast=1+2")): Pair<GalveNor, TestPage> {
        val (root, playerView) = TestPage.host()
        val galveNor = GalveNor.create(playerView.context, listener)
        // Set before render, so the loaded URL is expected to carry isAutoPlay=1.
        galveNor.autoPlay = true
        // The content URL carries a query, a percent escape and a fragment, which must survive
        // inside the readContentConfig JSON value.
        galveNor.render(root, playerView, "unit-42", null, "https://example.com/a?b=1&c=%20#d", settings)
        return galveNor to TestPage(playerView).loadAndStart()
    }

    @Test
    fun `render loads the player script with the content, settings and app data, then observes the page`() {
        val (_, page) = rendered()
        val src = android.net.Uri.parse(page.scriptSrc)
        assertEquals("trinitymedia.ai", src.host)
        assertEquals("/player/trinity/unit-42/", src.path)
        assertEquals("URL", src.getQueryParameter("readContentType"))
        // Values keep their own separators and escapes.
        assertEquals("""{"dataType":"html","url":"https:\/\/example.com\/a?b=1&c=%20#d"}""", src.getQueryParameter("readContentConfig"))
        assertEquals("dark&contrast=1+2", src.getQueryParameter("theme"))
        assertEquals("1", src.getQueryParameter("isAutoPlay"))
        // These keys come from app data collection, not from the caller's settings.
        assertEquals("android", src.getQueryParameter("SDKPlatform"))
        assertEquals(RuntimeEnvironment.getApplication().packageName, src.getQueryParameter("SDKBundleId"))
        // Their values depend on the environment, so they are only checked as non-empty.
        for (key in listOf("SDKAppName", "SDKAppVersion", "SDKVersion", "darkModeIsOn")) {
            assertTrue(key, src.getQueryParameter(key)!!.isNotEmpty())
        }
        // After the page starts, the last evaluated script is expected to register a window
        // message listener.
        assertTrue(page.lastScript!!.contains("window.addEventListener('message'"))
    }

    @Test
    fun `a setting cannot break out of the script's src attribute`() {
        // Quotes, angle brackets and an ampersand are each able to close the attribute or open a
        // tag if they reach the HTML unescaped.
        val value = "a' onload='alert(1)&y=<b>\""
        val (_, page) = rendered(mapOf("x" to value))
        val html = org.robolectric.Shadows.shadowOf(page.playerView.webView).lastLoadDataWithBaseURL.data
        val tags = Regex("<[^>]*>").findAll(html.substringAfter("<body>")).map { it.value }.toList()
        // Past the script tag only the three closing tags may appear, so the value produced no tag
        // of its own.
        assertEquals(listOf("</script>", "</body>", "</html>"), tags.drop(1))
        // The src value holds no raw quote or angle bracket, only entities.
        assertTrue(tags[0], tags[0].matches(Regex("<script type='text/javascript' src='[^'\"<>]*'>")))
        // Decoding the entities gives back the exact value as a query parameter.
        assertEquals(value, android.net.Uri.parse(page.scriptSrc).getQueryParameter("x"))
    }

    @Test
    fun `invalid URL and non-Activity context are refused and posted to the page`() {
        val (root, playerView) = TestPage.host()
        val page = TestPage(playerView)
        val galveNor = GalveNor.create(playerView.context, listener)
        // render logs the failure and rethrows it, so runCatching gets the exception while the
        // page gets the log.
        val badUrl = runCatching { galveNor.render(root, playerView, "u", null, "not a url", null) }.exceptionOrNull()
        assertTrue(badUrl is TrinityException.InvalidURLException)
        assertTrue(page.lastScript!!.contains("InvalidURLException"))

        // Wrapping the application gives a context that is not an Activity, and the URL is valid,
        // so only the context check can fail.
        val app = ContextWrapper(RuntimeEnvironment.getApplication())
        val notActivity = runCatching {
            GalveNor.create(app, listener).render(root, playerView, "u", null, "https://example.com", null)
        }.exceptionOrNull()
        assertTrue(notActivity is TrinityException.IllegalArgumentException)
        assertTrue(page.lastScript!!.contains("IllegalArgumentException"))
    }

    @Test
    fun `controls run the player's scripts until invalidate empties the page`() {
        val (galveNor, page) = rendered()
        galveNor.play()
        assertEquals("TRINITY_PLAYER.api.play();", page.lastScript)
        // An id holding a single quote ends up inside a double-quoted JS string.
        galveNor.pause("p'1")
        assertEquals("TRINITY_PLAYER.api.pause(\"p'1\");", page.lastScript)
        // A null id produces a pause call with no argument.
        galveNor.pause(null)
        assertEquals("TRINITY_PLAYER.api.pause();", page.lastScript)
        galveNor.pauseAll()
        assertEquals("TRINITY_PLAYER.api.pauseAll();", page.lastScript)
        galveNor.evaluate("custom();")
        assertEquals("custom();", page.lastScript)
        galveNor.invalidate()
        assertEquals("document.body.innerHTML='';", page.lastScript!!.trim())
        // After invalidate the controls evaluate nothing, so the last script stays the emptying
        // one.
        galveNor.play()
        galveNor.evaluate("late();")
        assertEquals("document.body.innerHTML='';", page.lastScript!!.trim())
    }

    @Test
    fun `page messages reach the listener on the main thread, and a non-JSON one is logged to the page`() {
        val (_, page) = rendered()
        // A playerReady message yields the raw message callback first and then the ready callback,
        // as the asserted order shows.
        page.post(TestPage.event("playerReady", "playerId" to "p1"))
        // A size report arrives as a height callback with state MAIN.
        page.postSize(412f)
        assertEquals("ready p1", listener.calls[1])
        assertTrue(listener.calls[0].startsWith("message {origin=https://trinitymedia.ai, data={"))
        assertEquals("height 412.0 MAIN", listener.calls[2])

        // Text that is not JSON adds no callback and is logged to the page as a
        // JSONParserException.
        page.post("not json")
        assertEquals(3, listener.calls.size)
        assertTrue(page.lastScript!!.contains("JSONParserException-could not parse message from JS"))
    }
}
