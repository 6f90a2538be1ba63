package ai.galvenor.sdk.tts.fab

import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.internal.extension.transferChildrenTo
import ai.galvenor.sdk.tts.TrinityStates

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ScrollView

/**
 * Controller class responsible for managing the Floating Action Button (FAB) view for the Trinity TTS player.
 *
 * This class handles the visibility and state management of the FAB based on whether the player
 * is visible on screen. It uses a ScrollView-based approach for scrolling monitoring when the player
 * is inside a ScrollView, and falls back to a scheduler-based approach otherwise.
 *
 * @param rootView The ViewGroup that will contain the FAB view
 * @param playerView The TrinityPlayerView associated with this controller
 * @param fabViewTopLeftCoordinates The position of the FAB view relative to the visible area of the root view
 */
open class FABViewController(
    private val rootView: ViewGroup,
    private val playerView: TrinityPlayerView,
    private val fabViewTopLeftCoordinates: Point
) {
    // The frame layout that serves as the container for the FAB
    private var fabView: FrameLayout

    // Optional scheduler used when ScrollView is not found (fallback mechanism)
    private var scheduler: Scheduler? = null

    // Current state of the TTS view (MAIN or FAB)
    private var state: TrinityStates

    // Optional listener to be notified of state changes
    var listener: TrinityStateListener? = null

    // ScrollView that contains the player view, if found
    private var scrollView: ScrollView? = null

    // Listener for scroll events in the ScrollView
    private val onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener =
        ViewTreeObserver.OnScrollChangedListener {
            // This runs on every scroll or scheduler tick. The state guards in showFab and hideFab
            // make repeated calls with an unchanged visibility do nothing.
            checkPlayerVisibility()
        }

    /**
     * Initializes the FAB controller
     * - Creates and configures the FAB view
     * - Sets up appropriate scroll monitoring based on view hierarchy
     * - Starts with FAB hidden until visibility is determined
     */
    init {
        // Initialize state to MAIN (player is visible)
        state = TrinityStates.MAIN

        // Create a simple FrameLayout to serve as our FAB
        fabView = FrameLayout(rootView.context)
        // The size is 80 x 86 dp converted to pixels and truncated. For example, at density 2.0 it
        // is 160 x 172 px, and at 2.75 it is 220 x 236 px.
        fabView.layoutParams = ViewGroup.LayoutParams(
            (80 * rootView.context.resources.displayMetrics.density).toInt(), // Width in pixels
            (86 * rootView.context.resources.displayMetrics.density).toInt()  // Height in pixels
        )
        fabView.id = View.generateViewId() // Generate unique ID for the view

        // Start with FAB hidden
        fabView.visibility = View.GONE

        // Add the FAB to the root view
        rootView.addView(fabView)

        // Check if player is inside a ScrollView to determine scroll monitoring strategy
        val (isInside, scrollView) = playerView.isInsideScrollView(maxDepth = 10)
        // The search checks the player and up to 11 ancestors. When a ScrollView is found, scroll
        // events drive the visibility checks. Otherwise the player is polled on the main thread
        // every 50 ms after an initial 300 ms delay.
        if (isInside) {
            // If inside ScrollView, use scroll event monitoring
            this.scrollView = scrollView
            // Register for scroll change events
            this.scrollView?.viewTreeObserver?.addOnScrollChangedListener(onScrollChangedListener)
        } else {
            // Use scheduler-based checks as fallback
            scheduler = Scheduler()
            // Both paths call the same listener, so visibility logic lives only in
            // checkPlayerVisibility.
            scheduler?.start {
                onScrollChangedListener.onScrollChanged()
            }
        }
    }

    /**
     * Stops all monitoring activities
     * should be called when the controller is no longer needed
     */
    fun stop() {
        // Stop scheduler if in use
        scheduler?.stop()
        // Remove scroll listener if registered
        scrollView?.viewTreeObserver?.removeOnScrollChangedListener(onScrollChangedListener)
    }

    /**
     * Core method that determines whether to show or hide the FAB
     * based on player visibility on screen.
     *
     * This method is called:
     * - When scroll events occur (if in ScrollView)
     * - Periodically via scheduler (if not in ScrollView)
     */
    private fun checkPlayerVisibility() {
        // Check if player is visible on screen using extension function
        if (playerView.isViewOnScreen()) {
            // Player is visible, show main player view and hide FAB
            hideFab()
        } else {
            // Player is not visible, show FAB and move player ui to it
            showFab()
        }
    }

    /**
     * Shows the FAB and transfers player UI to it
     * only performs action if currently not in FAB state to avoid redundant operations
     */
    private fun showFab() {
        // Only take action if not already showing FAB
        if (state != TrinityStates.FAB) {
            // Update state
            state = TrinityStates.FAB

            // Position FAB in the correct location on screen
            positionFabInScreen()

            // Move player UI from main view to FAB
            playerView.transferChildrenTo(fabView, playerView.containerView)

            // Make FAB visible
            fabView.visibility = View.VISIBLE

            // Bring FAB to front to ensure it's on top of other views
            rootView.bringChildToFront(fabView)

            // Notify listener of state change
            listener?.onStateChanged(state)
        }
    }

    /**
     * Hides the FAB and returns UI to main player view
     * only performs the action if currently in FAB state
     */
    private fun hideFab() {
        // Only take action if currently showing FAB
        if (state != TrinityStates.MAIN) {
            // Update state
            state = TrinityStates.MAIN

            // Move player UI from FAB back to main player view
            fabView.transferChildrenTo(playerView, playerView.containerView)

            // Hide FAB
            fabView.visibility = View.GONE

            // Notify listener of state change
            listener?.onStateChanged(state)
        }
    }

    /**
     * Positions the FAB on screen based on the given coordinates
     * offset by the visible rectangle of the root view
     */
    private fun positionFabInScreen() {
        // Get the top-left coordinates for FAB positioning
        val topLeft = fabViewTopLeftCoordinates

        // Calculate visible area of root view
        val globalVisibilityRect = Rect()
        // The visible rect is in rootView's own coordinates. Its left and top become non-zero when
        // rootView is scrolled or clipped, so the FAB keeps the same place inside the visible
        // area. For example, coordinates (16, 100) with a visible top of 400 give x = 16 and y =
        // 500.
        rootView.getLocalVisibleRect(globalVisibilityRect)

        // Adjust FAB position based on visible area offset
        fabView.x = topLeft.x.toFloat() + globalVisibilityRect.left
        fabView.y = topLeft.y.toFloat() + globalVisibilityRect.top
    }
}
