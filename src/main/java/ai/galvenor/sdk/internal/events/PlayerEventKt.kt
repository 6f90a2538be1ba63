package ai.galvenor.sdk.internal.events

fun Map<String, *>.toPlayerEvent(): PlayerEvent? {
    return PlayerEvent.from(this)
}

/**
 * Removes every "px" and parses the rest, so "12px" gives 12, while "12.5px" gives null.
 */
fun String.toDpAsInt(): Int? {
    return replace("px", "").toIntOrNull()
}
