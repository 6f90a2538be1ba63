/*
 * Presenter behind GalveNorPulse. render first tears down any previous player, then takes its
 * dependencies from the factory, checks the activity context and URL, and may create a media
 * session. It then launches a coroutine that collects app data, composes the player HTML, loads it
 * into the player view and waits on URL overrides. Playback commands from the app and the media
 * session go through run, which logs and rethrows failures. Messages posted from JavaScript are
 * parsed, then handled on the main thread to report readiness, resize the view for browse mode or
 * reach the media session. playController, playerView and rootView are set by render and cleared
 * by invalidate.
 */
package ai.galvenor.sdk.pulse

import ai.galvenor.sdk.GalveNorPulse
import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.TrinityPulsePlayerListener
import ai.galvenor.sdk.asTrinityException
import ai.galvenor.sdk.internal.ErrorLogger
import ai.galvenor.sdk.internal.Logger
import ai.galvenor.sdk.internal.MediaSessionPlayMode
import ai.galvenor.sdk.internal.OnPostMessageListener
import ai.galvenor.sdk.internal.TrinityMediaSessionSupport
import ai.galvenor.sdk.internal.events.PlayerEvent
import ai.galvenor.sdk.internal.extension.asJSONStringToMap
import ai.galvenor.sdk.internal.session.MediaSessionListener
import ai.galvenor.sdk.internal.session.TrinityMediaController
import ai.galvenor.sdk.pulse.controller.PulsePlayerController
import ai.galvenor.sdk.requireActivityContext
import ai.galvenor.sdk.validateContentURL

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.VisibleForTesting

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Presenter to manage the Trinity Pulse Audio Player, this presenter holds the references
 * of [TrinityPlayerView]
 */
