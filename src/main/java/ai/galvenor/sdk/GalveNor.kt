/*
 * Declares the single-item player API. create builds a GalveNorPresenter wired with a fresh
 * DefaultDIContainerFactory, and callers then pass a root view, player view, unit id and content
 * URL to render, which declares failures as TrinityException.
 */
package ai.galvenor.sdk

import ai.galvenor.sdk.tts.DefaultDIContainerFactory
import ai.galvenor.sdk.tts.GalveNorPresenter
import ai.galvenor.sdk.tts.TrinityPlayerListener

import android.content.Context
import android.graphics.Point
import android.view.ViewGroup

/**
 * Combines playback control from GalveNorCore with JavaScript evaluation from
 * TrinityJSContext.
 */
interface GalveNor : GalveNorCore, TrinityJSContext {

    companion object {
        /**
         * Each call returns a new presenter. A null listener is accepted.
         */
        fun create(context: Context, listener: TrinityPlayerListener?): GalveNor {
            return GalveNorPresenter(
                context,
                listener,
                DefaultDIContainerFactory(),
            )
        }
    }

    /**
     * The listener given to create, or null.
     */
    val listener: TrinityPlayerListener?

    @Throws(TrinityException::class)
    fun render(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        unitId: String,
        fabViewTopLeftCoordinates: Point? = null,
        contentURL: String,
        settings: Map<String, String>? = null,
    )

}
