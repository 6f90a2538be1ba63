@file:JvmName("FABViewControllerKt")

package ai.galvenor.sdk.tts.fab

import android.graphics.Rect
import android.view.View
import android.widget.ScrollView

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
