/*
 * Stands in for the host program's services, for the example and the tests: the runtime cache,
 * which holds the schedules and playlists read from the stand-in database and its ConfigSetting.
 */
package com.fm.host;

import com.fm.core.AnyPlaylist;
import com.fm.core.ConfigSetting;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.Schedule;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.interfaces.IRuntimeCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HostRuntimeCache implements IRuntimeCache {

    private final HostDb db;
    private final List<Schedule> weekSchedule = new ArrayList<>();
    private final List<Schedule> weekBackgroundSchedule = new ArrayList<>();
    private final List<AnyPlaylist> playlists = new ArrayList<>();
    public final List<PlaylistBaseTrack> advertsTracks = new ArrayList<>();

    public HostRuntimeCache(HostDb db) {
        this.db = db;
        loadFromFileCache();
    }

    @Override
    public ConfigSetting getConfigSetting() {
        return db.configSetting;
    }

    @Override
    public synchronized void updateParameterInConfigSettingsAsSafeWrapper(String name, String value, boolean notifyChange) {
        if ("cache_version".equals(name)) {
            db.configSetting.cacheVersion = Long.parseLong(value);
        } else if ("clear_cache_main_back_schedule_was_changed".equals(name)) {
            db.configSetting.clearCacheMainBackScheduleWasChanged = Integer.valueOf(value);
        } else if ("clear_cache_announces_schedule_was_changed".equals(name)) {
            db.configSetting.clearCacheAnnouncesScheduleWasChanged = Integer.valueOf(value);
        }
    }

    @Override
    public synchronized List<AnyPlaylist> getAllPlaylistsClone() {
        return new ArrayList<>(playlists);
    }

    @Override
    public synchronized List<Schedule> getWeekSchedule() {
        return new ArrayList<>(weekSchedule);
    }

    @Override
    public synchronized List<Schedule> getWeekBackgroundSchedule() {
        return new ArrayList<>(weekBackgroundSchedule);
    }

    @Override
    public synchronized void reLoadAllPlaylistsToCache() {
        playlists.clear();
        for (AnyPlaylist playlist : db.getPlaylistsByTypes(Arrays.asList(AbstractPlaylistTypeStrEnum.values()))) {
            playlists.add(db.loadPlaylistTracks(playlist));
        }
    }

    @Override
    public synchronized void reLoadAdvertsTracksToCacheAsSafe() {
        advertsTracks.clear();
        for (AnyPlaylist playlist : db.getPlaylistsByTypes(
                Collections.singletonList(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID))) {
            advertsTracks.addAll(db.loadPlaylistTracks(playlist).getTracks());
        }
    }

    @Override
    public synchronized void clearUserPlaylists() {
        playlists.clear();
    }

    /**
     * Reads the schedules, playlists and adverts from the database.
     */
    @Override
    public synchronized void loadFromFileCache() {
        synchronized (db) {
            weekSchedule.clear();
            weekSchedule.addAll(db.weekSchedule);
            weekBackgroundSchedule.clear();
            weekBackgroundSchedule.addAll(db.backgroundSchedule);
        }
        reLoadAllPlaylistsToCache();
        reLoadAdvertsTracksToCacheAsSafe();
    }
}
