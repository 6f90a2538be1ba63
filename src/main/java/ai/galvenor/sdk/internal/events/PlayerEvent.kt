/*
 * Turns a nested event map into a PlayerEvent. It reads the "data" map, then the "value" map
 * inside it, then the "action" string inside that. If any of these levels is missing or has the
 * wrong type, the result is null instead of a partial event.
 */
package ai.galvenor.sdk.internal.events

data class PlayerEvent(
        val data: Map<*, *>,
        val value: Map<*, *>,
        val action: String,
    ) {

    /**
     * Both accessors read from value, not data, and give null when the key is absent or holds
     * another type.
     */
    val playerId: String? get() {
        return value["playerId"] as? String
    }

    val message: Map<*, *>? get() {
        return value["message"] as? Map<*, *>
    }

    companion object {
        const val PLAYER_READY_EVENT = "playerReady"
        const val BROWSE_MODE_TOGGLE_VIEW = "browseModeToggleView"
        const val RESUMED = "resumed"
        const val PLAYER_CLICKED = "playClicked"
        const val CONTENT_STARTED = "contentStarted"
        const val PAUSED_CLICKED = "pauseClicked"
        const val UPDATE_MEDIA_METADATA = "updateMediaMetadata"
        const val COMPLETE_SINGLE_TRACK = "onComplete"
        const val COMPLETE_PLAYLIST = "playedAllTracks"

        fun from(dictionary: Map<String, *>): PlayerEvent? {
            // Considering a malformed event, try to obtain the main objects, if not possible, consider the event as null.
            val data = dictionary["data"] as? Map<*, *> ?: return null

            val value = data["value"] as? Map<*, *> ?: return null

            val action = value["action"] as? String ?: return null

            // Otherwise, return an event.
            return PlayerEvent(
                data = data,
                value = value,
                action = action
            )
        }
    }
}

fun Map<String, *>.toPlayerEvent(): PlayerEvent? {
    return PlayerEvent.from(this)
}

/**
 * Every "px" is removed before parsing, so "12px" gives 12, while "12.5px" or "px" gives null.
 */
fun String.toDpAsInt(): Int? {
    return replace("px", "").toIntOrNull()
}
