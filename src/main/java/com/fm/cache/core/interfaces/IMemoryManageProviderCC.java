package com.fm.cache.core.interfaces;

import com.fm.core.PlaylistInMemManage;

import java.util.HashSet;
import java.util.List;

/**
 *
 * IMemoryManageProvider
 */
public interface IMemoryManageProviderCC {

    /**
     * Create playlists with size components for store in memory
     *
     * @param getAllTracksIfEmptyRoot - get all tracks to playlist root collection if playlist root is empty
     */
    List<PlaylistInMemManage> createPlaylistsToShow(boolean getAllTracksIfEmptyRoot) throws Throwable;

    /**
     * getPlaylistsToShowInMemPageWoOther
     *
     * @return list of playlists
     */
    List<PlaylistInMemManage> getPlaylistsToShowInMemPageWoOther(boolean getAllTracksIfEmptyRoot) throws Throwable;


    /**
     * createUniqueTrackIdentsByPlaylists
     *
     * @param playlistToShow
     */
    HashSet<String> createUniqueTrackIdentsByPlaylists(List<PlaylistInMemManage> playlistToShow) throws Throwable;
}
