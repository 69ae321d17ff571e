/*
 * Checks how CacheInfoProvider classifies the cache from the track table and the host's cache
 * limit and disk reserve. Each case rebuilds one cached and one not-cached track and creates a new
 * provider. It then reads both the state enum and the number reported to the monitor sender, which
 * the cases pair as 2 for all downloaded, 1 for downloading, -1 for a warning and -2 for an error.
 */
package com.fm.cache.provider;

import com.fm.cache.CacheTestBase;
import com.fm.cache.core.enums.CashedStateEnum;
import com.fm.core.enums.ContentType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CacheInfoProviderTest extends CacheTestBase {

    /**
     * Large enough that the cache limit never decides the state, yet only a quarter of
     * Long.MAX_VALUE, so adding the sizes used below (up to 1L << 60) to it stays within a long.
     */
    private static final long NO_LIMIT = Long.MAX_VALUE / 4;

    /**
     * Resets ClearCacheProvider and the track table first, so one test can build several states in
     * a row; the provider is created only after the rows and host figures are set.
     */
    private CacheInfoProvider cacheState(long limit, long reserveMb, long cachedBytes, long notCachedBytes) throws Throwable {
        ClearCacheProvider.reset();
        db.tracks.clear();
        db.addTrack("cached", cachedBytes, true, ContentType.AUDIO);
        db.addTrack("notCached", notCachedBytes, false, ContentType.AUDIO);
        host.cacheLimitBytes = limit;
        host.alwaysFreeDiskSpaceMb = reserveMb;
        return new CacheInfoProvider();
    }

    private void assertState(CashedStateEnum state, int monitorId, CacheInfoProvider provider) {
        assertEquals(state, provider.getCacheState());
        assertEquals(monitorId, provider.getCacheStateForMonitorStateSenderTask());
    }

    @Test
    void allDownloaded() throws Throwable {
        assertState(CashedStateEnum.CACHE_STATE_ALL_TRACKS_DOWNLOADED, 2, cacheState(10000, 0, 1000, 0));
    }

    @Test
    void stateByLimitUsedSpaceAndDisk() throws Throwable {
        // A 10000 limit with 1000 cached and 2000 still to load: the 3000 bytes fit, so tracks are
        // still downloading.
        assertState(CashedStateEnum.CACHE_STATE_DOWNLOAD_TRACKS, 1, cacheState(10000, 0, 1000, 2000));
        // 1000 + 20000 = 21000 exceeds the 10000 limit while the cached part alone fits, which is
        // only a warning.
        assertState(CashedStateEnum.CACHE_STATE_WARN_CACHE_SIZE, -1, cacheState(10000, 0, 1000, 20000));
        // 2000 cached bytes already exceed the 1000 limit, which is an error.
        assertState(CashedStateEnum.CACHE_STATE_ERROR_CACHE_SIZE, -2, cacheState(1000, 0, 2000, 0));
        // 2^60 bytes to load fit on no disk, while the limit never binds: a disk warning.
        assertState(CashedStateEnum.CACHE_STATE_WARN_DISK_SIZE, -1, cacheState(NO_LIMIT, 0, 1000, 1L << 60));
        // The reserve is set 1024 MB above the disk's current free space, so it cannot be kept
        // even with nothing left to load.
        long overDiskMb = cacheFolder.getFreeSpace() / 1024 / 1024 + 1024;
        assertState(CashedStateEnum.CACHE_STATE_ERROR_DISK_SIZE, -2, cacheState(NO_LIMIT, overDiskMb, 1000, 0));
    }
}
