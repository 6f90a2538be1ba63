package ai.galvenor.sdk.example

import ai.galvenor.sdk.TestPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Runs the example host under Robolectric and prints what the page loaded and what the listener
 * received; the runner plays the page (page start, a playerReady message and a size).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val controller = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        val host = controller.get()
        val page = TestPage(host.playerView).loadAndStart()
        println("\npage loaded script: ${page.scriptSrc}")
        page.post(TestPage.event("playerReady", "playerId" to "player-1"))
        page.postSize(420f)
        host.received.forEach { println("listener received $it") }
        controller.destroy()
        assertEquals(3, host.received.size)
    }
}
