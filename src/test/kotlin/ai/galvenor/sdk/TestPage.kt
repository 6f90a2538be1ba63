package ai.galvenor.sdk

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.text.Html
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/**
 * Plays the web page's part under Robolectric, whose WebView runs no JavaScript: it waits for the
 * page to be loaded, signals its start and posts through the two bridges, as the page would.
 */
internal class TestPage(val playerView: TrinityPlayerView) {
    private val shadow get() = shadowOf(playerView.webView)

    val lastScript: String? get() = shadow.lastEvaluatedJavascript

    /** The script src of the loaded page, as the WebView reads it (HTML entities decoded). */
    val scriptSrc: String
        get() = Regex("src='([^']*)'").find(shadow.lastLoadDataWithBaseURL.data)!!.groupValues[1]
            .let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY).toString() }

    /** Waits until the page is loaded (app data is collected off the main thread), then starts it. */
    fun loadAndStart(): TestPage {
        val end = System.currentTimeMillis() + 20_000
        while (shadow.lastLoadDataWithBaseURL == null) {
            check(System.currentTimeMillis() < end) { "the page was never loaded" }
            idle()
            Thread.sleep(5)
        }
        shadow.webViewClient.onPageStarted(playerView.webView, shadow.lastLoadDataWithBaseURL.baseUrl, null)
        idle()
        return this
    }

    /** Posts through a bridge from a background thread, as the WebView does, then runs the main looper. */
    fun post(json: String) = bridge("trinityPostMessageListener", String::class.java, json)

    fun postSize(height: Float) = bridge("trinityResizeListener", Float::class.javaPrimitiveType!!, height)

    /** The page opens a link: the player's WebViewClient is asked whether to follow it. */
    fun openLink(url: String): Boolean {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadow.webViewClient.shouldOverrideUrlLoading(playerView.webView, request).also { idle() }
    }

    private fun bridge(name: String, type: Class<*>, argument: Any) {
        val target = shadow.getJavascriptInterface(name)
        thread { target.javaClass.getMethod("postMessage", type).invoke(target, argument) }.join()
        idle()
    }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** A message as the page's listener script forwards it. */
        fun event(action: String, vararg value: Pair<String, Any>): String = JSONObject(
            mapOf(
                "origin" to "https://trinitymedia.ai",
                "data" to mapOf("type" to "TRINITY_TTS", "value" to mapOf("action" to action) + value),
            ),
        ).toString()

        /** An Activity whose content is a root layout holding one player view. */
        fun host(): Pair<FrameLayout, TrinityPlayerView> {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val root = FrameLayout(activity)
            val playerView = TrinityPlayerView(activity, null)
            root.addView(playerView)
            activity.setContentView(root)
            return root to playerView
        }
    }
}
