/*
 * Lists the script operations DefaultJSPlayer offers beside PlayController: relaying page
 * messages, requesting content height and running any JavaScript.
 */
package ai.galvenor.sdk.internal.webplayer.js

import ai.galvenor.sdk.TrinityException

internal interface JSInterface {
    @Throws(TrinityException.IllegalArgumentException::class)
    fun startObserveJSMessage()

    @Throws(TrinityException.IllegalArgumentException::class)
    fun readContentSize()

    @Throws(TrinityException.IllegalArgumentException::class)
    fun evaluate(javaScript: String)
}
