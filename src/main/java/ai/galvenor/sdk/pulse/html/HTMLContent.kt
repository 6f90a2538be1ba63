/*
 * Appends each map entry to a URL string as an encoded query parameter.
 */
package ai.galvenor.sdk.pulse.html

import android.net.Uri

internal fun String.appendURLQueries(params: Map<String, String>): String {
    val builder = Uri.parse(this).buildUpon()
    // Query entries already in the URL are kept, and a repeated key gets a second entry.
    params.forEach { (key, value) ->
        builder.appendQueryParameter(key, value)
    }
    return builder.build().toString()
}
