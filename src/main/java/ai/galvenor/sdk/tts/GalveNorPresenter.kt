/*
 * Runs a text-to-speech player. render builds its collaborators from a factory, wires a FAB state
 * listener and an optional media session, then prepares the player view in a coroutine on the main
 * thread. play, pause and evaluate pass through to the player controller; any failure is logged
 * through the error logger and then rethrown. Messages posted back from the JavaScript side are
 * parsed on the calling thread and delivered on the main looper to the listener, the FAB
 * controller and the media session. invalidate tears all of this down, and render calls it first,
 * so each render replaces the one before.
 */
package ai.galvenor.sdk.tts

import ai.galvenor.sdk.GalveNor
import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.asTrinityException
import ai.galvenor.sdk.requireActivityContext
import ai.galvenor.sdk.validateContentURL
import ai.galvenor.sdk.internal.ErrorLogger
import ai.galvenor.sdk.internal.Logger
import ai.galvenor.sdk.internal.MediaSessionPlayMode
import ai.galvenor.sdk.internal.OnPostMessageListener
import ai.galvenor.sdk.internal.TrinityMediaSessionSupport
import ai.galvenor.sdk.internal.datacollect.AppDataCollector
import ai.galvenor.sdk.internal.events.PlayerEvent
import ai.galvenor.sdk.internal.extension.asJSONStringToMap
import ai.galvenor.sdk.internal.session.MediaSessionListener
import ai.galvenor.sdk.internal.session.TrinityMediaController
import ai.galvenor.sdk.internal.session.TrinityMediaMetadata
import ai.galvenor.sdk.tts.controller.TTSPlayerController
import ai.galvenor.sdk.tts.fab.FABViewController
import ai.galvenor.sdk.tts.fab.TrinityStateListener

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Presenter class for Trinity
 */
