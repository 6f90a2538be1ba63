/*
 * Declares the playback contract shared by both player interfaces, plus two internal guards: one
 * checks the contexts in use, and one rejects content URLs that fail isUrlValid.
 */
package ai.galvenor.sdk

import ai.galvenor.sdk.internal.requireActivityContext
import ai.galvenor.sdk.internal.extension.isUrlValid

import android.content.Context

interface GalveNorCore {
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

@Throws(TrinityException.IllegalArgumentException::class)
internal fun GalveNorCore.requireActivityContext() {
    // Both checks use the internal Context extension. The view check is skipped when playerView or
    // its context is null.
    context.requireActivityContext()
    playerView?.context?.requireActivityContext()
}

@Throws(TrinityException.IllegalArgumentException::class)
internal fun validateContentURL(url: String) {
    // Throws InvalidURLException with a fixed message. Any URL that passes isUrlValid returns
    // normally.
    if (!url.isUrlValid()) {
        throw TrinityException.InvalidURLException("URL is invalid")
    }
}
