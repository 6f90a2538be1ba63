/*
 * Forwards every call to a new TrinitySimpleBasePlayer that starts paused, except the two duration
 * getters, which report C.TIME_UNSET.
 */
package ai.galvenor.sdk.internal.session

import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.util.UnstableApi

@UnstableApi
internal class ProxyTrinitySimpleBasePlayer : ForwardingPlayer(TrinitySimpleBasePlayer(false)) {
    override fun getDuration(): Long = C.TIME_UNSET
    override fun getContentDuration(): Long = C.TIME_UNSET
}
