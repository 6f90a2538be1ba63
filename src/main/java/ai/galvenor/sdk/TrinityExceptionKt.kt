@file:JvmName("TrinityExceptionKt")

package ai.galvenor.sdk

/**
 * A TrinityException is returned unchanged; any other exception is wrapped as the cause, and a
 * null message becomes "unknown".
 */
internal fun Exception.asTrinityException(): TrinityException {
    return when (this) {
        is TrinityException -> this
        else -> {
            TrinityException.UnknownException(this.message ?: "unknown", this)
        }
    }
}
