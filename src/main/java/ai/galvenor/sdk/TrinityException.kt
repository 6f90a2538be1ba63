/*
 * Defines the SDK's closed set of error types, each carrying a message and an optional cause.
 * description gives a one-line summary, and asTrinityException folds any other Exception into
 * UnknownException.
 */
package ai.galvenor.sdk

/**
 * The private constructor limits subclasses to the nested classes below.
 */
sealed class TrinityException private constructor(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause) {
    class IllegalStateException(
        message: String,
        cause: Throwable? = null,
    ) : TrinityException(message, cause)

    class IllegalArgumentException(
        message: String,
        cause: Throwable? = null,
    ) : TrinityException(message, cause)

    class InvalidURLException(
        message: String
    ) : TrinityException(message)

    class JSONParserException(
        message: String,
        cause: Throwable? = null,
    ) : TrinityException(message, cause)

    class JSEvaluateException(
        message: String,
        cause: Throwable? = null,
    ) : TrinityException(message, cause)

    class UnknownException(
        message: String,
        cause: Throwable? = null,
    ) : TrinityException(message, cause)

    /**
     * Joins class name, message and cause message with dashes. For example,
     * InvalidURLException("URL is invalid") gives "InvalidURLException-URL is invalid-null".
     */
    fun description() = "${this::class.java.simpleName}-$message-${cause?.localizedMessage}"
}

/**
 * A TrinityException is returned unchanged. Any other exception becomes an UnknownException that
 * keeps its message, or "unknown" when the message is null, and keeps the original as the cause.
 */
internal fun Exception.asTrinityException(): TrinityException {
    return when (this) {
        is TrinityException -> this
        else -> {
            TrinityException.UnknownException(this.message ?: "unknown", this)
        }
    }
}
