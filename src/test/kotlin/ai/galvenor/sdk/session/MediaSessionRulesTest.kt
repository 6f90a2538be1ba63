/*
 * Checks the media-session rules one by one: the index a seek lands on, how a move between indexes
 * is classed as next or back, and how the controller turns position discontinuities into next and
 * previous requests. It also checks how metadata maps are read with their artwork, and how the
 * simple player's state follows its playlist through stop and play. The controller test feeds
 * Media3 PositionInfo pairs to the controller's player listener, and the player test idles the
 * looper after stop.
 */
package ai.galvenor.sdk.session

import ai.galvenor.sdk.TestPage
import ai.galvenor.sdk.TrinitySimpleBasePlayer
import ai.galvenor.sdk.indexAfterSeekTo
import ai.galvenor.sdk.internal.session.MediaSessionListener
import ai.galvenor.sdk.internal.session.MediaSessionPlayListNavigation
import ai.galvenor.sdk.internal.session.MediaSessionPlayListNavigation.BACK
import ai.galvenor.sdk.internal.session.MediaSessionPlayListNavigation.NEXT
import ai.galvenor.sdk.internal.session.MediaSessionPlayListNavigation.UNKNOWN
import ai.galvenor.sdk.internal.session.TrinityMediaController
import ai.galvenor.sdk.internal.session.TrinityMediaControllerProvider
import ai.galvenor.sdk.internal.session.TrinityMediaMetadata
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediaSessionRulesTest {
    @Test
    fun `indexAfterSeekTo wraps at both ends of the playlist`() {
        // With 3 items, a target of 3 wraps to 0, and -1 gives 2 from index 0 but 0 from index 2.
        assertEquals(2, indexAfterSeekTo(1, 2, 3))
        assertEquals(0, indexAfterSeekTo(2, 3, 3))
        assertEquals(2, indexAfterSeekTo(0, -1, 3))
        assertEquals(0, indexAfterSeekTo(2, -1, 3))
    }

    @Test
    fun `detect takes a wrap-around as one step`() {
        val detect = MediaSessionPlayListNavigation::detect
        // In a list of 5, a move of +1 or -1 is one step, and so are 4 to 0 and 0 to 4. A jump of
        // two, or no move at all, is UNKNOWN.
        assertEquals(listOf(NEXT, NEXT, BACK, BACK, UNKNOWN, UNKNOWN),
            listOf(detect(1, 2, 5), detect(4, 0, 5), detect(2, 1, 5), detect(0, 4, 5), detect(0, 2, 5), detect(3, 3, 5)))
    }

    @Test
    fun `the controller reads next and previous from the item indexes, whatever the period uids`() {
        val asked = mutableListOf<String>()
        val listener = object : MediaSessionListener {
            override fun onMediaSessionRequestPlay(trinityMediaController: TrinityMediaController) {}
            override fun onMediaSessionRequestPause(trinityMediaController: TrinityMediaController) {}
            override fun onMediaSessionRequestNextTrack(trinityMediaController: TrinityMediaController) { asked += "next" }
            override fun onMediaSessionRequestPreviousTrack(trinityMediaController: TrinityMediaController) { asked += "previous" }
        }
        val controller = TrinityMediaController(RuntimeEnvironment.getApplication(), listener, null, 3, TrinityMediaControllerProvider())
        // Window and period index both equal index, and only the period uid differs between the
        // calls below.
        fun position(index: Int, periodUid: Any?) =
            Player.PositionInfo(null, index, MediaItem.EMPTY, periodUid, index, 0, 0, C.INDEX_UNSET, C.INDEX_UNSET)
        // The first call has null uids and a seek, and the second has new objects and a skip. Only
        // the index change decides the result, next then previous.
        controller.playerListener.onPositionDiscontinuity(position(0, null), position(1, null), Player.DISCONTINUITY_REASON_SEEK)
        controller.playerListener.onPositionDiscontinuity(position(1, Any()), position(0, Any()), Player.DISCONTINUITY_REASON_SKIP)
        assertEquals(listOf("next", "previous"), asked)
    }

    @Test
    fun `fromMap takes what it can read and biggestArtwork ranks by width`() {
        val metadata = TrinityMediaMetadata.fromMap(
            mapOf(
                "title" to "T", "artist" to 7,
                "artwork" to listOf(
                    mapOf("src" to "small", "sizes" to "96x96"),
                    mapOf("src" to "no sizes"),
                    mapOf("src" to "any", "sizes" to "any"),
                    "not a map",
                    mapOf("src" to "big", "sizes" to "512x256", "type" to "image/png"),
                ),
            ),
        )
        // The Int artist gives "" rather than "7", and so does the missing album.
        assertEquals(listOf("T", "", ""), listOf(metadata.title, metadata.artist, metadata.album))
        // Only the non-map entry is dropped. Entries without sizes, or with "any", are kept.
        assertEquals(4, metadata.artwork.size)
        // 512x256 outranks 96x96 on its width of 512.
        assertEquals("big", metadata.biggestArtwork()?.src)
        // The sublist keeps only the no-sizes entry and the "any" entry. Neither has a width, so
        // nothing is picked.
        assertNull(metadata.copy(artwork = metadata.artwork.subList(1, 3)).biggestArtwork())
        assertNull(TrinityMediaMetadata.fromMap(emptyMap<String, Any>()).biggestArtwork())
    }

    @Test
    fun `the player is idle when empty or stopped, ready with its playlist otherwise`() {
        val player = TrinitySimpleBasePlayer(false)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        player.setMediaItems(listOf(MediaItem.Builder().setMediaId("0").build()))
        assertEquals(Player.STATE_READY, player.playbackState)
        // With a single item, seeking to the next item is not offered.
        assertFalse(player.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM))
        player.setMediaItems((0..2).map { MediaItem.Builder().setMediaId("$it").build() })
        assertTrue(player.isCommandAvailable(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM))
        player.seekToNextMediaItem()
        player.play()

        // stop empties the playlist and clears playWhenReady once the looper idles. play then
        // brings back all three items, ready, at index 0, even though the player had moved to the
        // next item.
        player.stop()
        TestPage.idle()
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertEquals(0, player.mediaItemCount)
        assertFalse(player.playWhenReady)

        player.play()
        assertEquals(Player.STATE_READY, player.playbackState)
        assertEquals(3, player.mediaItemCount)
        assertEquals(0, player.currentMediaItemIndex)
    }
}
