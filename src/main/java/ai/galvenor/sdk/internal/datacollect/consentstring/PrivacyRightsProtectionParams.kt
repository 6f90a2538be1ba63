/*
 * Combines the GDPR data and the US privacy string, then flattens them into a map keyed by raw
 * parameter names.
 */
package ai.galvenor.sdk.internal.datacollect.consentstring

import ai.galvenor.sdk.TrinityParams

data class PrivacyRightsProtectionParams(
    val dataGDPR: DataGDPR,
    val dataUSPrivacy: String?
) {
    fun toMapNoneNull(): Map<String, String> {
        val raw = mapOf(
            TrinityParams.GDPR to dataGDPR.subjectToGDPR,
            TrinityParams.GDPR_CONSENT to dataGDPR.consentString,
            TrinityParams.US_PRIVACY to dataUSPrivacy,
        )
        // Null values are skipped, so a missing value leaves its key out of the map. For example,
        // if only US_PRIVACY is set, the map has one entry.
        return buildMap<String, String> {
            raw.forEach { (key, value) ->
                if (value != null) {
                    put(key.raw, value)
                }
            }
        }
    }
}
