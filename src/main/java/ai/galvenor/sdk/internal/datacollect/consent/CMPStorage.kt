package ai.galvenor.sdk.internal.datacollect.consent

/**
 * Represents a stored CMP preference value as a string for request-param
 * serialization. Strings are returned as-is (null when empty); numbers are
 * truncated to integers; booleans map to "1"/"0".
 */
internal fun Map<String, *>.storedString(key: String): String? = when (val stored = this[key]) {
    is String -> stored.ifEmpty { null }
    is Boolean -> if (stored) "1" else "0"
    is Number -> stored.toInt().toString()
    else -> null
}

/** Represents a stored CMP preference value as an int code, if it can be read as one. */
internal fun Map<String, *>.storedInt(key: String): Int? = when (val stored = this[key]) {
    is Number -> stored.toInt()
    is Boolean -> if (stored) 1 else 0
    is String -> stored.toIntOrNull()
    else -> null
}
