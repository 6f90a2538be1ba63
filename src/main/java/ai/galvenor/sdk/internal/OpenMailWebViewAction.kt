package ai.galvenor.sdk.internal

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Hands a mailto link from the player page to a mail app.
 */
internal interface OpenMailWebViewAction {
    fun openMail(url: String, context: Context)

    companion object {
        fun canHandleMailto(url: String): Boolean = url.startsWith("mailto:", ignoreCase = true)
    }
}

internal class DefaultOpenMailWebViewAction : OpenMailWebViewAction {
    override fun openMail(url: String, context: Context) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
    }
}
