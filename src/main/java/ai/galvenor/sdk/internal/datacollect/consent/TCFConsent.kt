/*
 * Maps the CMP's stored IAB TCF values onto request params, skipping keys that are absent, empty
 * or of an unsupported type.
 */
package ai.galvenor.sdk.internal.datacollect.consent

import ai.galvenor.sdk.TrinityParams

/**
 * Collects IAB TCF consent values stored by the CMP.
 */
internal fun collectTCFConsent(storage: Map<String, *>): Map<String, String> {
    val params = mutableMapOf<String, String>()
    // storedString turns a Boolean into "1" or "0" and a Number into an integer string, so a
    // stored Int 1 for GDPR applies becomes "1".
    fun put(param: String, key: String) {
        storage.storedString(key)?.let { params[param] = it }
    }

    put(TrinityParams.GDPR.raw, TCFKeys.GDPR_APPLIES)
    put(TrinityParams.GDPR_CONSENT.raw, TCFKeys.TC_STRING)
    put(TCFParams.PURPOSE_CONSENTS, TCFKeys.PURPOSE_CONSENTS)
    put(TCFParams.PURPOSE_LEGITIMATE_INTERESTS, TCFKeys.PURPOSE_LEGITIMATE_INTERESTS)
    put(TCFParams.VENDOR_CONSENTS, TCFKeys.VENDOR_CONSENTS)
    put(TCFParams.VENDOR_LEGITIMATE_INTERESTS, TCFKeys.VENDOR_LEGITIMATE_INTERESTS)

    return params
}
