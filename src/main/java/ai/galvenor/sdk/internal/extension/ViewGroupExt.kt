package ai.galvenor.sdk.internal.extension

import android.view.ViewGroup

/**
 * Transfers a child from the current [ViewGroup] to another [arrival].
 *
 * If the [child] is found in the [ViewGroup], will remove it into current [ViewGroup] and add
 * to the [arrival].
 */
fun ViewGroup.transferChildrenTo(arrival: ViewGroup, child: ViewGroup) {
    // The layout transition is disabled during the transfer and restored afterwards.
    val originalLayoutTransition = this.layoutTransition

    // Otherwise an animated removal can keep the child tied to this parent, and addView then
    // throws.
    this.layoutTransition = null

    this.removeView(child)
    arrival.addView(child)

    this.layoutTransition = originalLayoutTransition
}
