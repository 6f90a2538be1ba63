/*
 * Builds a Media3 MediaController from a Context and hands it back asynchronously as a
 * ListenableFuture.
 */
package ai.galvenor.sdk.internal.session

import android.content.Context
import androidx.media3.session.MediaController
import com.google.common.util.concurrent.ListenableFuture

interface MediaControllerProvider {
    fun create(
        context: Context
    ): ListenableFuture<MediaController>
}
