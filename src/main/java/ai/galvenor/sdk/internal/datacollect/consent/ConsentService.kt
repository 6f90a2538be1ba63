package ai.galvenor.sdk.internal.datacollect.consent

import ai.galvenor.sdk.TrinityParams

import android.content.Context

import androidx.preference.PreferenceManager

/**
 * Collects consent/privacy request params (IAB TCF, GPP, US Privacy) from a CMP's
 * storage.
 */
internal object ConsentService {

    @Suppress("DEPRECATION")
    fun collect(context: Context, userInput: Map<String, String> = emptyMap()): Map<String, String> {
        // Only the default preferences file is read, where CMPs keep IAB keys.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // SharedPreferences may hold Int, Long, Float, Boolean
        val storage: Map<String, *> = prefs.all

        // A source with nothing stored adds no keys rather than empty values.
        val params = collectTCFConsent(storage) +
            collectGPPConsent(storage) +
            collectUSPrivacyConsent(storage)

        return params.toMutableMap().apply {
            for (param in OVERRIDABLE_PARAMS) {
                // A missing or blank user value leaves the stored value, or no entry if none is
                // stored.
                userInput[param]?.takeIf { it.isNotBlank() }?.let { this[param] = it }
            }
        }
    }

    /** Non-blank user-supplied values for these params replace the stored ones. */
    private val OVERRIDABLE_PARAMS = listOf(
        TrinityParams.GDPR.raw,
        TrinityParams.GDPR_CONSENT.raw,
        TrinityParams.GPP.raw,
        TrinityParams.GPP_SID.raw,
        TrinityParams.GPP_SECTION.raw,
        TrinityParams.US_PRIVACY.raw,
    )
}
