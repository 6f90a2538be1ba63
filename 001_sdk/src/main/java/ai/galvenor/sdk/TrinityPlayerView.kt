/*
 * A ConstraintLayout that owns one WebView, enables scripting and storage on it, and stretches it
 * to fill itself. The init block first gives the WebView a generated ID, then applies the settings
 * and adds the view, and only then constrains it.
 */
package ai.galvenor.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

class TrinityPlayerView constructor(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs, 0) {
    /**
     * Internal so other code in this module can reach the WebView directly; each view instance
     * creates its own.
     */
    internal val webView = WebView(context)

    init {
        // ConstraintSet addresses children only by ID, and a fresh WebView has none until this
        // assignment.
        webView.id = View.generateViewId()
        initForTrinityPlayer(webView)
        addView(webView)
        this.let {
            // Cloning must happen after addView so the set includes the WebView. The four
            // connections pin it to every parent edge and its match-constraint size makes it
            // fill this view.
            val set = ConstraintSet()
            set.clone(it)
            set.constrainWidth(webView.id, ConstraintSet.MATCH_CONSTRAINT)
            set.constrainHeight(webView.id, ConstraintSet.MATCH_CONSTRAINT)
            set.connect(webView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(webView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(webView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.connect(webView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.applyTo(it)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initForTrinityPlayer(webView: WebView) {
        webView.settings.let {
            it.javaScriptEnabled = true
            it.useWideViewPort = true
            it.loadWithOverviewMode = true
            it.domStorageEnabled = true
            it.allowContentAccess = true
            it.allowFileAccess = true
            it.javaScriptCanOpenWindowsAutomatically = true
        }
        // A transparent background lets content behind this layout show through wherever the page
        // paints nothing.
        webView.setBackgroundColor(Color.TRANSPARENT)
    }
}
