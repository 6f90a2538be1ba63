package ai.galvenor.sdk.internal.datacollect

import ai.galvenor.sdk.TrinityParams
import ai.galvenor.sdk.internal.datacollect.consentstring.ConsentService

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Singleton object for collecting app-specific data such as app name, version,
 * advertising ID, and consent strings.
 *
 * Functions:
 * - [collect]: Suspend function to collect app data asynchronously on a background thread.
 * - [collectAppInfo]: Collects basic app information like name, version, and advertising ID.
 * - [collectConsentString]: Collects consent-related strings for privacy regulations.
 */
object AppDataCollector {

    /**
     * Suspend function to collect app data on a background thread.
     *
     * @param context Android application context.
     * @param userInput Initial values provided by the user.
     * @return A map of app data.
     */
    suspend fun collect(context: Context, userInput: Map<String, String>): Map<String, String> =
        withContext(Dispatchers.IO) {
            // With map plus, entries on the right win on duplicate keys. Consent values therefore
            // override any GDPR or USPrivacy entries carried over from the user input.
            collectAppInfo(context, userInput) + collectConsentString(context, userInput)
        }

    /**
     * Collects basic app information.
     *
     * @param context Android application context.
     * @param userInput Initial values provided by the user.
     * @return A map of app information.
     */
    private fun collectAppInfo(context: Context, userInput: Map<String, String>?): Map<String, String> {
        val appName = context.getAppName()
        val appPkgName = context.packageName
        val appVersionName = context.getAppVersion()
        val darkMode = context.isDarkMode()
        val androidAdsId = context.determineAdvertisingId()

        // The user map is copied, so the caller's map is never mutated. User values for
        // SDKPlatform, app name, bundle ID, version, SDK version and dark mode are overwritten
        // below.
        val updatedParams = userInput?.toMutableMap() ?: mutableMapOf()
        updatedParams["SDKPlatform"] = "android"
        updatedParams[TrinityParams.APP_NAME.raw] = appName
        updatedParams[TrinityParams.APP_BUNDLE_ID.raw] = appPkgName
        updatedParams[TrinityParams.APP_VERSION.raw] = appVersionName
        updatedParams[TrinityParams.SDK_VERSION.raw] = "1.0.0"
        updatedParams[TrinityParams.DARK_MODE_IS_ON.raw] = darkMode.toString()
        // IDFA is set only when an advertising ID was found. Otherwise any IDFA the user supplied
        // is kept.
        androidAdsId?.let {
            updatedParams[TrinityParams.IDFA.raw] = it
        }
        return updatedParams
    }

    /**
     * Collects consent-related strings.
     *
     * @param context Android application context.
     * @param userInput Initial values provided by the user.
     * @return A map of consent strings (GDPR, US Privacy).
     */
    private fun collectConsentString(context: Context, userInput: Map<String, String>): Map<String, String> {
        return ConsentService.collect(context, userInput)

    }
}
