/*
 * Reads browse-mode state and expected heights out of a PlayerEvent's message map. Every accessor
 * yields null when a key is missing or holds another type, because each lookup uses a safe cast.
 * Heights arrive as strings and go through toDpAsInt. The toggleMode collapsed height is nested
 * one level deeper than the collapsed and expanded heights.
 */
package ai.galvenor.sdk.pulse

import ai.galvenor.sdk.internal.events.PlayerEvent
import ai.galvenor.sdk.internal.events.toDpAsInt

/**
 * False for a missing browse mode and for any value other than "browse".
 */
internal val PlayerEvent.browseModeToggled: Boolean
    get() = browseMode == "browse"

internal val PlayerEvent.browseMode: String?
    get() = this.message?.get("browseMode") as? String

internal val PlayerEvent.toggleModeSettings: Map<*, *>?
    get() = this.message?.get("toggleMode") as? Map<*, *>

internal val PlayerEvent.toggleModeSettingsCollapsedExpectedHeight: Int?
    get() {
        val collapsedSettings = toggleModeSettings?.get("collapsed") as? Map<*, *>
        return (collapsedSettings?.get("expectedHeight") as? String)?.toDpAsInt()
    }


internal val PlayerEvent.collapsedExpectedHeight: Int?
    get() {
        val collapsedSettings = this.message?.get("collapsed") as? Map<*, *>
        return (collapsedSettings?.get("expectedHeight") as? String)?.toDpAsInt()
    }

internal val PlayerEvent.expandedExpectedHeight: Int?
    get() {
        val expandedSettings = this.message?.get("expanded") as? Map<*, *>
        return (expandedSettings?.get("expectedHeight") as? String)?.toDpAsInt()
    }
