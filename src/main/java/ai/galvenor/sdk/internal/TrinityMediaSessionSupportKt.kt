@file:JvmName("TrinityMediaSessionSupportKt")

package ai.galvenor.sdk.internal

internal fun Double.asMilliseconds(): Long {
    // toLong truncates toward zero, so 1.9999 gives 1999.
    return times(1000).toLong()
}
