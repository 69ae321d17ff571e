/*
 * Wraps one track of the ideal queue and collects the idents of a queue's tracks.
 */
package com.fm.core;

import java.util.HashSet;
import java.util.List;

/**
 * A track of the ideal play queue.
 */
public class IdealQueueTrack {
    public PlaylistBaseTrack track;

    public IdealQueueTrack(PlaylistBaseTrack track) {
        this.track = track;
    }

    public static HashSet<String> getUniqueTrackIdsByIdealQueue(List<IdealQueueTrack> idealQueueTracks) {
        // A queue that plays the same track twice gives its ident once; a null list gives an empty
        // set. Every entry must hold a track.
        HashSet<String> result = new HashSet<>();
        if (idealQueueTracks != null) {
            for (IdealQueueTrack idealQueueTrack : idealQueueTracks) {
                result.add(idealQueueTrack.track.ident);
            }
        }
        return result;
    }
}