internal class GalveNorPulsePresenter(
    override val context: Context,
    override val listener: TrinityPulsePlayerListener?,
    private val moduleFactory: DIContainerFactory,
) : GalveNorPulse, TrinityMediaSessionSupport, OnPostMessageListener {

    override var playerView: TrinityPlayerView? = null
    private var rootView: ViewGroup? = null

    internal var playController: PulsePlayerController? = null
    internal var errorLogger: ErrorLogger? = null

    @VisibleForTesting
    internal var renderJob: Job? = null

    /**
     * Always null here.
     */
    override val playerId: String? = null

    override var autoPlay: Boolean = false
    override var enableMediaControl: Boolean = false
    override var trinityMediaController: TrinityMediaController? = null
    override val mediaSessionPlayMode: MediaSessionPlayMode = MediaSessionPlayMode.PLAYLIST

    @VisibleForTesting
    internal var onPulseSlidingBrowseMode: Boolean = false

    @VisibleForTesting
    internal var injectInternalSettings: Map<String, String> = mutableMapOf()

    override fun render(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        unitId: String,
        playlistURL: String,
        settings: Map<String, String>?,
    ) = try {
        internalRender(rootView, playerView, unitId, playlistURL, settings)
    } catch (ex: Exception) {
        errorLogger?.logError(ex.asTrinityException())
        throw ex
    }

    private fun internalRender(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        unitId: String,
        playlistURL: String,
        settings: Map<String, String>?
    ) {
        // Cancels the earlier render job and tears down its controller and media session, so two
        // renders never leave two live controllers.
        invalidate()
        val diContainer = moduleFactory.create(rootView, playerView, this)
        this.errorLogger = diContainer.errorLogger
        this.rootView = rootView
        this.playController = diContainer.playerController
        this.playerView = playerView
        this.playerView?.errorLogger = errorLogger
        // Fields are assigned before these checks, so a failure here leaves the new controller and
        // view stored on the presenter.
        this.requireActivityContext() // throws an error if not running in activity context
        validateContentURL(playlistURL)

        // Media session requests call the presenter's own methods, so they get the same null
        // checks and error logging as calls from the app.
        createMediaSessionIfEnable(
            isEnableMediaSession = enableMediaControl,
            context = context,
            listener = object : MediaSessionListener {
                    override fun onMediaSessionRequestPlay(trinityMediaController: TrinityMediaController) {
                        play()
                    }
                    override fun onMediaSessionRequestPause(trinityMediaController: TrinityMediaController) {
                        pause()
                    }
                    override fun onMediaSessionRequestNextTrack(trinityMediaController: TrinityMediaController) {
                        nextTrack()
                    }
                    override fun onMediaSessionRequestPreviousTrack(trinityMediaController: TrinityMediaController) {
                        previousTrack()
                    }
                },
            errorLogger = errorLogger
        )
        val htmlComposer = diContainer.htmlComposer
        // render returns before this job finishes, so failures inside it are logged here and never
        // reach render's caller.
        renderJob = diContainer.scope.launch {
            try {
                val playerUrlString = "https://player.example/player/pulse-js"
                val appDataProvider = diContainer.appDataProvider
                val updatedParams = appDataProvider.collect(
                    context,
                    settings ?: mutableMapOf()
                )
                // isAutoPlay is added after collection and replaces any value of the same key from
                // settings. autoPlay is read when the job runs, so true gives "1" and false gives
                // "0".
                injectInternalSettings = updatedParams.toMutableMap().apply {
                    put("isAutoPlay", if (autoPlay) "1" else "0")
                }
                val content = htmlComposer.compose(
                    playerId = unitId,
                    contentURL = playlistURL,
                    playerUrlString = playerUrlString,
                    params = injectInternalSettings
                )
                playerView.prepareContent(content, injectInternalSettings)

                // Does nothing if invalidate has cleared the controller in the meantime.
                this@GalveNorPulsePresenter.playController?.onPlayerViewReady()

                // initialize media session to control play/pause
                initializeMediaSession(errorLogger)

                // collect suspends for as long as the flow stays open, so it has to be the last
                // step; every URL override pauses all players until invalidate cancels the job.
                playerView.onOverrideUrlFlow.collect {
                    playController?.pauseAll()
                }
            } catch (ex: Exception) {
                errorLogger?.logError(ex.asTrinityException())
            }
        }
    }

    /**
     * Logs the failure and then rethrows it, so callers still see the exception.
     */
    private fun run(block: () -> Unit) {
        try {
            block.invoke()
        } catch (ex: Exception) {
            errorLogger?.logError(ex.asTrinityException())
            throw ex
        }
    }

    /**
     * Each playback command is a no-op before render and after invalidate, when playController is
     * null.
     */
    override fun play() = run { playController?.play() }

    override fun pause(playerID: String?) = run { playController?.pause(playerID) }

    override fun pauseAll() = run { playController?.pauseAll() }

    override fun nextTrack() = run { playController?.nextTrack() }

    override fun previousTrack() = run { playController?.previousTrack() }

    override fun invalidate() {
        run {
            // The job is cancelled first so the coroutine cannot reach a controller that is
            // already invalidated. errorLogger and renderJob keep their values.
            renderJob?.cancel()
            playController?.invalidate()
            destroyMediaSession()
            playController = null
            playerView = null
            rootView = null
        }
    }

    override fun evaluate(javaScript: String) = run { playController?.evaluate(javaScript) }

    override fun onPostMessage(message: String) {
        Logger.d("AudioPulsePresenter", "onPostMessage: $message")
        try {
            // Parsing runs on the calling thread. A parse failure is logged as JSONParserException
            // and not rethrown.
            val parsedMessageMap = message.asJSONStringToMap()
            val playEvent = PlayerEvent.from(parsedMessageMap)
            // Handling is posted to the main looper so listener callbacks and view changes run on
            // the main thread. Exceptions thrown inside the posted block are not caught by this
            // try.
            Handler(Looper.getMainLooper()).post {
                // Every message that parses reaches the listener, even when no PlayerEvent could
                // be built from it.
                listener?.trinityDidReceivePostMessage(this, parsedMessageMap)

                when (playEvent?.action) {
                    "playerReady" -> {
                        // Without a playerId nothing else happens. The view is resized only when
                        // the message carries a collapsed expected height under toggleMode.
                        playEvent?.playerId?.let { playerId ->
                            listener?.trinityOnPlayerReady(this, playerId)
                            playEvent.toggleModeSettingsCollapsedExpectedHeight?.let { expectedHeight ->
                                playerView?.prepareForPulseSliding(expectedHeight)
                            }
                        }
                    }
                    "browseModeToggleView" -> {
                        val toggled = playEvent.browseModeToggled
                        // Missing heights fall back to the constants: toggled into browse gives
                        // 332 dp, and toggled out gives 145 dp.
                        val expectedHeight = if (toggled) {
                            playEvent.expandedExpectedHeight ?: GalveNorPulseSize.EXPANDED_HEIGHT
                        } else {
                            playEvent.collapsedExpectedHeight ?: GalveNorPulseSize.MINIMIZED_HEIGHT
                        }
                        listener?.trinityOnBrowseMode(this, toggled, expectedHeight)
                        onBrowseModeToggleView(
                            isBrowseModeToggled = toggled,
                            expectedViewHeightInDp = expectedHeight
                        )
                    }
                    else -> {
                        // A null event has a null action and lands here, so it is skipped instead
                        // of forwarded.
                        if (playEvent != null) {
                            forwardPlayEventToMediaSession(
                                event = playEvent,
                                errorLogger = errorLogger
                            )
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            errorLogger?.logError(
                TrinityException.JSONParserException(
                    cause = ex,
                    message = "could not parse message from JS"
                )
            )
        }
    }

    /**
     * Size reports are ignored.
     */
    override fun onPostPlayerSize(size: Float) {
        // do nothing
    }

    private fun onBrowseModeToggleView(
        isBrowseModeToggled: Boolean,
        expectedViewHeightInDp: Int
    ) {
        // Expanding resizes at once. Collapsing blocks clicks for 500 ms, then resizes and
        // re-enables clicks. The flag below is set at once, before the delayed resize.
        if (isBrowseModeToggled) {
            playerView?.updateInternalContentViewHeightInDp(expectedViewHeightInDp)
        } else {
            disableUserInteraction {
                playerView?.updateInternalContentViewHeightInDp(expectedViewHeightInDp)
            }
        }
        onPulseSlidingBrowseMode = isBrowseModeToggled
    }

    /**
     * Reads playerView again when the delay ends, so if invalidate clears it within 500 ms, both
     * the resize and the re-enable are skipped.
     */
    private fun disableUserInteraction(millis: Long = 500, releasingCompletion: () -> Unit) {
        playerView?.isClickable = false
        Handler(Looper.getMainLooper()).postDelayed({
            releasingCompletion.invoke()
            playerView?.isClickable = true
        }, millis)
    }
}

@SuppressLint("ClickableViewAccessibility")
internal fun TrinityPlayerView.prepareForPulseSliding(newHeight: Int) {
    updateInternalContentViewHeightInDp(newHeight)
}

internal fun TrinityPlayerView.updateInternalContentViewHeightInDp(newHeightDp: Int) {
    // Converts dp to pixels and truncates. For example, 145 dp at density 2.0 gives 290 px, and at
    // density 2.625 gives 380.625, which truncates to 380 px.
    val density = context.resources.displayMetrics.density
    val newHeightPx = (newHeightDp * density).toInt()
    updateInternalContentViewInPx(newHeightPx)
}

private fun TrinityPlayerView.updateInternalContentViewInPx(newHeight: Int) {
    val internalView = this.containerView
    // Throws ClassCastException if the container's layout params are not FrameLayout.LayoutParams.
    val params = internalView.layoutParams as FrameLayout.LayoutParams
    val heightDifference = newHeight - params.height
    val newTopMargin = params.topMargin - heightDifference

    // The height is applied on the view's next message-queue pass. The same params object is
    // reassigned so the view requests a new layout.
    internalView.post {
        params.height = newHeight
        internalView.layoutParams = params
    }
}
