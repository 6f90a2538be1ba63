package ai.galvenor.sdk.internal.datacollect.consent

/**
 * Collects the stored GPP string and section ID list, plus the opt-out fields of
 * the first listed section that has any, as a JSON object.
 */
internal fun collectGPPConsent(storage: Map<String, *>): Map<String, String> {
    val params = mutableMapOf<String, String>()

    storage.storedString(GPPKeys.GPP_STRING)?.let { params[GPPParams.GPP] = it }

    // stored SID list is '_'-separated; the param is comma-separated
    val gppSID = storage.storedString(GPPKeys.GPP_SID)?.replace('_', ',') ?: return params
    params[GPPParams.GPP_SID] = gppSID

    sectionAsJSON(storage, gppSID)?.let { params[GPPParams.GPP_SECTION] = it }

    return params
}

private val SECTION_FIELDS = listOf(
    "SaleOptOut",
    "SharingOptOut",
    "TargetedAdvertisingOptOut",
    "Gpc",
)

private const val KEY_PREFIX = "IABGPP_"

/** Returns the fields of the first listed section that has any, serialized as a JSON object. */
private fun sectionAsJSON(storage: Map<String, *>, gppSID: String): String? {
    // The stored order decides: for "7,8" only usnat fields are sent if any exist.
    for (sectionId in gppSID.split(',')) {
        val fields = sectionFields(storage, sectionId.trim())
        if (fields.isNotEmpty()) {
            // Values are ints, so they are written unquoted, e.g. {"SaleOptOut":1,"Gpc":0}.
            return fields.entries.joinToString(separator = ",", prefix = "{", postfix = "}") { "\"${it.key}\":${it.value}" }
        }
    }
    return null
}

/** Collects the GPP Section Fields for the given section ID string */
private fun sectionFields(storage: Map<String, *>, sectionId: String): Map<String, Int> {
    return buildMap {
        for (field in SECTION_FIELDS) {
            val suffix = "_$field"
            // When several keys match, the first in map iteration order is used.
            val key = storage.keys.firstOrNull {
                it.startsWith(KEY_PREFIX) &&
                    it.endsWith(suffix) &&
                    sectionMatches(it.substring(KEY_PREFIX.length, it.length - suffix.length), sectionId)
            }
            // A matching key whose value can't be read as an int is skipped.
            key?.let { storage.storedInt(it) }?.let { put(field, it) }
        }
    }
}

/**
 * A key section matches when, lowercased, it equals the section ID or, for US
 * sections, the section's prefix with or without a "v<digits>" version suffix.
 */
private fun sectionMatches(keySection: String, sectionId: String): Boolean {
    val token = keySection.lowercase()
    if (token == sectionId) return true

    val prefix = US_SECTION_PREFIX_BY_ID[sectionId] ?: return false
    // For section 8, "usca" and "uscav2" match; "uscax" does not.
    return token == prefix || Regex("${prefix}v\\d+").matches(token)
}

/**
 * US GPP section ID → key section prefix.
 */
private val US_SECTION_PREFIX_BY_ID = mapOf(
    "7" to "usnat",
    "8" to "usca",
    "9" to "usva",
    "10" to "usco",
    "11" to "usut",
    "12" to "usct",
    "13" to "usfl",
    "14" to "usmt",
    "15" to "usor",
    "16" to "ustx",
    "17" to "usde",
    "18" to "usia",
    "19" to "usne",
    "20" to "usnh",
    "21" to "usnj",
    "22" to "ustn",
    "23" to "usmn",
    "24" to "usmd",
    "25" to "usin",
    "26" to "usky",
    "27" to "usri",
)
