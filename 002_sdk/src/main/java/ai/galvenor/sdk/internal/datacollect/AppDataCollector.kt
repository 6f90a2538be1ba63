package ai.galvenor.sdk.internal.datacollect

import ai.galvenor.sdk.internal.datacollect.consent.ConsentService

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object AppDataCollector {
    // Reads app info, the advertising ID and stored consent, so it runs off the main thread
    suspend fun collect(context: Context, userInput: Map<String, String>): Map<String, String> =
        withContext(Dispatchers.IO) {
            val appInfoMap = context.collectAppInfo(userInput)
            val consentStringsMap = ConsentService.collect(context, userInput)
            // Consent values win on key clashes, so a blank user value for a consent key is
            // replaced when one is stored.
            appInfoMap + consentStringsMap
        }
}
