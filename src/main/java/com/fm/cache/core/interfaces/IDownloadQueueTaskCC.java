/*
 * Called by CacheConverter after a cache conversion to request a rebuild.
 */
package com.fm.cache.core.interfaces;

/**
 * addEventToReBuild
 */
public interface IDownloadQueueTaskCC {
    void addEventToReBuild();
}
