/*
 * Unit tests for PlayerEvent.from, which reads data.value.action from a message map, for
 * asJSONStringToMap and for isUrlValid.
 */
package ai.galvenor.sdk

import ai.galvenor.sdk.internal.events.PlayerEvent
import ai.galvenor.sdk.internal.extension.asJSONStringToMap
import ai.galvenor.sdk.internal.extension.isUrlValid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageRulesTest {
    @Test
    fun `PlayerEvent from gives null on each missing or mistyped level`() {
        // Each of these lacks a level or has the wrong type at one, and every case gives null
        // rather than throwing.
        assertNull(PlayerEvent.from(emptyMap<String, Any>()))
        assertNull(PlayerEvent.from(mapOf("data" to "x")))
        assertNull(PlayerEvent.from(mapOf("data" to mapOf("value" to listOf(1)))))
        assertNull(PlayerEvent.from(mapOf("data" to mapOf("value" to mapOf("action" to 3)))))
        // A mistyped playerId only nulls that field; the event is still built from its action.
        val event = PlayerEvent.from(mapOf("data" to mapOf("value" to mapOf("action" to "a", "playerId" to 9))))!!
        assertEquals("a", event.action)
        assertNull(event.playerId)
    }

    @Test
    fun `asJSONStringToMap converts nested arrays and null, and throws on what is not an object`() {
        val map = """{"a":[1,[2,{"b":null}],"c"],"d":null,"e":{"f":true}}""".asJSONStringToMap()
        // JSON null becomes Kotlin null and arrays become lists at any depth.
        assertEquals(mapOf("a" to listOf(1, listOf(2, mapOf("b" to null)), "c"), "d" to null, "e" to mapOf("f" to true)), map)
        // A top-level array is not an object, so conversion fails.
        assertTrue(runCatching { "[1]".asJSONStringToMap() }.isFailure)
    }

    @Test
    fun `isUrlValid needs a scheme and a well-formed URL`() {
        assertTrue("https://example.com/a?b=1".isUrlValid())
        // No scheme, a space in the host and a missing colon are each rejected.
        assertFalse("example.com/a".isUrlValid())
        assertFalse("https://exa mple.com".isUrlValid())
        assertFalse("https//example.com".isUrlValid())
    }
}
