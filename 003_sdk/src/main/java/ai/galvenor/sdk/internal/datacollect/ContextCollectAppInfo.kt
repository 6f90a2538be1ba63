package ai.galvenor.sdk.internal.datacollect

import ai.galvenor.sdk.TrinityParams

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Get app version from package info, handling API version differences
 */
fun Context.getAppVersion(): String {
    @Suppress("DEPRECATION")
    return try {
        // Any lookup failure, such as an unknown package, yields "1.0".
        packageManager.getPackageInfoCompat(packageName).versionName
    } catch (_: Exception) {
        "1.0" // Default value if we can't get the version
    }
}

/**
 * PackageManager extension to get package info compatible with all API levels
 */
@Suppress("DEPRECATION")
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
    // API 33 and later take a PackageInfoFlags object. Older levels only have the int overload.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags)
    }
}

/**
 * Get the application name safely
 */
fun Context.getAppName(): String {
    return try {
        val applicationInfo: ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(0L)
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        }
        // A failed lookup or a label that is not a String instance both end in "(unknown)".
        packageManager.getApplicationLabel(applicationInfo) as String
    } catch (_: Exception) {
        "(unknown)"
    }
}

/**
 * Check if the device is in dark mode
 */
fun Context.isDarkMode(): Boolean {
    // Only the night bits of uiMode are compared. Missing resources or configuration give false.
    return (resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) == Configuration.UI_MODE_NIGHT_YES
}

/**
 * Get the advertising ID of the device (IDFA/GAID) if available
 * @return The advertising ID or null if not available
 */
fun Context.determineAdvertisingId(): String? {
    return try {
        // Get the advertising ID from the Google Play Services SDK
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
        adInfo?.id
    } catch (_: Exception) {
        // If we can't get the advertising ID for any reason, return null
        null
    }
}

/**
 * Collect essential data for ad reporting and SDK initialization.
 */
internal fun Context.collectAppInfo(userInput: Map<String, String>?): Map<String, String> {
    val context = this
    val appName = context.getAppName()
    val appPkgName = context.packageName
    val appVersionName = context.getAppVersion()
    val darkModeOn = context.isDarkMode()

    val androidAdsId = context.determineAdvertisingId()

    // A copy is used so the caller's map is never modified. Null input starts from an empty map.
    val updatedParams = userInput?.toMutableMap() ?: mutableMapOf()

    with(updatedParams) {
        // These keys are written after the user input, so they override user entries with the same
        // names.
        put("SDKPlatform", "android")
        put(TrinityParams.APP_NAME.raw, appName)
        put(TrinityParams.APP_BUNDLE_ID.raw, appPkgName)
        put(TrinityParams.APP_VERSION.raw, appVersionName)
        put(TrinityParams.SDK_VERSION.raw, "2.2.58")
        put(TrinityParams.DARK_MODE_IS_ON.raw, darkModeOn.toString())
        // The IDFA key is present only when an advertising ID was obtained.
        androidAdsId?.let { adsId ->
            put(TrinityParams.IDFA.raw, androidAdsId)
        }
    }
    return updatedParams
}
