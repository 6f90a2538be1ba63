/*
 * Compile-time constants: BASE_URL joins the scheme and authority, and the FAB has a default width
 * and height.
 */
package ai.galvenor.sdk.internal

internal object Constant {
    const val URL_SCHEME = "https"
    const val AUTHORITY = "trinitymedia.ai"
    const val BASE_URL = "$URL_SCHEME://$AUTHORITY"

    const val DEFAULT_FAB_WIDTH = 80f
    const val DEFAULT_FAB_HEIGHT = 86f
}
