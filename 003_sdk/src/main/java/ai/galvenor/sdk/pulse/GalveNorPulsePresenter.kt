package ai.galvenor.sdk.pulse

import ai.galvenor.sdk.TrinityPlayerView
import android.annotation.SuppressLint
import android.widget.FrameLayout

@SuppressLint("ClickableViewAccessibility")
internal fun TrinityPlayerView.prepareForPulseSliding(newHeight: Int) {
    updateInternalContentViewHeightInDp(newHeight)
}

internal fun TrinityPlayerView.updateInternalContentViewHeightInDp(newHeightDp: Int) {
    val density = context.resources.displayMetrics.density
    // Truncates toward zero: 145 dp at density 2.75 is 398.75, giving 398 px.
    val newHeightPx = (newHeightDp * density).toInt()
    updateInternalContentViewInPx(newHeightPx)
}

private fun TrinityPlayerView.updateInternalContentViewInPx(newHeight: Int) {
    val internalView = this.containerView
    // Throws ClassCastException if the container does not sit in a FrameLayout.
    val params = internalView.layoutParams as FrameLayout.LayoutParams
    val heightDifference = newHeight - params.height
    val newTopMargin = params.topMargin - heightDifference

    // The height is applied on a later UI pass; reassigning layoutParams makes the view lay out
    // again.
    internalView.post {
        params.height = newHeight
        internalView.layoutParams = params
    }
}
