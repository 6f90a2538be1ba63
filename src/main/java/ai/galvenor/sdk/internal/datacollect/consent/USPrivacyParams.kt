/*
 * Holds the parameter name under which collectUSPrivacyConsent reports the US Privacy string.
 */
package ai.galvenor.sdk.internal.datacollect.consent

internal object USPrivacyParams {
    const val US_PRIVACY: String = "USPrivacy"
}
