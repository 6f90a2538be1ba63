package ai.galvenor.sdk.internal.datacollect

import android.content.Context

/**
 * Provides application information for ad targeting and SDK initialization.
 * Implementations should gather device and app data in the background.
 * Primary implementation is AppDataCollector.
 */
internal interface AppDataProvider {
    /**
     * Collects device and app data for ads
     * @return Map of collected data
     */
    suspend fun collect(context: Context, userInput: Map<String, String>): Map<String, String>
}
