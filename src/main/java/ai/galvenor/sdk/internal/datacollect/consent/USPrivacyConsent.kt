/*
 * Turns a stored US Privacy string into a one-entry parameter map.
 */
package ai.galvenor.sdk.internal.datacollect.consent

internal fun collectUSPrivacyConsent(stored: Map<String, Any?>): Map<String, String> {
    // When no string is stored under the key, the result is an empty map.
    val value = stored.storedString(USPrivacyKeys.US_PRIVACY_STRING) ?: return emptyMap()
    return mapOf(USPrivacyParams.US_PRIVACY to value)
}
