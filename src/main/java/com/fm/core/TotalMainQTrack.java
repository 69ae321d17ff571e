/*
 * Wraps the PlayerTrack of one entry in the total main queue.
 */
package com.fm.core;

/**
 * A track of the total main queue.
 */
public class TotalMainQTrack {
    private final PlayerTrack playerTrack;

    public TotalMainQTrack(PlayerTrack playerTrack) {
        this.playerTrack = playerTrack;
    }

    public PlayerTrack getPlayerTrack() {
        return playerTrack;
    }
}
