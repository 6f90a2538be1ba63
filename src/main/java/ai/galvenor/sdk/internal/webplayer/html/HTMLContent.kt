/*
 * Builds the HTML page that loads the player. compose first makes a script URL from the unit ID, a
 * JSON config that points at the content URL, and any extra query parameters. It then places that
 * URL, HTML-escaped, as the src of a single script tag in a minimal page.
 */
package ai.galvenor.sdk.internal.webplayer.html

import ai.galvenor.sdk.internal.Constant

import android.net.Uri
import android.text.TextUtils
import org.json.JSONObject

internal object HTMLContent {

    /**
     * A null or empty params adds no extra query. A params key that repeats readContentType is
     * appended as a second entry rather than replacing the first.
     */
    fun compose(
        unitId: String,
        contentURLString: String,
        params: Map<String, String>? = null
    ): String {
        // For example, unitId "u1" gives the path player/trinity/u1/ with readContentType=URL,
        // then readContentConfig, then each params entry in map order.
        val jsScriptSrc = composeJSScriptSource(unitId, contentURLString, params)
        return composeHTMLWithJSScript(jsScriptSrc)
    }

    /**
     * Each query value stays percent-encoded, so the JSON config and the params reach the player
     * whole.
     */
    private fun composeJSScriptSource(
        unitId: String,
        contentURLString: String,
        params: Map<String, String>?
    ): String = JSONObject().apply {
        // JSONObject escapes quotes in the URL, so the config string stays valid JSON.
        put("dataType", "html")
        put("url", contentURLString)
    }.toString()
        .let { readContentConfig ->
            Uri.Builder()
                .scheme(Constant.URL_SCHEME)
                .authority(Constant.AUTHORITY)
                .path("player/trinity/${unitId}/")
                .appendQueryParameter("readContentType", "URL")
                .appendQueryParameter("readContentConfig", readContentConfig)
        }
        .also { uriBuilder ->
            params?.forEach { (key, value) ->
                uriBuilder.appendQueryParameter(key, value)
            }
        }
        .build()
        .toString()

    /**
     * The src holds '&' separators. htmlEncode keeps it from ending the single-quoted src
     * attribute early.
     */
    private fun composeHTMLWithJSScript(srcString: String): String =
        """
        <html>
          <head>
            <meta name="viewport" content="width=device-width, initial-scale=1.0">
            <style>
              body {
                margin: 0;
              }
            </style>
          </head>
          <body>
            <script type='text/javascript' src='${TextUtils.htmlEncode(srcString)}'></script>
          </body>
        </html>
        """
}
