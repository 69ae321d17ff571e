/*
 * Holds a playlist's id and its track list, and matches playlists by id alone. The track list is
 * created with the object and is never replaced.
 */
package com.fm.core;

import java.util.List;

/**
 * A playlist of any type: its id and its tracks.
 */
public class AnyPlaylist {
    public String id;
    private final TrackList tracks = new TrackList();

    public AnyPlaylist() {
    }

    public String getId() {
        return id;
    }

    public TrackList getTracks() {
        return tracks;
    }

    /**
     * True when a playlist with the same id is in the list.
     */
    public static boolean isContainsPlaylistById(List<? extends AnyPlaylist> playlists, AnyPlaylist playlist) {
        // A null list or a null playlist gives false; entries that are null or have no id are
        // skipped.
        if (playlists != null && playlist != null) {
            for (AnyPlaylist anyPlaylist : playlists) {
                if (anyPlaylist != null && anyPlaylist.id != null && anyPlaylist.id.equals(playlist.id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
