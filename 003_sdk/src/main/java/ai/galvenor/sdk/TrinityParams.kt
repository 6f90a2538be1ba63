/*
 * Pairs each parameter the SDK names with the exact string key kept in raw, which is what gets
 * written in its place.
 */
package ai.galvenor.sdk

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
    US_PRIVACY("USPrivacy")
}