internal class GalveNorPresenter(
    override val context: Context,
    override val listener: TrinityPlayerListener?,
    private val moduleFactory: DIContainerFactory
) : GalveNor, TrinityMediaSessionSupport, OnPostMessageListener {
    override var playerView: TrinityPlayerView? = null

    /**
     * These collaborators are set only in internalRender and cleared by invalidate; before render
     * runs they are null, so the safe calls below do nothing.
     */
    private var playController: TTSPlayerController? = null
    private var errorLogger: ErrorLogger? = null
    private var fabViewController: FABViewController? = null
    /**
     * Kept so that invalidate can cancel a prepare still running from an earlier render.
     */
    private var renderJob: Job? = null

    override var playerId: String? = null
    override var autoPlay: Boolean = false
    override var enableMediaControl: Boolean = false
    override var trinityMediaController: TrinityMediaController? = null
    override val mediaSessionPlayMode: MediaSessionPlayMode = MediaSessionPlayMode.SINGLE_TRACK
    var metadata: TrinityMediaMetadata? = null


    override fun render(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        unitId: String,
        fabViewTopLeftCoordinates: Point?,
        contentURL: String,
        settings: Map<String, String>?
    ) {
        // If the failure comes before internalRender assigns a new errorLogger, that logger is
        // null and the exception is rethrown without being logged.
        try {
            internalRender(rootView, playerView, unitId, fabViewTopLeftCoordinates, contentURL, settings)
        } catch (ex: Exception) {
            errorLogger?.logError(ex.asTrinityException())
            throw ex
        }
    }

    private fun internalRender(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        unitId: String,
        fabViewTopLeftCoordinates: Point?,
        contentURL: String,
        settings: Map<String, String>?
    ) {
        // invalidate nulls errorLogger along with the rest, so the new container's logger must be
        // assigned below before anything can be logged.
        invalidate()

        val diContainer = moduleFactory.create(
            rootView,
            playerView,
            fabViewTopLeftCoordinates,
            this
        )

        errorLogger = diContainer.errorLogger
        this.playerView = playerView
        // The player view reports errors through the same logger as the presenter.
        this.playerView?.errorLogger = errorLogger
        playController = diContainer.playerController
        fabViewController = diContainer.fabViewController

        // The context and URL checks run after the collaborators are stored, so render's catch can
        // log these failures through the new logger.
        requireActivityContext()

        validateContentURL(contentURL)
        // A FAB state shows the FAB through the player controller, and every other state hides it.
        fabViewController?.listener = object : TrinityStateListener {
            override fun onStateChanged(state: TrinityStates) {
                if (state == TrinityStates.FAB) { playController?.showFab() } else { playController?.hideFab() }
            }
        }

        // Play and pause requests from the media session go through this presenter's own play and
        // pause (pause with its default argument), so they are logged the same way.
        createMediaSessionIfEnable(enableMediaControl, context, object : MediaSessionListener {
            override fun onMediaSessionRequestPlay(trinityMediaController: TrinityMediaController) {
                play()
            }

            override fun onMediaSessionRequestPause(trinityMediaController: TrinityMediaController) {
                pause()
            }
        }, errorLogger = errorLogger)

        // A fresh MainScope is made on each render, and only its job is kept; cancelling it goes
        // through renderJob.
        val mainScope = MainScope()
        renderJob = mainScope.launch {
            try {
                // the provided settings are extended with data collected from the app
                var updatedParams = settings ?: mutableMapOf()
                // A null settings map becomes an empty map before the collected app data is added.
                updatedParams = AppDataCollector.collect(context, updatedParams)

                // we add some internal flags to the updatedParams dictionary
                // -> isAutoPlay
                val injectInternalSettings = updatedParams.toMutableMap()
                // The map is copied first, so the flag never writes into the caller's map; for
                // example, autoPlay true adds isAutoPlay = "1".
                injectInternalSettings["isAutoPlay"] = if (autoPlay) "1" else "0"
                playerView.prepare(unitId, contentURL, injectInternalSettings)
                // The controller learns the view is ready only after prepare returns.
                playController?.onPlayerViewReady()

                initializeMediaSession(errorLogger)
            } catch (ex: Exception) {
                // render has already returned by this point, so errors here are logged and not
                // rethrown.
                errorLogger?.logError(ex.asTrinityException())
            }
        }
    }

    override fun play() {
        try {
            playController?.play()
        } catch (ex: Exception) {
            errorLogger?.logError(ex.asTrinityException())
            throw ex
        }
    }

    @Throws(TrinityException.IllegalArgumentException::class)
    override fun pause(playerID: String?) {
        try {
            playController?.pause(playerID)
        } catch (ex: Exception) {
            errorLogger?.logError(ex.asTrinityException())
            throw ex
        }
    }

    @Throws(TrinityException.IllegalArgumentException::class)
    override fun pauseAll() {
        try {
            playController?.pauseAll()
        } catch (ex: Exception) {
            errorLogger?.logError(ex.asTrinityException())
            throw ex
        }
    }

    override fun evaluate(javaScript: String) {
        try {
            playController?.evaluate(javaScript)
        } catch (ex: Exception) {
            errorLogger?.logError(ex.asTrinityException())
            throw ex
        }
    }

    /**
     * A message that fails to parse is logged as a JSONParserException and dropped; if
     * PlayerEvent.from yields null, only the raw map reaches the listener.
     */
    override fun onPostMessage(message: String) {
        try {
            Logger.d("GalveNorPresenter", "onPostMessage: $message")
            val response = message.asJSONStringToMap()
            val playerEvent = PlayerEvent.from(response)

            Handler(Looper.getMainLooper()).post {
                listener?.trinityDidReceivePostMessage(this, response)
                playerEvent?.let { event ->
                    fabViewController?.onPlayerEvent(event)
                    // A playerReady event without a playerId is dropped; every other action is
                    // passed to the media session.
                    when (event.action) {
                        "playerReady" ->
                            event.playerId?.let { playerId ->
                                listener?.trinityOnPlayerReady(this, playerId)
                            }
                        else -> forwardPlayEventToMediaSession(event, errorLogger)
                    }
                }
            }
        } catch (ex: Exception) {
            errorLogger?.logError(TrinityException.JSONParserException("could not parse message from JS", ex))
        }
    }

    /**
     * The height is always reported together with the MAIN state.
     */
    override fun onPostPlayerSize(size: Float) {
        Handler(Looper.getMainLooper()).post {
            listener?.trinityOnDetectUpdateForContentHeight(this, size, TrinityStates.MAIN)
        }
    }

    /**
     * The job is cancelled before the controller is invalidated, and the FAB is stopped before its
     * listener is detached; errorLogger is nulled last so that failures in the earlier steps can
     * still be logged.
     */
    override fun invalidate() {
        try {
            metadata = null
            renderJob?.cancel()
            playController?.invalidate()
            destroyMediaSession()
            fabViewController?.stop()
            fabViewController?.listener = null
            this.playerView = null
            this.playController = null
            this.errorLogger = null
            this.fabViewController = null
        } catch (ex: Exception) {
            errorLogger?.logError(ex.asTrinityException())
            throw ex
        }
    }
}
