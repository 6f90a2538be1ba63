/*
 * Holds one artwork entry as three strings: source, sizes and type.
 */
package ai.galvenor.sdk.internal.session

data class TrinityArtwork(
    val src: String,
    val sizes: String,
    val type: String
)
