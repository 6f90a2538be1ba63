/*
 * Bundles the dependencies that one render of the pulse player needs. The player controller, HTML
 * composer and error logger must be given, while the app data provider defaults to
 * AppDataCollector and the scope defaults to a new MainScope.
 */
package ai.galvenor.sdk.pulse

import ai.galvenor.sdk.internal.ErrorLogger
import ai.galvenor.sdk.internal.datacollect.AppDataCollector
import ai.galvenor.sdk.internal.datacollect.AppDataProvider
import ai.galvenor.sdk.pulse.controller.PulsePlayerController
import ai.galvenor.sdk.pulse.html.PulsePlayerHTMLComposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

internal class DIContainer(
    val playerController: PulsePlayerController,
    val htmlComposer: PulsePlayerHTMLComposer,
    val errorLogger: ErrorLogger,
    val appDataProvider: AppDataProvider = AppDataCollector,
    val scope: CoroutineScope = MainScope()
)
