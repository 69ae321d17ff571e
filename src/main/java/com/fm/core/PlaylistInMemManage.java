/*
 * Pairs a playlist type on the memory page with the idents of its tracks, and finds the row of a
 * given type in a list.
 */
package com.fm.core;

import com.fm.core.enums.PlaylistInMemManageType;

import java.util.Collection;
import java.util.List;

/**
 * A playlist row of the memory page, with the idents of its tracks.
 */
public class PlaylistInMemManage {
    private final PlaylistInMemManageType type;
    private final Collection<String> uniqueTracksIdents;

    public PlaylistInMemManage(PlaylistInMemManageType type, Collection<String> uniqueTracksIdents) {
        this.type = type;
        this.uniqueTracksIdents = uniqueTracksIdents;
    }

    public Collection<String> getUniqueTracksIdents() {
        return uniqueTracksIdents;
    }

    /**
     * Returns the first row whose type is the same constant, or null when none has it; the list
     * itself must not be null.
     */
    public static PlaylistInMemManage findPlaylistByType(List<PlaylistInMemManage> playlists, PlaylistInMemManageType type) {
        for (PlaylistInMemManage playlist : playlists) {
            if (playlist.type == type) {
                return playlist;
            }
        }
        return null;
    }
}
