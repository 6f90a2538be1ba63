/*
 * Checks how a rendered player treats links its page opens: a mailto link starts an ACTION_SENDTO
 * intent, any other link an ACTION_VIEW custom tab, and when no activity can take the intent an
 * IllegalStateException naming the action is evaluated on the page.
 */
package ai.galvenor.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkTest {
    /**
     * JUnit makes a new instance for each test, so each test renders into a fresh activity.
     */
    private val host = TestPage.host()
    private val activity = host.second.context as Activity
    private val page = GalveNor.create(activity, null).run {
        render(host.first, host.second, "u", null, "https://example.com", null)
        TestPage(host.second).loadAndStart()
    }

    @Test
    fun `a mailto link goes to a mail app and any other link to an in-app browser tab`() {
        // shouldOverrideUrlLoading returns true, so the WebView does not load the link itself.
        assertTrue(page.openLink("mailto:news@example.com"))
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:news@example.com"), mail.data)

        assertTrue(page.openLink("https://example.com/more"))
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals(Uri.parse("https://example.com/more"), tab.data)
        // EXTRA_SESSION is what marks the intent as a Custom Tabs launch.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun `a link that no app can open is logged to the page`() {
        // With activity checking on, Robolectric fails a start whose intent no activity resolves.
        shadowOf(activity.application).checkActivities(true)
        // The link is still reported as handled even though opening it failed.
        assertTrue(page.openLink("mailto:news@example.com"))
        assertTrue(page.lastScript!!.contains("IllegalStateException-Fail to open the URL-android.intent.action.SENDTO"))
        assertTrue(page.openLink("https://example.com/more"))
        assertTrue(page.lastScript!!.contains("IllegalStateException-Fail to open the URL-android.intent.action.VIEW"))
    }
}
