/*
 * Groups the inputs for freeing cache space: the cache folder, the amount of space needed, and a
 * callback to run when done. All three are set by the constructor and can each be replaced through
 * a setter. The stored references are kept as given, with no null checks.
 */
package com.fm.cache.core;

import com.fm.core.RunnableAsSafeBool;

import java.io.File;

public class RemoveTracksForOrdersParam {
    private File configGetFileCacheFolder;
    private long spaceNeeding;
    /**
     * Unlike the other removal params in this package, the callback here is a RunnableAsSafeBool
     * rather than a RunnableAsSafe.
     */
    private RunnableAsSafeBool actionWhenDone;

    public RemoveTracksForOrdersParam(File configGetFileCacheFolder, long spaceNeeding, RunnableAsSafeBool actionWhenDone) {
        this.configGetFileCacheFolder = configGetFileCacheFolder;
        this.spaceNeeding = spaceNeeding;
        this.actionWhenDone = actionWhenDone;
    }

    public File getConfigGetFileCacheFolder() {
        return configGetFileCacheFolder;
    }

    public void setConfigGetFileCacheFolder(File configGetFileCacheFolder) {
        this.configGetFileCacheFolder = configGetFileCacheFolder;
    }

    public long getSpaceNeeding() {
        return spaceNeeding;
    }

    public void setSpaceNeeding(long spaceNeeding) {
        this.spaceNeeding = spaceNeeding;
    }

    public RunnableAsSafeBool getActionWhenDone() {
        return actionWhenDone;
    }

    public void setActionWhenDone(RunnableAsSafeBool actionWhenDone) {
        this.actionWhenDone = actionWhenDone;
    }
}
