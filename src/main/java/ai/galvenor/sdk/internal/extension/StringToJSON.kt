package ai.galvenor.sdk.internal.extension

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nested objects and arrays are converted recursively, so the result holds only maps, lists and
 * plain values.
 */
private fun JSONObject.toMap(): Map<String, Any?> {
    return keys().asSequence().associateWith { key ->
        when (val value = this[key]) {
            // Arrays are converted through an index-keyed object so nested values are mapped the same way.
            is JSONArray -> JSONObject((0 until value.length()).associate { index -> index.toString() to value[index] }).toMap().values.toList()
            is JSONObject -> value.toMap()
            // JSON null becomes Kotlin null rather than the JSONObject.NULL sentinel.
            JSONObject.NULL -> null
            else -> value
        }
    }
}

/**
 * The JSONObject constructor throws on malformed or non-object input.
 */
@Throws(RuntimeException::class)
fun String.asJSONStringToMap(): Map<String, Any?> {
    return JSONObject(this).toMap()
}
