package ai.galvenor.sdk.internal

import ai.galvenor.sdk.TrinityException

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Passes when this context is an Activity or wraps one, at any depth of ContextWrapper.
 */
@Throws(TrinityException.IllegalArgumentException::class)
internal fun Context.requireActivityContext() {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) {
            return
        }
        current = current.baseContext
    }
    throw TrinityException.IllegalArgumentException("An Activity context is required")
}
