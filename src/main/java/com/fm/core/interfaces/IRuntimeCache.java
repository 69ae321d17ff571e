/*
 * Gives the cache module the in-memory data it reads and reloads: configuration, playlists and the
 * two week schedules. Writes to the configuration go through a named parameter, not through the
 * ConfigSetting object.
 */
package com.fm.core.interfaces;

import com.fm.core.AnyPlaylist;
import com.fm.core.ConfigSetting;
import com.fm.core.Schedule;

import java.util.Collection;
import java.util.List;

/**
 * The program's data held in memory.
 */
public interface IRuntimeCache {
    ConfigSetting getConfigSetting();

    /**
     * Writes one configuration parameter by its name, such as "cache_version".
     */
    void updateParameterInConfigSettingsAsSafeWrapper(String name, String value, boolean notifyChange);

    /**
     * The name says a clone, so the caller gets its own list to work on.
     */
    List<AnyPlaylist> getAllPlaylistsClone();

    Collection<Schedule> getWeekSchedule();

    Collection<Schedule> getWeekBackgroundSchedule();

    void reLoadAllPlaylistsToCache() throws Throwable;

    void reLoadAdvertsTracksToCacheAsSafe();

    void clearUserPlaylists();

    void loadFromFileCache();
}
