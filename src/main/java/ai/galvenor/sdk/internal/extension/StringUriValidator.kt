/*
 * A string counts as a URL only when both Android checks accept it.
 */
package ai.galvenor.sdk.internal.extension

import android.util.Patterns
import android.webkit.URLUtil

fun String.isUrlValid(): Boolean {
    return Patterns.WEB_URL.matcher(this).matches() && URLUtil.isValidUrl(this)
}
