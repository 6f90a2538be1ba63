package ai.galvenor.sdk.tts.fab

import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.internal.Constant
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
            (Constant.DEFAULT_FAB_WIDTH * rootView.context.resources.displayMetrics.density).toInt(), // width
            (Constant.DEFAULT_FAB_HEIGHT * rootView.context.resources.displayMetrics.density).toInt()  // height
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

/**
 * Extension function to check if a View is currently visible on screen.
 * Performs multiple visibility checks including:
 * - View's own visibility property
 * - View's visibility in the window
 *
 * @return Boolean indicating if view is visible on screen
 */
fun View.isViewOnScreen(): Boolean {
    // isShown is false if this view or any ancestor is not VISIBLE, or if the view is not attached
    // to a window.
    if (!this.isShown) {
        return false
    }

    // Check visibility using a Rect and device screen dimensions
    val actualPosition = Rect()
    // This returns false when the view is completely clipped. The rect is filled in window
    // coordinates.
    val isGlobalVisible = this.getGlobalVisibleRect(actualPosition)

    val screenWidth = this.resources.displayMetrics.widthPixels
    val screenHeight = this.resources.displayMetrics.heightPixels
    val screen = Rect(0, 0, screenWidth, screenHeight)

    // Any overlap with the screen bounds counts, even a single pixel, so a mostly scrolled-away
    // player still counts as on screen.
    return isGlobalVisible && Rect.intersects(actualPosition, screen)
}

/**
 * Extension function to check if a View is or is contained within a ScrollView.
 *
 * @param maxDepth Depth of parent levels after which the search gives up (default: 10)
 * @return Pair<Boolean, ScrollView?> - First value indicates if view is in ScrollView,
 *         second value is the ScrollView instance if found, null otherwise
 */
fun View.isInsideScrollView(maxDepth: Int = 10): Pair<Boolean, ScrollView?> {
    return try {
        var depth = 0

        // Check if current view is a ScrollView
        if (this is ScrollView) {
            return true to this
        }

        // Start checking parent views
        var currentView: View = this

        // Traverse up view hierarchy until finding ScrollView or exceeding max depth
        while (currentView !is ScrollView) {
            // The cast throws once the parent is null or is not a View at the top of the
            // hierarchy. The catch below turns that into false to null.
            currentView = currentView.parent as View
            if (currentView is ScrollView) {
                return true to currentView
            }
            // With maxDepth 10, the search gives up after checking the 11th ancestor.
            if (++depth > maxDepth) {
                return false to null
            }
        }

        false to null
    } catch (e: Exception) {
        false to null
    }
}
