@file:JvmName("TrinityPlaybackServiceKt")

package ai.galvenor.sdk

/**
 * With maxIndex 3, nextIndex 3 gives 0, and nextIndex -1 from index 0 gives 2.
 */
internal fun indexAfterSeekTo(currentIndex: Int, nextIndex: Int, maxIndex: Int): Int {
    // wrap the index around the ends of the playlist
    val index = when {
        nextIndex < 0 && currentIndex == maxIndex - 1 -> 0
        nextIndex < 0 && currentIndex == 0 -> maxIndex - 1
        nextIndex >= maxIndex -> {
            0
        }

        else -> nextIndex
    }
    return index
}
