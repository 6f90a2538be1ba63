@file:JvmName("TrinityMediaMetadataKt")

package ai.galvenor.sdk.internal.session

/**
 * Has no artwork, so updateMetadata sets no artwork URI.
 */
val defaultMetadata =
    TrinityMediaMetadata(
        "GalveNor",
        "Powered by GalveNor",
        "",
        emptyList(),
    )
