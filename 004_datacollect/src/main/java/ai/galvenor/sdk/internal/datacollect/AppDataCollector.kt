/*
 * Gathers app, SDK, device and advertising details, then consent data, into one string map built
 * on the caller's parameters. collect runs both steps on Dispatchers.IO, app info first so that
 * ConsentService receives the enlarged map.
 */
package ai.galvenor.sdk.internal.datacollect

import ai.galvenor.sdk.TrinityParams
import ai.galvenor.sdk.internal.datacollect.consentstring.ConsentService
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppDataCollector {

    suspend fun collect(context: Context, userInput: Map<String, String>): Map<String, String> =
        withContext(Dispatchers.IO) {
            collectConsentString(context, collectAppInfo(context, userInput))
        }

    // Adds app, SDK and device details on top of the caller's parameters.
    private fun collectAppInfo(context: Context, userInput: Map<String, String>?): Map<String, String> {
        val appName = getAppName(context)
        val appPkgName = context.packageName
        val appVersionName = getAppVersion(context)
        val darkMode = isDarkMode(context)
        val androidAdsId = determineAdvertisingId(context)

        // Works on a mutable copy, so the caller's map is untouched; a null input starts an empty
        // map, and any caller key that matches one put below is overwritten.
        return (userInput?.toMutableMap() ?: LinkedHashMap()).apply {
            put("SDKPlatform", "android")
            put(TrinityParams.APP_NAME.raw, appName)
            put(TrinityParams.APP_BUNDLE_ID.raw, appPkgName!!)
            put(TrinityParams.APP_VERSION.raw, appVersionName)
            put(TrinityParams.SDK_VERSION.raw, "1.0.17")
            put(TrinityParams.DARK_MODE_IS_ON.raw, darkMode.toString())
            // With no advertising id the IDFA key is left out rather than set empty.
            androidAdsId?.let { put(TrinityParams.IDFA.raw, it) }
        }
    }

    private fun collectConsentString(context: Context, userInput: Map<String, String>): Map<String, String> =
        ConsentService.collect(context, userInput)

}
