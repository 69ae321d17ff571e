/*
 * Turns disk, cache-folder and database figures into one CashedStateEnum for the cache.
 * calculateCacheState pulls the allowed cache size, free disk space and used folder space from
 * CacheManager, and cached-track sizes from the read API. It stores them in public byte fields,
 * then chooses between all downloaded, downloading, or a warning or error that blames either the
 * disk or the allocated cache size. The fields and the state keep their last computed values;
 * before the first call the state is UNDEFINED_CACHE_STATE and every size is 0. The monitor code
 * and the text dump only read these fields.
 */
package com.fm.cache.provider;

import com.fm.cache.core.enums.CashedStateEnum;
import com.fm.cache.core.interfaces.IDbApiReadCC;
import com.fm.cache.start.CacheManager;
import com.fm.cache.start.CcModuleInitializer;
import com.fm.core.StatInfo;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.File;

/**
 * Provides some basic information about Cached tracks and allowed sizes
 */

public class CacheInfoProviderBase {

    private static final String TAG = CacheInfoProviderBase.class.getName();

    /**
     * Bytes in one megabyte, 1048576; the text dump divides by it, so 1.5 MB shows as 1 Mb.
     */
    private static final long ONE_MB = 1024 * 1024;
    private static final int CACHE_NOT_FULL_FREE_SIZE = 200 * (int) ONE_MB;


    /* Cache state local variable */
    private CashedStateEnum cacheState = CashedStateEnum.UNDEFINED_CACHE_STATE;

    // max allowed size for cache folders
    public long allocatedSizeForCacheFolder = 0;

    /**
     * min(allocated, used + disk free): the cache can grow no larger than its allowance, nor
     * larger than the disk can hold.
     */
    public long availableSizeForCacheFolder = 0;

    /**
     * Available minus used, which equals min(allocated - used, disk free) and turns negative once
     * the folder already exceeds the allowance.
     */
    public long freeSizeForCacheFolder = 0;


    public long usedSizeForCacheFolder = 0;

    public long diskFreeSize = 0; // free space on disk


    public long totalTrackSize = 0;




    /**
     * Cached size taken from a fresh database query, not from the stats passed to
     * calculateCacheState.
     */
    public long allCcachedTrackSize=0;


    /**
     * Calculates cache sizes and cache state
     *
     * @param statInfo
     */
    public void calculateCacheState(StatInfo statInfo) throws Throwable {

        // Guard call placed before the disk and database reads below.
        ThreadType.checkNoVisualThread();

        CacheManager cManager = CacheManager.getInstance();

        allocatedSizeForCacheFolder = cManager.getTotalSpaceWhenIdeal(); // max allowed auto size for cache folders


        diskFreeSize = cManager.getFreeSpaceInBytes(); // free disk size

        File cacheFolder = getCcModuleInitializer().getIConfigCC().getFileCacheFolder();
        usedSizeForCacheFolder = cManager.getUsedSpace(cacheFolder);
        StatInfo sizeStatsOfTotalTracks = getDbApiRead().getCachedTracksSizeStats();
        allCcachedTrackSize = sizeStatsOfTotalTracks.cached;

        totalTrackSize = statInfo.total;

        // Example: allocated 10 GB, used 4 GB and disk free 2 GB give available min(10, 6) = 6 GB
        // and free 2 GB.
        availableSizeForCacheFolder = Math.min(allocatedSizeForCacheFolder, // max allowed cache folders size
                usedSizeForCacheFolder + diskFreeSize);


        freeSizeForCacheFolder = availableSizeForCacheFolder - usedSizeForCacheFolder;  // free in cache folders

        // A total not above cached means everything is downloaded, possibly downgraded to an error
        // when no room is left; otherwise, with 2 GB free, 1.5 GB still missing means downloading,
        // while 3 GB missing goes to the warning or error check.
        if (statInfo.total <= statInfo.cached) {
            cacheState = CashedStateEnum.CACHE_STATE_ALL_TRACKS_DOWNLOADED;
            cacheState = determineCacheStateAdditionalCheck1(cacheState, freeSizeForCacheFolder, allocatedSizeForCacheFolder, availableSizeForCacheFolder);
        } else if (statInfo.notCached <= freeSizeForCacheFolder) {
            // normal situation
            cacheState = CashedStateEnum.CACHE_STATE_DOWNLOAD_TRACKS;
        } else {
            // determine DISK SIZE or CACHE SIZE warning/error
            cacheState = determineCacheStateAdditionalCheck2(freeSizeForCacheFolder, allocatedSizeForCacheFolder, availableSizeForCacheFolder);
        }
    }


