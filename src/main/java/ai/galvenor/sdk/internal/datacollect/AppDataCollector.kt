package ai.galvenor.sdk.internal.datacollect

import ai.galvenor.sdk.internal.datacollect.consent.ConsentService

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gathers application information and device data for analytics and advertising.
 * 
 * Handles collection of:
 * - App details (name, version, package ID)
 * - Device capabilities (dark mode, advertising ID)
 * - Consent and privacy preferences
 */
internal object AppDataCollector: AppDataProvider {
    /**
     * Collects essential data for ad targeting and SDK analytics.
     * 
     * @param context Application context
     * @param userInput Custom parameters from the SDK
     * @return Comprehensive device and app information
     */

    override suspend fun collect(context: Context, userInput: Map<String, String>): Map<String, String> =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher because the package manager and advertising ID lookups
            // block.
            val collected = context.collectAppInfo(userInput)
            val consentStrings = ConsentService.collect(context, userInput)
            // On a key clash, consent entries override app info because the right-hand map wins in
            // Map.plus.
            collected + consentStrings
        }
}
