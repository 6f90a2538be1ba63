/*
 * Declares the player contract that callers use. render places a TrinityPlayerView into a root
 * view for a unit and content URL. The other methods take a player ID, no argument, or a script
 * string, and every one is declared to throw TrinityException. Since contentURL follows the
 * defaulted point parameter, callers who skip the point must name contentURL.
 */
package ai.galvenor.sdk

import ai.galvenor.sdk.internal.webplayer.WebBasedGalveNor

import android.content.Context
import android.graphics.Point
import android.view.ViewGroup

interface GalveNor {
    val listener: TrinityPlayerListener?

    @Throws(TrinityException::class)
    fun render(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        unitId: String,
        fabViewTopLeftCoordinates: Point? = null,
        contentURL: String,
        settings: Map<String, String>? = null
    )

    @Throws(TrinityException::class)
    fun pause(playerID: String?)
    @Throws(TrinityException::class)
    fun pauseAll()
    @Throws(TrinityException::class)
    fun invalidate()

    @Throws(TrinityException::class)
    fun evaluate(javaScript: String)
    companion object {
        // Always returns a new WebBasedGalveNor built from the given context and the listener,
        // which may be null.
        fun create (context: Context, listener: TrinityPlayerListener?): GalveNor {
            return WebBasedGalveNor(context, listener)
        }
    }
}
