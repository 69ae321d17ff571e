/*
 * Groups the inputs for removing cached tracks while sparing some: the cache folder, two byte
 * amounts, identifiers excluded from deletion, and a completion callback. The only constructor
 * sets all five fields, and the setters replace them one at a time. List and callback references
 * are stored as given, so the caller's later changes to the list show through.
 */
package com.fm.cache.core;

import com.fm.libcore4all.core.RunnableAsSafe;

import java.io.File;
import java.util.List;

public class RemoveTracksWoExcludeParam {
    private File configGetFileCacheFolder;
    /**
     * The zero default is always overwritten by the constructor, and the same holds for
     * limitBytesToDelete.
     */
    private long cachedBytesToDel = 0;
    private long limitBytesToDelete = 0;
    /**
     * Tracks listed here are the ones to keep. Nothing here checks for null, so a null list passed
     * in is stored as null.
     */
    private List<String> trackIdentsToExcludeByDel;
    /**
     * Stored without a null check, so anything that runs it must handle a missing callback.
     */
    private RunnableAsSafe actionWhenDone;

    public RemoveTracksWoExcludeParam(File configGetFileCacheFolder, long cachedBytesToDel, long limitBytesToDelete, List<String> trackIdentsToExcludeByDel, RunnableAsSafe actionWhenDone) {
        this.configGetFileCacheFolder = configGetFileCacheFolder;
        this.cachedBytesToDel = cachedBytesToDel;
        this.limitBytesToDelete = limitBytesToDelete;
        this.trackIdentsToExcludeByDel = trackIdentsToExcludeByDel;
        this.actionWhenDone = actionWhenDone;
    }

    public File getConfigGetFileCacheFolder() {
        return configGetFileCacheFolder;
    }

    public void setConfigGetFileCacheFolder(File configGetFileCacheFolder) {
        this.configGetFileCacheFolder = configGetFileCacheFolder;
    }

    public List<String> getTrackIdentsToExcludeByDel() {
        return trackIdentsToExcludeByDel;
    }

    public void setTrackIdentsToExcludeByDel(List<String> trackIdentsToExcludeByDel) {
        this.trackIdentsToExcludeByDel = trackIdentsToExcludeByDel;
    }

    public RunnableAsSafe getActionWhenDone() {
        return actionWhenDone;
    }

    public void setActionWhenDone(RunnableAsSafe actionWhenDone) {
        this.actionWhenDone = actionWhenDone;
    }

    public long getCachedBytesToDel() {
        return cachedBytesToDel;
    }

    public void setCachedBytesToDel(long cachedBytesToDel) {
        this.cachedBytesToDel = cachedBytesToDel;
    }

    public long getLimitBytesToDelete() {
        return limitBytesToDelete;
    }

    public void setLimitBytesToDelete(long limitBytesToDelete) {
        this.limitBytesToDelete = limitBytesToDelete;
    }
}
