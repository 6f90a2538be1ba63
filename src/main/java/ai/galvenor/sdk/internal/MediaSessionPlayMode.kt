package ai.galvenor.sdk.internal

/**
 * One item for a single track, placeholder items for a playlist.
 */
internal enum class MediaSessionPlayMode {
    SINGLE_TRACK,
    PLAYLIST,
}
