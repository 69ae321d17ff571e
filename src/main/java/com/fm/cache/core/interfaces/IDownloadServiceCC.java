/*
 * Exposes the download service's current DownloadQueueItem to the cache module.
 */
package com.fm.cache.core.interfaces;

import com.fm.core.DownloadQueueItem;

/**
 * getDownloadQueueItem
 */
public interface IDownloadServiceCC {
    DownloadQueueItem getDownloadQueueItem();
}
