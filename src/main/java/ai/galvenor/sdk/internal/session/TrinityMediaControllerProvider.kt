/*
 * Creates MediaController futures bound to a session service's component. The one-argument create
 * targets TrinityPlaybackService. buildAsync returns at once with a future that completes when the
 * controller connects.
 */
package ai.galvenor.sdk.internal.session

import ai.galvenor.sdk.TrinityPlaybackService
import android.content.ComponentName
import android.content.Context
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import kotlin.reflect.KClass

class TrinityMediaControllerProvider : MediaControllerProvider {

    override fun create(context: Context): ListenableFuture<MediaController> = create(context, TrinityPlaybackService::class)

    /**
     * ComponentName resolves clazz within the package of context.
     */
    fun create(context: Context, clazz: KClass<*>): ListenableFuture<MediaController> =
        MediaController.Builder(
            context,
            SessionToken(context, ComponentName(context, clazz.java)),
        ).buildAsync()
}
