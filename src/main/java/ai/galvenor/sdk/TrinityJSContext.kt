package ai.galvenor.sdk

/**
 * Shared by GalveNor and GalveNorPulse; evaluate declares failures as TrinityException.
 */
interface TrinityJSContext {
    @Throws(TrinityException::class)
    fun evaluate(javaScript: String)
}
