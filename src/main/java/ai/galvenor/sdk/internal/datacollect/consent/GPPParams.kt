package ai.galvenor.sdk.internal.datacollect.consent

/**
 * Request param keys for GPP values.
 */
internal object GPPParams {
    /**
     * These match the TrinityParams strings, so user overrides replace them.
     */
    const val GPP = "gpp"
    const val GPP_SID = "gpp_sid"
    const val GPP_SECTION = "gppSection"
}
