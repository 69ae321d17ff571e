/*
 * Holds the configuration values the cache module reads. cacheVersion is a primitive, so it is 0
 * until set, while the two Integer fields stay null until set and callers must allow for that.
 */
package com.fm.core;

/**
 * The stored configuration parameters that the cache module reads.
 */
public class ConfigSetting {
    /** cache_version */
    public long cacheVersion;
    /** clear_cache_main_back_schedule_was_changed */
    public Integer clearCacheMainBackScheduleWasChanged;
    /** clear_cache_announces_schedule_was_changed */
    public Integer clearCacheAnnouncesScheduleWasChanged;

    public long getCacheVersion() {
        return cacheVersion;
    }

    public Integer getClearCacheMainBackScheduleWasChanged() {
        return clearCacheMainBackScheduleWasChanged;
    }

    public Integer getClearCacheAnnouncesScheduleWasChanged() {
        return clearCacheAnnouncesScheduleWasChanged;
    }
}
