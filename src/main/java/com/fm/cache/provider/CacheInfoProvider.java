package com.fm.cache.provider;

import com.fm.core.StatInfo;

/**
 * Provides some basic information about Cached tracks and allowed sizes
 */
public class CacheInfoProvider extends CacheInfoProviderBase {

    /**
     * Constructor
     * @throws Throwable
     */
    public CacheInfoProvider() throws Throwable
    {
        // Sizes are computed once, in the constructor, so fresh numbers need a new instance.
        StatInfo sizeStats = getDbApiRead().getCachedTracksSizeStats();
        calculateCacheState(sizeStats);
    }






}
