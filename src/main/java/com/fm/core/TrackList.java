/*
 * An ArrayList of tracks with static helpers that compare tracks by ident only. Each helper builds
 * a HashSet of idents, so membership checks are constant time. None of the helpers looks at the
 * loaded flag, the size or the content type.
 */
package com.fm.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of tracks. Two tracks are the same track when their idents are equal.
 */
public class TrackList extends ArrayList<PlaylistBaseTrack> {

    public TrackList getTrackList() {
        return this;
    }

    /**
     * Adds into result and returns that same list, so the caller's list is changed.
     */
    public static TrackList addTracksWODoubles(TrackList tracks, TrackList result) {
        return addTracksWODoublesAsList(tracks, result);
    }

    /**
     * Adds the tracks to result, each ident once, and returns result.
     */
    public static <L extends List<PlaylistBaseTrack>> L addTracksWODoublesAsList(List<PlaylistBaseTrack> tracks, L result) {
        if (tracks != null) {
            // The set is seeded from result, so a track already there is not added again. Example:
            // result a1 plus tracks a1, a2, a2 gives a1, a2.
            Set<String> idents = getIdents(result);
            for (PlaylistBaseTrack track : tracks) {
                // Null entries are skipped; a null tracks list leaves result unchanged.
                if (track != null && idents.add(track.ident)) {
                    result.add(track);
                }
            }
        }
        return result;
    }

    /**
     * The tracks whose ident is not among the excluded tracks.
     */
    public static List<PlaylistBaseTrack> createListWOExcludes(List<PlaylistBaseTrack> tracks, List<PlaylistBaseTrack> excludes) {
        List<PlaylistBaseTrack> result = new ArrayList<>();
        // A null excludes list removes nothing, because the ident set is then empty.
        Set<String> excludedIdents = getIdents(excludes);
        for (PlaylistBaseTrack track : tracks) {
            if (!excludedIdents.contains(track.ident)) {
                result.add(track);
            }
        }
        return result;
    }

    public static boolean isContainsTrack(TrackList tracks, PlaylistBaseTrack track) {
        return track != null && getIdents(tracks).contains(track.ident);
    }

    /**
     * Equal by count and ident.
     */
    public static boolean isTrackListEquals(TrackList tracks1, TrackList tracks2) {
        // Order is ignored, so a1, a2 equals a2, a1.
        return tracks1.size() == tracks2.size() && getIdents(tracks1).equals(getIdents(tracks2));
    }

    private static Set<String> getIdents(List<PlaylistBaseTrack> tracks) {
        Set<String> idents = new HashSet<>();
        // A null list gives an empty set.
        if (tracks != null) {
            for (PlaylistBaseTrack track : tracks) {
                idents.add(track.ident);
            }
        }
        return idents;
    }
}
