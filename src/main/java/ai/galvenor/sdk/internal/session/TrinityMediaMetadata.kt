/*
 * Holds track metadata read from an untyped map and picks which artwork to show. fromMap never
 * fails on wrong types: missing or non-String values become "", and artwork entries that are not
 * maps are dropped. When widths are equal, biggestArtwork keeps the first entry.
 */
package ai.galvenor.sdk.internal.session

data class TrinityMediaMetadata(
    val title: String,
    val artist: String,
    val album: String,
    val artwork: List<TrinityArtwork>,
) {
    companion object {
        fun fromMap(map: Map<*, *>): TrinityMediaMetadata {
            val title = map["title"] as? String ?: ""
            val artist = map["artist"] as? String ?: ""
            val album = map["album"] as? String ?: ""
            // If "artwork" is missing or is not a list, the result is empty. For example, a list
            // holding one map with src "a" and one string gives a single TrinityArtwork with empty
            // sizes and type.
            val artworkList =
                (map["artwork"] as? List<*>)?.mapNotNull { entry ->
                    val artworkMap = entry as? Map<*, *> ?: return@mapNotNull null
                    TrinityArtwork(
                        src = artworkMap["src"] as? String ?: "",
                        sizes = artworkMap["sizes"] as? String ?: "",
                        type = artworkMap["type"] as? String ?: "",
                    )
                } ?: emptyList()

            return TrinityMediaMetadata(title, artist, album, artworkList)
        }
    }

    /**
     * Ranks artwork by the width before "x", so "512x256" gives 512. An entry whose sizes does not
     * begin with an integer is skipped.
     */
    fun biggestArtwork(): TrinityArtwork? = artwork
        .mapNotNull { artwork -> artwork.sizes.split("x").first().toIntOrNull()?.let { width -> width to artwork } }
        .maxByOrNull { (width, _) -> width }?.second
}

/**
 * Fallback metadata with no artwork, so biggestArtwork returns null for it.
 */
val defaultMetadata =
    TrinityMediaMetadata(
        "GalveNor",
        "Powered by GalveNor",
        "",
        emptyList(),
    )
