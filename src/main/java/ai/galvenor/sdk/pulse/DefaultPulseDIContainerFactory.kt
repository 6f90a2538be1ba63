/*
 * Produces a new container on every call. The player view is turned into one JS context that the
 * player controller and the error logger share, and the controller also gets the message listener.
 * Each container gets its own MainScope.
 */
package ai.galvenor.sdk.pulse

import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.asJSContext
import ai.galvenor.sdk.internal.DefaultErrorLogger
import ai.galvenor.sdk.internal.OnPostMessageListener
import ai.galvenor.sdk.internal.datacollect.AppDataCollector
import ai.galvenor.sdk.pulse.controller.PulsePlayerController
import ai.galvenor.sdk.pulse.html.PulsePlayerHTMLComposer
import android.view.ViewGroup
import kotlinx.coroutines.MainScope

internal class DefaultPulseDIContainerFactory : DIContainerFactory {

    override fun create(
        rootView: ViewGroup,
        playerView: TrinityPlayerView,
        listener: OnPostMessageListener
    ): DIContainer {
        val jsContext = playerView.asJSContext()

        val playerController: PulsePlayerController = PulsePlayerController(
            jsContext,
            listener
        )
        val errorLogger = DefaultErrorLogger(jsContext)
        val htmlComposer = PulsePlayerHTMLComposer()
        val appDataProvider = AppDataCollector
        // A new scope per container; the presenter's invalidate cancels only the render job, not
        // this scope.
        val scope = MainScope()
        return DIContainer(
            playerController = playerController,
            htmlComposer = htmlComposer,
            errorLogger = errorLogger,
            appDataProvider = appDataProvider,
            scope = scope
        )
    }
}
