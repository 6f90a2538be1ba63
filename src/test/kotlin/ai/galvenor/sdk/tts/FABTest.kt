/*
 * Tests the floating mini-player. Once playback has started, scrolling the example host's player
 * off screen moves its container into a FAB frame on the root view, and scrolling back returns it.
 * Each move sends a FAB-show or FAB-hide script to the page. Each test instance sets up the host
 * activity and loads and starts its page. The on-screen check and the depth-limited search for an
 * enclosing ScrollView are tested on their own.
 */
package ai.galvenor.sdk.tts

import ai.galvenor.sdk.TestPage
import ai.galvenor.sdk.example.ExampleHostActivity
import ai.galvenor.sdk.tts.fab.isInsideScrollView
import ai.galvenor.sdk.tts.fab.isViewOnScreen
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FABTest {
    private val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
    private val page = TestPage(host.playerView).loadAndStart()
    /**
     * Its parent is playerView when the player is inline, and the FAB frame when it floats.
     */
    private val container get() = host.playerView.containerView

    private fun scrollTo(y: Int) {
        host.scrollView.scrollTo(0, y)
        TestPage.idle()
        // Robolectric draws no frame, so the scroll is announced as a drawn frame would announce it.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
            .apply { isAccessible = true }.invoke(host.scrollView.viewTreeObserver)
    }

    @Test
    fun `after playback starts, scrolling the player away moves it into the FAB and back`() {
        page.post(TestPage.event("playClicked"))
        // At 2500 px, the 200 px player at the article's top is far above the visible area.
        scrollTo(2500)
        val fab = container.parent as FrameLayout
        assertNotSame(host.playerView, fab)
        assertSame(host.root, fab.parent)
        assertEquals(View.VISIBLE, fab.visibility)
        val density = host.resources.displayMetrics.density
        // The FAB is 80 by 86 dp scaled by density, placed at x 16 from the Point passed to
        // render.
        assertEquals((80 * density).toInt(), fab.layoutParams.width)
        assertEquals((86 * density).toInt(), fab.layoutParams.height)
        assertEquals(16f, fab.x)
        assertTrue(page.lastScript!!.contains("FAB-show"))

        scrollTo(0)
        assertSame(host.playerView, container.parent)
        assertEquals(View.GONE, fab.visibility)
        assertTrue(page.lastScript!!.contains("FAB-hide"))

        scrollTo(2500)
        // invalidate while floating returns the container to playerView and detaches the FAB frame
        // from root.
        host.galveNor.invalidate()
        assertSame(host.playerView, container.parent)
        assertEquals(null, fab.parent)
    }

    @Test
    fun `nothing moves before playback has started`() {
        // playerReady alone does not count as a start of playback, so nothing moves and no
        // FAB-show is sent.
        page.post(TestPage.event("playerReady", "playerId" to "p"))
        scrollTo(2500)
        assertSame(host.playerView, container.parent)
        assertFalse(page.lastScript!!.contains("FAB-show"))
    }

    @Test
    fun `isViewOnScreen is false for a view scrolled out`() {
        assertTrue(host.playerView.isViewOnScreen())
        scrollTo(2500)
        assertFalse(host.playerView.isViewOnScreen())
    }

    @Test
    fun `isInsideScrollView gives up past its depth`() {
        val scrollView = ScrollView(host)
        var parent: ViewGroup = FrameLayout(host).also { scrollView.addView(it) }
        repeat(10) { parent = FrameLayout(host).also(parent::addView) }
        val view = View(host).also(parent::addView)
        // The view has eleven FrameLayouts above it and the ScrollView as its twelfth ancestor. A
        // depth of 10 gives false and null, and a depth of 11 gives true and the ScrollView.
        assertEquals(false to null, view.isInsideScrollView(10))
        assertEquals(true to scrollView, view.isInsideScrollView(11))
    }
}
