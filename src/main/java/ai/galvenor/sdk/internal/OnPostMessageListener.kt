package ai.galvenor.sdk.internal

/**
 * Receives what the page posts through the trinityPostMessageListener and trinityResizeListener
 * bridges; both are called off the main thread.
 */
interface OnPostMessageListener {
    fun onPostMessage(message: String)

    fun onPostPlayerSize(size: Float)
}
