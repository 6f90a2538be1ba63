/*
 * Pairs a GDPR applicability flag with a consent string, and merges user-given values with
 * auto-collected ones.
 */
package ai.galvenor.sdk.internal.datacollect.consentstring

data class DataGDPR(
    val subjectToGDPR: String?,
    val consentString: String?
) {
    fun isNotFullFill(): Boolean = subjectToGDPR.isNullOrEmpty() || consentString.isNullOrEmpty()

    /**
     * Because it uses ?:, only null fields take the other value, and a non-null empty string is
     * kept.
     */
    fun fullFillWith(dataGDPR: DataGDPR): DataGDPR{
         return DataGDPR(
             subjectToGDPR = this.subjectToGDPR ?: dataGDPR.subjectToGDPR,
             consentString = this.consentString ?: dataGDPR.consentString,
         )
    }
}
