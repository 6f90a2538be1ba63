package ai.galvenor.sdk.tts.html

import ai.galvenor.sdk.internal.Constant

import android.net.Uri
import android.text.TextUtils
import org.json.JSONObject

/**
 * Builds a page whose only content is the player script tag, with no margins or scrolling.
 */
internal object HTMLContent {

    /**
     * Composes the inner HTML for the TTS WebView from a unit ID and content URL.
     *
     * @param unitId A unit ID necessary to choose which player to open
     * @param contentURLString A URL to a web page corresponding to the unitId
     * @param params Extra query parameters appended to the player script URL.
     */
    fun compose(unitId: String, contentURLString: String, params: Map<String, String?>? = null): String {
        val jsScriptSrc = composeJSScriptSource(unitId, contentURLString, params)
        return composeHTMLWithJSScript(jsScriptSrc)
    }

    /**
     * Constructs a URL string representing the JS script source to be used with this WebView.
     */
    private fun composeJSScriptSource(unitId: String, contentURLString: String, params: Map<String, String?>?): String {
        val url = JSONObject()
        url.put("dataType", "html")
        url.put("url", contentURLString)

        // The content description goes as one JSON query value, e.g.
        // {"dataType":"html","url":...}, which the builder percent-encodes.
        val readContentConfig = url.toString()
        val builder = Uri.Builder()
            .scheme(Constant.URL_SCHEME)
            .authority(Constant.AUTHORITY)
            .path("player/trinity/$unitId/")
            .appendQueryParameter("readContentType", "URL")
            .appendQueryParameter("readContentConfig", readContentConfig)
        // Caller parameters come after the fixed ones. appendQueryParameter adds rather than
        // replaces, so reusing a key such as readContentType sends both values.
        params?.forEach { (key, value) ->
            builder.appendQueryParameter(key, value)
        }
        return builder.build().toString()
    }

    /**
     * Composes the entire HTML string, including the JS script source, to be fed
     * into the WebView for the SDK to operate.
     */
    internal fun composeHTMLWithJSScript(srcString: String?): String {
        // htmlEncode escapes quotes, ampersands and angle brackets, so the URL cannot close the
        // single-quoted src attribute early.
        val srcAttribute = srcString?.let { TextUtils.htmlEncode(it) }
        return """
        <html>
          <head>
            <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
            <style>
              body {
                margin: 0;
                overflow: hidden;
              }
            </style>
          </head>
          <body>
            <script type='text/javascript' src='${srcAttribute}'></script>
          </body>
        </html>
        """
    }
}
