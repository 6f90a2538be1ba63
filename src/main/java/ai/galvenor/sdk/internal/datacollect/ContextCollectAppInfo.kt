/*
 * Gathers app and device facts from the Context and merges them into a copy of caller-supplied
 * params. Each reader catches its own failures and falls back to a default or null, so
 * collectAppInfo gets a value for every key except the advertising ID.
 */
package ai.galvenor.sdk.internal.datacollect

import ai.galvenor.sdk.TrinityParams

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal fun Context.getAppVersion(): String {
    var version = "1.0"
    try {
        // Get current version.
        val appPkgName = packageName
        val pInfo = packageManager.getPackageInfoCompat(appPkgName)
        // A null versionName makes !! throw, which the catch turns into the "1.0" default.
        version = pInfo.versionName!!
    } catch (ex: Exception) {
        // keep the default version
    }
    return version
}

internal fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    else getPackageInfo(packageName, 0)

internal fun Context.getAppName(): String {
    return try {
        val appInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0))
        } else {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        }
        // The label is a CharSequence; if it is not a String, the cast throws and "(unknown)" is
        // returned.
        packageManager.getApplicationLabel(appInfo) as String
    } catch (ex: Exception) {
        "(unknown)"
    }
}

internal fun Context.isDarkMode(): Boolean {
    // Check if device is currently in dark theme
    val mode = resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
    // A missing resources or configuration gives null, which is reported as not dark.
    return mode != null && mode == Configuration.UI_MODE_NIGHT_YES
}

internal fun Context.determineAdvertisingId(): String? {
    val ads = try {
        AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
    } catch (ex: Exception) {
        null
    }
    return ads?.id
}

internal fun Context.collectAppInfo(userInput: Map<String, String>? = null): Map<String, String> {
    val appName = getAppName()
    val appPkgName = packageName
    val appVersionName = getAppVersion()
    val darkMode = isDarkMode()
    val androidAdsId = determineAdvertisingId()
    // A null input starts from an empty map, and the copy leaves the caller's map unchanged.
    val updatedParams = (userInput ?: emptyMap()).toMutableMap()

    // These fixed keys overwrite any user values with the same names.
    updatedParams["SDKPlatform"] = "android"
    updatedParams[TrinityParams.APP_NAME.raw] = appName
    updatedParams[TrinityParams.APP_BUNDLE_ID.raw] = appPkgName
    updatedParams[TrinityParams.APP_VERSION.raw] = appVersionName
    updatedParams[TrinityParams.SDK_VERSION.raw] = "2.2.63"
    updatedParams[TrinityParams.DARK_MODE_IS_ON.raw] = darkMode.toString()

    // IDFA is set only when an ID was read, so a user-supplied IDFA survives when none is
    // available.
    if (androidAdsId != null) updatedParams[TrinityParams.IDFA.raw] = androidAdsId

    return updatedParams
}
