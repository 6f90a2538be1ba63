package ai.galvenor.sdk.internal.session

// Current position and content duration of the media session, shared in memory.
object TrinitySharedMediaSessionData {
  /**
   * Shared by every controller; invalidate on any of them clears both.
   */
  var currentPosition: Long? = null
  var contentDuration: Long? = null
}
