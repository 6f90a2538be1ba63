/*
 * Builds a host screen in code, creates the SDK object with the activity as its listener, renders
 * the player into that view tree and invalidates it in onDestroy. Each listener callback only
 * appends one line to received, which tests read.
 */
package ai.galvenor.sdk.example

import ai.galvenor.sdk.GalveNor
import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.tts.TrinityPlayerListener
import ai.galvenor.sdk.tts.TrinityStates
import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

/**
 * A host app's screen: an article in a ScrollView with the TTS player on top, and a FAB point for
 * the mini-player.
 */
class ExampleHostActivity : Activity(), TrinityPlayerListener {
    lateinit var root: FrameLayout
    lateinit var scrollView: ScrollView
    lateinit var playerView: TrinityPlayerView
    lateinit var galveNor: GalveNor
    /**
     * Entries arrive in callback order, and tests count and print them.
     */
    val received = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playerView = TrinityPlayerView(this, null)
        val article = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The player sits first at 200 px high, and a 3000 px blank view below it gives room to
        // scroll the player off screen.
        article.addView(playerView, LinearLayout.LayoutParams.MATCH_PARENT, 200)
        article.addView(View(this), LinearLayout.LayoutParams.MATCH_PARENT, 3000)
        scrollView = ScrollView(this).apply { addView(article) }
        root = FrameLayout(this).apply { addView(scrollView) }
        setContentView(root)

        // Passing this as the second argument registers the activity as the listener.
        galveNor = GalveNor.create(this, this)
        galveNor.render(
            rootView = root,
            playerView = playerView,
            unitId = "2900011111",
            fabViewTopLeftCoordinates = Point(16, 16),
            contentURL = "https://example.com/articles/first-light",
            settings = mapOf("language" to "en"),
        )
    }

    override fun onDestroy() {
        // Runs before super.onDestroy. The FAB test shows that invalidate returns a floating
        // player container to playerView.
        galveNor.invalidate()
        super.onDestroy()
    }

    override fun trinityOnPlayerReady(service: GalveNor, playerId: String) {
        received += "trinityOnPlayerReady: $playerId"
    }

    override fun trinityDidReceivePostMessage(service: GalveNor, message: Map<String, Any?>) {
        received += "trinityDidReceivePostMessage: $message"
    }

    override fun trinityOnDetectUpdateForContentHeight(service: GalveNor, height: Float, state: TrinityStates) {
        received += "trinityOnDetectUpdateForContentHeight: $height ($state)"
    }
}
