package ai.galvenor.sdk.internal.datacollect.consent

/**
 * Stored IAB GPP keys.
 */
internal object GPPKeys {
    const val GPP_STRING = "IABGPP_HDR_GppString"
    /**
     * Stored with '_' between section IDs, e.g. "7_8".
     */
    const val GPP_SID = "IABGPP_GppSID"
}
