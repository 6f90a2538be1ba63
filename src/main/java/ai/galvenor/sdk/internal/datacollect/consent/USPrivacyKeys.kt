/*
 * Holds the IAB-defined key under which the US Privacy string is stored.
 */
package ai.galvenor.sdk.internal.datacollect.consent

internal object USPrivacyKeys {
    const val US_PRIVACY_STRING: String = "IABUSPrivacy_String"
}
