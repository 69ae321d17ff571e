/*
 * Keeps the order tracks in the collection it was given; the constructor stores that reference and
 * copies nothing.
 */
package com.fm.core;

import java.util.Collection;

/**
 * The tracks of the audio orders.
 */
public class OrderTrackCache {
    private final Collection<PlaylistBaseTrack> tracks;

    public OrderTrackCache(Collection<PlaylistBaseTrack> tracks) {
        this.tracks = tracks;
    }

    public Collection<PlaylistBaseTrack> getTracks() {
        return tracks;
    }
}
