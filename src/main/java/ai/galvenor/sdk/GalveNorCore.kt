package ai.galvenor.sdk

import android.content.Context

interface GalveNorCore {
    /**
     * When null, requireActivityContext checks only the core context.
     */
    val playerView: TrinityPlayerView?
    val context: Context
    val playerId: String?

    var autoPlay: Boolean
    var enableMediaControl: Boolean

    @Throws(TrinityException::class)
    fun play()

    @Throws(TrinityException::class)
    fun pause(playerID: String? = null)

    @Throws(TrinityException::class)
    fun pauseAll()

    @Throws(TrinityException::class)
    fun invalidate()
}
