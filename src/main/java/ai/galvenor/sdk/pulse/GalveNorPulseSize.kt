/*
 * Fallback heights in dp for browse-mode toggles that carry none.
 */
package ai.galvenor.sdk.pulse

object GalveNorPulseSize {
    const val MINIMIZED_HEIGHT: Int = 145
    const val EXPANDED_HEIGHT: Int = 332
}
