/*
 * Turns this WebView's vertical touch drags into nested scroll calls. A down event starts a
 * vertical nested scroll. Each move first offers its delta to the parent, then lets WebView scroll
 * itself, then reports how much the page used and how much was left over. Up or cancel ends the
 * nested scroll.
 */
package ai.galvenor.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView

/**
 * A WebView that takes part in nested scrolling: a vertical drag is offered to the nested-scrolling
 * parent first, and what the parent leaves goes to the page.
 */
internal class NestedScrollWebView(context: Context) : WebView(context) {
    private var lastY = 0
    private val consumed = IntArray(2)
    private val offsetInWindow = IntArray(2)

    init {
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // rawY is in screen coordinates, so the delta stays correct even if the parent moves this
        // view during the drag.
        val y = event.rawY.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                startNestedScroll(SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                // For example, a finger moving up from rawY 500 to 470 gives dy 30. If the parent
                // takes 10 of that and the page then scrolls 15, the parent is told 15 was
                // consumed and 5 was left over.
                var dy = lastY - y
                lastY = y
                if (dispatchNestedPreScroll(0, dy, consumed, offsetInWindow)) {
                    dy -= consumed[1]
                }
                val before = scrollY
                val handled = super.onTouchEvent(event)
                val scrolled = scrollY - before
                dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offsetInWindow)
                return handled
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopNestedScroll()
        }
        // Down, up, cancel and every other action still reach WebView's own handling.
        return super.onTouchEvent(event)
    }
}
