package ai.galvenor.sdk.internal.datacollect.consentstring

import ai.galvenor.sdk.TrinityParams

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

object ConsentService {

    /**
     * Collects consent-related data, including GDPR and US Privacy information.
     *
     * @param context The Android context.
     * @param userInput Values provided by the user, which take precedence over collected ones.
     * @return A map containing privacy rights protection parameters.
     */
    fun collect(context: Context, userInput: Map<String, String> = emptyMap()): Map<String, String> {
        // Start with any data provided by the user
        var dataGDPR = DataGDPR(
            subjectToGDPR = userInput[TrinityParams.GDPR.raw],
            consentString = userInput[TrinityParams.GDPR_CONSENT.raw]
        )
        // A user-supplied value takes precedence. Only a missing key triggers collection, so an
        // empty string is kept as given.
        var usPrivacy = userInput[TrinityParams.US_PRIVACY.raw]

        // Access SharedPreferences using AndroidX Preference library
        val mPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // Create a consent collector using the SharedPreferences instance
        val consentCollector = mPreferences.asConsentCollector()

        // Collect US Privacy consent if not already provided
        if (usPrivacy == null) {
            usPrivacy = consentCollector.collectUSPrivacyConsent()
        }

        // Collect GDPR consent if incomplete
        if (dataGDPR.isNotFullFill()) {
            val autoCollectedGDPR = consentCollector.collectDataGDPR()
            dataGDPR = dataGDPR.fullFillWith(dataGDPR = autoCollectedGDPR)
        }

        // Return the combined privacy rights protection parameters
        return PrivacyRightsProtectionParams(
            dataGDPR = dataGDPR,
            dataUSPrivacy = usPrivacy
        ).toMapNoneNull()
    }
}
