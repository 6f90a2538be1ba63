/*
 * Binds each param to the exact string key that the collectors write into the param map, read
 * through raw rather than the constant's name.
 */
package ai.galvenor.sdk

/**
 * Param keys with their raw string names.
 */
enum class TrinityParams(val raw: String) {
    APP_NAME("SDKAppName"),
    APP_VERSION("SDKAppVersion"),
    APP_BUNDLE_ID("SDKBundleId"),
    DARK_MODE_IS_ON("darkModeIsOn"),
    SDK_VERSION("SDKVersion"),
    TRINITY_VERSION("version"),
    IDFA("IDFA"),
    DEBUG("isDebug"),
    PLAYSTORE_URL("playStoreURL"),
    GDPR("GDPR"),
    GDPR_CONSENT("GDPRConsent"),
    GPP("gpp"),
    GPP_SID("gpp_sid"),
    GPP_SECTION("gppSection"),
    US_PRIVACY("USPrivacy"),
}
