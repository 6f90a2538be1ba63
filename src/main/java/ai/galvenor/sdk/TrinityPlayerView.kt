/*
 * Hosts an Android WebView inside an inner container and uses it to show player HTML, reporting
 * page and link events through two shared flows. prepare builds the HTML from a unit id, URL and
 * params, and prepareContent loads it and then suspends until the client's page-start callback
 * emits on onPageLoadedFlow. Every link the page tries to navigate to is intercepted: mailto links
 * go to the mail action, any other URL goes to the in-app web view action, and the URL is then
 * emitted on onOverrideUrlFlow. asJSContext exposes the same WebView for running scripts and
 * registering JavaScript interfaces.
 */
package ai.galvenor.sdk

import ai.galvenor.sdk.internal.Constant
import ai.galvenor.sdk.internal.DefaultOpenInAppWebViewAction
import ai.galvenor.sdk.internal.DefaultOpenMailWebViewAction
import ai.galvenor.sdk.internal.ErrorLogger
import ai.galvenor.sdk.internal.JSContext
import ai.galvenor.sdk.internal.OpenInAppWebViewAction
import ai.galvenor.sdk.internal.OpenMailWebViewAction
import ai.galvenor.sdk.tts.html.HTMLContent

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

class TrinityPlayerView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0) {

    internal val containerView = FrameLayout(context)
    internal val webView: WebView = NestedScrollWebView(context)

    /**
     * Receives the URL from onPageStarted, not onPageFinished. The flow has no replay, so only
     * collectors already subscribed when a value is emitted see it.
     */
    internal val onPageLoadedFlow = MutableSharedFlow<String?>()
    internal val onOverrideUrlFlow = MutableSharedFlow<String>()

    internal var errorLogger: ErrorLogger? = null

    internal var openInAppWebViewAction: OpenInAppWebViewAction = DefaultOpenInAppWebViewAction()
    internal var openMailWebViewAction: OpenMailWebViewAction = DefaultOpenMailWebViewAction()

    init {
        containerView.id = View.generateViewId()
        webView.id = View.generateViewId()
        webView.initForTrinityPlayer()
        containerView.addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(containerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The client turns WebView callbacks into flow emissions and intercepts navigation. It
        // must be set before any content is loaded.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?,
            ) {
                super.onPageStarted(view, url, favicon)
                // emit is a suspend function and this callback is not, so the emission runs as a
                // coroutine on the main dispatcher.
                MainScope().launch {
                    onPageLoadedFlow.emit(url)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
               print("onPageFinished")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                request?.url?.let {
                    handleOverrideUrlLoading(it)
                }
                // Returning true tells the WebView never to load the request itself, even when the
                // request or its URL is null.
                return true
            }

        }
    }

    /**
     * The URL goes to exactly one action, chosen by canHandleMailto. If either action throws, the
     * error is passed to errorLogger when one is set, and the URL is not emitted on
     * onOverrideUrlFlow, because that launch comes after the action.
     */
    internal fun handleOverrideUrlLoading(uri: Uri) {
        try {
            val urlString = uri.toString()
            if (OpenMailWebViewAction.canHandleMailto(urlString)) {
                openMailWebViewAction.openMail(urlString, context)
            } else {
                openInAppWebViewAction.openInAppWebView(urlString, context)
            }
            MainScope().launch {
                onOverrideUrlFlow.emit(urlString)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            errorLogger?.logError(TrinityException.IllegalStateException("Fail to open the URL", exception))
        }
    }

    /**
     * JavaScript, DOM storage and autoplay without a user gesture are enabled. Scrollbars and
     * overscroll are hidden, and the background is transparent so the host layout shows through.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun WebView.initForTrinityPlayer() {
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.mediaPlaybackRequiresUserGesture = false
        overScrollMode = OVER_SCROLL_NEVER
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        setBackgroundColor(Color.TRANSPARENT)
    }

    private fun WebView.onDebugMode() {
        settings.mediaPlaybackRequiresUserGesture = false
    }

    @Throws(TrinityException.IllegalArgumentException::class)
    internal suspend fun prepare(unitId: String, contentURLString: String, params: Map<String, String>? = null): Boolean {
        val htmlContent = HTMLContent.compose(unitId, contentURLString, params)
        return prepareContent(htmlContent, params)
    }

    @Throws(TrinityException.IllegalArgumentException::class)
    internal suspend fun prepareContent(htmlContent: String, params: Map<String, String>? = null): Boolean {
        // The debug hook runs only when the DEBUG param is exactly "1". A missing map or missing
        // key skips it.
        if (params?.get(TrinityParams.DEBUG.raw) == "1") {
            webView.onDebugMode()
        }
        // Relative URLs inside the HTML resolve against Constant.BASE_URL. A null history URL
        // means no specific entry is recorded.
        webView.loadDataWithBaseURL(Constant.BASE_URL, htmlContent, "text/html", "UTF-8", null)
        // Suspend until the first page start event arrives.
        onPageLoadedFlow.take(1).collect { }
        print("prepare success")
        // Once the first page-start event arrives, this always returns true. No path here returns
        // false.
        return true
    }
}

/**
 * Each call creates a new wrapper, and every wrapper forwards straight to this view's webView.
 */
internal fun TrinityPlayerView.asJSContext(): JSContext {
    return object : JSContext {
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            this@asJSContext.webView.evaluateJavascript(script, resultCallback)
        }

        @SuppressLint("JavascriptInterface")
        override fun addJavascriptInterface(target: Any, name: String) {
            this@asJSContext.webView.addJavascriptInterface(target, name)
        }
    }
}