    /**
     * For pre-define cache state
     *
     * @param cacheStateLoc
     */
    protected CashedStateEnum determineCacheStateAdditionalCheck1
            (CashedStateEnum cacheStateLoc, long freeSizeForCacheFolderLoc, long allocatedSizeForCacheFolderLoc, long availableSizeForCacheFolderLoc) {
        CashedStateEnum result = cacheStateLoc;

        // Only a full folder changes the state, and the disk is blamed when available is under the
        // allowance; for example, used 4 GB, disk free 0 and allocated 10 GB give available 4 GB
        // and CACHE_STATE_ERROR_DISK_SIZE.
        if (freeSizeForCacheFolderLoc <= 0) {
            if (availableSizeForCacheFolderLoc < allocatedSizeForCacheFolderLoc) {
                // the disk limits the cache
                result = CashedStateEnum.CACHE_STATE_ERROR_DISK_SIZE;
            } else {
                // the allocated cache size limits the cache
                result = CashedStateEnum.CACHE_STATE_ERROR_CACHE_SIZE;
            }
        }
        return result;
    }

    /**
     * For pre-define error cache state
     *
     * @param freeSizeForCacheFolderLoc
     * @param allocatedSizeForCacheFolderLoc
     * @param availableSizeForCacheFolderLoc
     */
    protected CashedStateEnum determineCacheStateAdditionalCheck2(long freeSizeForCacheFolderLoc, long allocatedSizeForCacheFolderLoc, long availableSizeForCacheFolderLoc) {
        CashedStateEnum result = CashedStateEnum.UNDEFINED_CACHE_STATE;

        // Some room left means a warning and none means an error; as in check 1, available below
        // allocated points at the disk, otherwise at the cache allowance.
        if (freeSizeForCacheFolderLoc > 0) {
            if (availableSizeForCacheFolderLoc < allocatedSizeForCacheFolderLoc) {
                result = CashedStateEnum.CACHE_STATE_WARN_DISK_SIZE;
            } else {
                result = CashedStateEnum.CACHE_STATE_WARN_CACHE_SIZE;
            }
        } else {
            if (availableSizeForCacheFolderLoc < allocatedSizeForCacheFolderLoc) {
                result = CashedStateEnum.CACHE_STATE_ERROR_DISK_SIZE;
            } else {
                result = CashedStateEnum.CACHE_STATE_ERROR_CACHE_SIZE;
            }
        }
        return result;
    }


    /**
     * Numeric code for the last computed state: the downloading and all-downloaded states pass
     * their enum ids, both errors give -2, both warnings give -1, and anything else gives 0.
     */
    public int getCacheStateForMonitorStateSenderTask() {
        int id;
        switch (cacheState) {
            case CACHE_STATE_DOWNLOAD_TRACKS:
                id = CashedStateEnum.CACHE_STATE_DOWNLOAD_TRACKS.getId();
                break;
            case CACHE_STATE_ALL_TRACKS_DOWNLOADED:
                id = CashedStateEnum.CACHE_STATE_ALL_TRACKS_DOWNLOADED.getId();
                break;
            case CACHE_STATE_ERROR_CACHE_SIZE:
                id = -2;
                break;
            case CACHE_STATE_ERROR_DISK_SIZE:
                id = -2;
                break;
            case CACHE_STATE_WARN_CACHE_SIZE:
                id = -1;
                break;
            case CACHE_STATE_WARN_DISK_SIZE:
                id = -1;
                break;
            default:
                id = 0;
        }
        return id;
    }


    /**
     * Multi-line dump of the last computed sizes in whole megabytes.
     */
    protected StringBuilder createSimpleCacheInfo() {
        StringBuilder sb = new StringBuilder();


        sb.append("simple cache info:");
        sb.append("\n").append("allocatedSizeForCacheFolder = ").append(allocatedSizeForCacheFolder / ONE_MB).append(" Mb");
        sb.append("\n").append("diskFreeSize = ").append(diskFreeSize / ONE_MB).append(" Mb");
        sb.append("\n").append("usedSizeForCacheFolder = ").append(usedSizeForCacheFolder / ONE_MB).append(" Mb");

        sb.append("\n").append("allCcachedTrackSize = ").append(allCcachedTrackSize / ONE_MB).append(" Mb");
        sb.append("\n").append("totalTrackSize = ").append(totalTrackSize / ONE_MB).append(" Mb");

        sb.append("\n").append("availableSizeForCacheFolder = ").append(availableSizeForCacheFolder / ONE_MB).append(" Mb");
        sb.append("\n").append("freeSizeForCacheFolder = ").append(freeSizeForCacheFolder / ONE_MB).append(" Mb");


        return sb;
    }


    /**
     * getAppLogger
     */
    protected IAppLogger getAppLogger()
    {
        return getCcModuleInitializer().getAppLogger();
    }

    /**
     * Get modules builder
     */
    protected CcModuleInitializer getCcModuleInitializer() {
        return CcModuleInitializer.getInstance();
    }

    /**
     * State from the last calculateCacheState call, or UNDEFINED_CACHE_STATE before any call.
     */
    public CashedStateEnum getCacheState() {
        return cacheState;
    }

    /**
     * Looked up through the module initializer on every call; calculateCacheState uses it for its
     * own size query.
     */
    public IDbApiReadCC getDbApiRead() {
        return getCcModuleInitializer().getDbApiReadCC();
    }


}
