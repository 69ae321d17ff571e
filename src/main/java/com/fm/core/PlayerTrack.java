/*
 * Ties a track to the playlist it comes from and to where the player got it. Only the source is
 * fixed at construction; track and playlist are public and can be swapped.
 */
package com.fm.core;

import com.fm.core.enums.PlayerTrackSource;

/**
 * A track in a player, with the playlist it comes from and its source.
 */
public class PlayerTrack {
    public PlaylistBaseTrack track;
    public AnyPlaylist playlist;
    private final PlayerTrackSource playerTrackSource;

    public PlayerTrack(PlaylistBaseTrack track, AnyPlaylist playlist, PlayerTrackSource playerTrackSource) {
        this.track = track;
        this.playlist = playlist;
        this.playerTrackSource = playerTrackSource;
    }

    public PlaylistBaseTrack getTrack() {
        return track;
    }

    public PlayerTrackSource getPlayerTrackSource() {
        return playerTrackSource;
    }
}
