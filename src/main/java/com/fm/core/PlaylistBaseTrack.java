/*
 * Describes a stored track and gives two list helpers. One finds a track by ident and the other
 * keeps the rows whose ident is among the important tracks. Ident and loaded are public and
 * mutable, while the content type and size are fixed at construction.
 */
package com.fm.core;

import com.fm.core.enums.ContentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A track as the database stores it: ident, content type, size in bytes and whether it is cached.
 */
public class PlaylistBaseTrack {
    public String ident;
    /**
     * Whether the track's files are in the cache; the inventory test expects it to become false
     * when the track's folder is missing or wrong.
     */
    public boolean loaded;
    private final ContentType contentType;
    private final long dataSize;

    public PlaylistBaseTrack(String ident, ContentType contentType, long dataSize, boolean loaded) {
        this.ident = ident;
        this.contentType = contentType;
        this.dataSize = dataSize;
        this.loaded = loaded;
    }

    public String getTrackIdent() {
        return ident;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public long getDataSize() {
        return dataSize;
    }

    /**
     * Returns the first match or null. A null list also gives null. Each track's ident must be
     * non-null, because equals is called on it.
     */
    public static PlaylistBaseTrack getOneTrackFromTracksByTrackIdent(List<PlaylistBaseTrack> tracks, String trackIdent) {
        if (tracks != null) {
            for (PlaylistBaseTrack track : tracks) {
                if (track.ident.equals(trackIdent)) {
                    return track;
                }
            }
        }
        return null;
    }

    /**
     * The rows of allTracks whose ident is among the important tracks.
     */
    public static List<PlaylistBaseTrack> filterTracksByActualImportantTracks(List<PlaylistBaseTrack> allTracks,
                                                                              List<PlaylistBaseTrack> importantTracks) {
        // A set of idents makes the filter a single pass over each list, not a nested scan.
        Set<String> importantIdents = new HashSet<>();
        for (PlaylistBaseTrack track : importantTracks) {
            importantIdents.add(track.ident);
        }
        List<PlaylistBaseTrack> result = new ArrayList<>();
        // The order of allTracks is kept, and repeats in it all pass: allTracks a1, a2, a1 with
        // important a1 gives a1, a1.
        for (PlaylistBaseTrack track : allTracks) {
            if (importantIdents.contains(track.ident)) {
                result.add(track);
            }
        }
        return result;
    }
}
