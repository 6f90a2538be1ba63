/*
 * Classifies a playlist index change as a step forward, a step back or neither.
 */
package ai.galvenor.sdk.internal.session

enum class MediaSessionPlayListNavigation {
    UNKNOWN,
    NEXT,
    BACK;

    companion object {
        fun detect(oldIndex: Int, newIndex: Int, maxIndex: Int): MediaSessionPlayListNavigation {
            val diff = (newIndex - oldIndex)
            return when {
                // maxIndex acts as the track count for wraparound. With 5, moving from 4 to 0
                // gives NEXT, from 0 to 4 gives BACK, and from 1 to 3 gives UNKNOWN.
                diff == 1 || diff == -(maxIndex - 1) -> NEXT
                diff == -1 || diff == (maxIndex - 1) -> BACK
                else -> UNKNOWN
            }
        }
    }
}
