package ai.galvenor.sdk.internal

import android.content.Context
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens a link from the player page outside the player.
 */
internal interface OpenInAppWebViewAction {
    fun openInAppWebView(url: String, context: Context)
}

/**
 * Opens the URL in an in-app browser tab.
 */
internal class DefaultOpenInAppWebViewAction : OpenInAppWebViewAction {
    override fun openInAppWebView(url: String, context: Context) {
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
    }
}
