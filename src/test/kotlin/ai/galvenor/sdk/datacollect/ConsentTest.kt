/*
 * Checks how consent values in the app's default shared preferences, and values passed by the
 * host, become query parameters of the player's script URL. Tests either write fixtures with store
 * and render a player, then parse the loaded script source, or they call the collection functions
 * on a plain map. The rules covered are key-to-parameter mapping, reading each stored type, GPP
 * section matching ordered by the SID list, and host values overriding stored ones.
 */
package ai.galvenor.sdk.datacollect

import ai.galvenor.sdk.GalveNor
import ai.galvenor.sdk.TestPage
import ai.galvenor.sdk.internal.datacollect.consent.ConsentService
import ai.galvenor.sdk.internal.datacollect.consent.collectGPPConsent
import ai.galvenor.sdk.internal.datacollect.consent.storedInt
import ai.galvenor.sdk.internal.datacollect.consent.storedString
import android.net.Uri
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Picks the editor method by runtime type. Any value that is not an Int or Boolean is cast to
     * String, so any other type throws.
     */
    private fun store(vararg values: Pair<String, Any>) {
        val editor = PreferenceManager.getDefaultSharedPreferences(app).edit()
        for ((key, value) in values) {
            when (value) {
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, value as String)
            }
        }
        // commit writes synchronously, so the values are in place before the render or collect
        // call that follows.
        editor.commit()
    }

    @Test
    @Config(qualifiers = "night")
    fun `stored consent and the app data reach the player's script URL`() {
        store(
            "IABTCF_gdprApplies" to 1, "IABTCF_TCString" to "CPtc", "IABTCF_PurposeConsents" to "1101",
            "IABGPP_HDR_GppString" to "DBABM~x", "IABGPP_GppSID" to "7_8", "IABGPP_usnat_SaleOptOut" to 2,
            "IABGPP_usnat_Gpc" to true, "IABUSPrivacy_String" to "1YNN",
        )
        val (root, playerView) = TestPage.host()
        GalveNor.create(playerView.context, null)
            .render(root, playerView, "u", null, "https://example.com", mapOf("IDFA" to "host-idfa", "USPrivacy" to "1NNN"))
        val src = Uri.parse(TestPage(playerView).loadAndStart().scriptSrc)
        val expected = mapOf(
            "GDPR" to "1", "GDPRConsent" to "CPtc", "gdprPurposeConsents" to "1101", "gpp" to "DBABM~x",
            "gpp_sid" to "7,8", "gppSection" to """{"SaleOptOut":2,"Gpc":1}""", "USPrivacy" to "1NNN",
            "IDFA" to "host-idfa", "SDKPlatform" to "android", "darkModeIsOn" to "true",
        )
        assertEquals(expected, expected.mapValues { src.getQueryParameter(it.key) })
    }

    @Test
    fun `storedString and storedInt read each stored type`() {
        // An empty string gives null, booleans give 1 or 0, the Long 4 gives 4, and the Float 2.9
        // is truncated to 2. A set or a missing key gives null.
        val stored = mapOf("s" to "7", "e" to "", "t" to true, "f" to false, "i" to 3, "l" to 4L, "x" to 2.9f, "set" to setOf("a"))
        assertEquals(
            listOf("7", null, "1", "0", "3", "4", "2", null, null),
            listOf("s", "e", "t", "f", "i", "l", "x", "set", "missing").map { stored.storedString(it) },
        )
        assertEquals(
            listOf(7, null, 1, 0, 3, 4, 2, null, null),
            listOf("s", "e", "t", "f", "i", "l", "x", "set", "missing").map { stored.storedInt(it) },
        )
        // A string that is not a whole number gives null.
        assertEquals(null, mapOf("s" to "x7").storedInt("s"))
    }

    @Test
    fun `a GPP section key matches its prefix, with or without a version, and the SID order decides`() {
        fun section(sid: String, vararg fields: Pair<String, Any>) =
            collectGPPConsent(mapOf("IABGPP_GppSID" to sid) + fields)["gppSection"]
        assertEquals("""{"SaleOptOut":1}""", section("8", "IABGPP_usca_SaleOptOut" to 1))
        assertEquals("""{"Gpc":0}""", section("8", "IABGPP_USCAV2_Gpc" to 0))
        assertEquals(null, section("8", "IABGPP_uscax_SaleOptOut" to 1))
        val both = arrayOf("IABGPP_usnat_SaleOptOut" to 1, "IABGPP_usca_SaleOptOut" to 2)
        // Both sections hold SaleOptOut, and the section listed first in the SID wins: "7_8" gives
        // the usnat 1, and "8_7" gives the usca 2.
        assertEquals("""{"SaleOptOut":1}""", section("7_8", *both))
        assertEquals("""{"SaleOptOut":2}""", section("8_7", *both))
    }

    @Test
    fun `a blank user value keeps the stored one, a set one wins, and nothing stored is left out`() {
        store("IABTCF_gdprApplies" to false, "IABUSPrivacy_String" to "1YNN")
        // The blank GDPR keeps the stored false as "0". The empty gpp, with nothing stored, is
        // left out.
        val collected = ConsentService.collect(app, mapOf("GDPR" to " ", "USPrivacy" to "1NNN", "gpp" to ""))
        assertEquals(mapOf("GDPR" to "0", "USPrivacy" to "1NNN"), collected)
    }
}
