/*
 * Holds the parameter names for reporting GDPR consent values; each name parallels a like-named
 * constant in TCFKeys.
 */
package ai.galvenor.sdk.internal.datacollect.consent

internal object TCFParams {
    const val GDPR: String = "GDPR"
    const val GDPR_CONSENT: String = "GDPRConsent"
    const val PURPOSE_CONSENTS: String = "gdprPurposeConsents"
    const val PURPOSE_LEGITIMATE_INTERESTS: String = "gdprPurposeLegitimateInterests"
    const val VENDOR_CONSENTS: String = "gdprVendorConsents"
    const val VENDOR_LEGITIMATE_INTERESTS: String = "gdprVendorLegitimateInterests"
}
