/*
 * Wraps a TrinitySimpleBasePlayer and reports both duration and content duration as C.TIME_UNSET,
 * so session clients see an unknown length.
 */
package ai.galvenor.sdk

import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.util.UnstableApi

@UnstableApi
class ProxyTrinitySimpleBasePlayer : ForwardingPlayer(TrinitySimpleBasePlayer(false)) {

    override fun getDuration(): Long {
        return C.TIME_UNSET
    }

    override fun getContentDuration(): Long {
        return C.TIME_UNSET
    }
}
