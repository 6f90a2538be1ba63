package ai.galvenor.sdk.internal.datacollect.consent

import ai.galvenor.sdk.TrinityParams

/**
 * Collects IAB TCF consent values stored by the CMP.
 */
internal fun collectTCFConsent(storage: Map<String, *>): Map<String, String> {
    val params = mutableMapOf<String, String>()
    fun put(param: String, key: String) {
        // Missing or empty keys add nothing; a stored int or boolean is sent as digits, e.g. true
        // becomes "1".
        storage.storedString(key)?.let { params[param] = it }
    }

    put(TrinityParams.GDPR.raw, "IABTCF_gdprApplies")
    put(TrinityParams.GDPR_CONSENT.raw, "IABTCF_TCString")
    put("gdprPurposeConsents", "IABTCF_PurposeConsents")
    put("gdprPurposeLegitimateInterests", "IABTCF_PurposeLegitimateInterests")
    put("gdprVendorConsents", "IABTCF_VendorConsents")
    put("gdprVendorLegitimateInterests", "IABTCF_VendorLegitimateInterests")

    return params
}
