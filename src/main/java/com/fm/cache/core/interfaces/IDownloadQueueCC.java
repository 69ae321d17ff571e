/*
 * Lets the cache module drop one track by ident, or clear everything.
 */
package com.fm.cache.core.interfaces;

/**
 * remove
 */
public interface IDownloadQueueCC {
    boolean remove(String trackIdent);

    void clear();
}
