package ai.galvenor.sdk

import ai.galvenor.sdk.pulse.DefaultPulseDIContainerFactory
import ai.galvenor.sdk.pulse.GalveNorPulsePresenter

import android.content.Context
import android.view.ViewGroup

/**
 * Playlist variant of GalveNor: render takes a playlist URL, and tracks can be stepped forward
 * and back.
 */
interface GalveNorPulse : GalveNorCore, TrinityJSContext {

    companion object {
        /**
         * Each call returns a new presenter with its own DefaultPulseDIContainerFactory; a null
         * listener is accepted.
         */
        fun create(context: Context, listener: TrinityPulsePlayerListener?): GalveNorPulse {
            return GalveNorPulsePresenter(
                context,
                listener,
                DefaultPulseDIContainerFactory(),
            )
        }
    }

    val listener: TrinityPulsePlayerListener?

    @Throws(TrinityException::class)
    fun render(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        unitId: String,
        playlistURL: String,
        settings: Map<String, String>? = null,
    )

    @Throws(TrinityException::class)
    fun nextTrack()

    @Throws(TrinityException::class)
    fun previousTrack()
}
