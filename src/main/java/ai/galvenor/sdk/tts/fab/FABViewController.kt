package ai.galvenor.sdk.tts.fab

import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.internal.events.PlayerEvent
import ai.galvenor.sdk.internal.extension.transferChildrenTo
import ai.galvenor.sdk.tts.TrinityStates
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.graphics.component1
import androidx.core.graphics.component2

internal open class FABViewController(
    private val rootView: ViewGroup,
    private val playerView: TrinityPlayerView,
    private val fabViewTopLeftCoordinates: Point,
) {
    private val fabView: FrameLayout = FrameLayout(rootView.context).apply {
        // 80x86 dp in pixels. At density 2.0 this is 160x172 px.
        layoutParams = ViewGroup.LayoutParams(
            (80 * rootView.context.resources.displayMetrics.density).toInt(), // width
            (86 * rootView.context.resources.displayMetrics.density).toInt()  // height
        )
        id = View.generateViewId()
    }
    private var scheduler: Scheduler? = null
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        checkPlayerVisibility()
    }
    private var scrollView: ScrollView? = null
    private var state: TrinityStates = TrinityStates.MAIN
    private var playbackStarted = false
    var listener : TrinityStateListener? = null

    init {
        fabView.visibility = View.GONE
        rootView.addView(fabView)
        val (insideScroll, view) = playerView.isInsideScrollView(10)
        if (insideScroll) {
            scrollView = view
            scrollView?.viewTreeObserver?.addOnScrollChangedListener(onScrollChangedListener)
        } else {
            // No enclosing scroll view: poll the player's visibility periodically instead
            scheduler = Scheduler()
            scheduler?.start {
                onScrollChangedListener.onScrollChanged()
            }
        }
    }

    /**
     * Stops the FAB controller and cleans up resources.
     * This function stops the scheduler, removes the scroll listener,
     * moves the player content back and resets the state to MAIN if the FAB is shown,
     * and removes the FAB view from the root view.
     */
    fun stop() {
        scheduler?.stop()
        scrollView?.viewTreeObserver?.removeOnScrollChangedListener(onScrollChangedListener)
        // The children are moved back only while they sit in the FAB. In MAIN the player already
        // holds them.
        if (state == TrinityStates.FAB) {
            fabView.transferChildrenTo(playerView, playerView.containerView)
            state = TrinityStates.MAIN
        }
        rootView.removeView(fabView)
    }

    fun getPlaybackStarted(): Boolean = playbackStarted

    fun onPlayerEvent(event: PlayerEvent) {
        when (event.action) {
            "playClicked", "contentStarted", "resumed" -> {
                // No shown action clears this flag.
                playbackStarted = true
                return
            }
        }
    }

    internal fun checkPlayerVisibility() {
        // The FAB appears only after playback has started. Before that it stays hidden even when
        // the player is off screen.
        val fabVisibility = playbackStarted && !playerView.isViewOnScreen()
        if (fabVisibility) showFab() else hideFab()
    }

    private fun positionFabInScreen() {
        val (x, y) = fabViewTopLeftCoordinates
        val visibleLocalRect = Rect()
        rootView.getLocalVisibleRect(visibleLocalRect)
        // The visible rect's offset keeps the FAB at a fixed spot on screen when the root is
        // scrolled.
        fabView.x = x.toFloat() + visibleLocalRect.left
        fabView.y = y.toFloat() + visibleLocalRect.top
    }

    private fun showFab() {
        // Scroll callbacks and polling fire repeatedly, so this guard moves the children and
        // notifies the listener only on a real change into FAB.
        if (state != TrinityStates.FAB) {
            state = TrinityStates.FAB
            positionFabInScreen()
            playerView.transferChildrenTo(fabView, playerView.containerView)
            fabView.visibility = View.VISIBLE
            rootView.bringChildToFront(fabView)
            listener?.onStateChanged(state)
        }
    }

    private fun hideFab() {
        // Same guard for the return to MAIN. Repeated calls while already in MAIN do nothing.
        if (state != TrinityStates.MAIN) {
            state = TrinityStates.MAIN
            fabView.transferChildrenTo(playerView, playerView.containerView)
            fabView.visibility = View.GONE
            listener?.onStateChanged(state)
        }
    }
}
