/*
 * Single hook that triggers rebuildFtRepaintTotalMainQueue on the queue updater task.
 */
package com.fm.cache.core.interfaces;

/**
 * rebuildFtRepaintTotalMainQueue
 */
public interface ITotalMainQueueUpdaterTaskCC {
    void rebuildFtRepaintTotalMainQueue();
}
