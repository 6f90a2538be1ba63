/*
 * Holds the IAB Transparency and Consent Framework key names under which stored consent values are
 * looked up.
 */
package ai.galvenor.sdk.internal.datacollect.consent

internal object TCFKeys {
    /**
     * Each value is a key name fixed by the IAB standard, so its spelling must stay exact.
     */
    const val GDPR_APPLIES: String = "IABTCF_gdprApplies"
    const val TC_STRING: String = "IABTCF_TCString"
    const val PURPOSE_CONSENTS: String = "IABTCF_PurposeConsents"
    const val PURPOSE_LEGITIMATE_INTERESTS: String = "IABTCF_PurposeLegitimateInterests"
    const val VENDOR_CONSENTS: String = "IABTCF_VendorConsents"
    const val VENDOR_LEGITIMATE_INTERESTS: String = "IABTCF_VendorLegitimateInterests"
}
