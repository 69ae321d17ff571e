/*
 * Groups the inputs for an asynchronous track removal: the cache folder, the identifiers of the
 * tracks to remove, and a callback for when the work finishes. The constructor and setters store
 * the given references directly, so later changes the caller makes to the list are visible through
 * this object.
 */
package com.fm.cache.core;

import com.fm.libcore4all.core.RunnableAsSafe;

import java.io.File;
import java.util.List;

public class RemoveTracksAsyncParam {
    private File configGetFileCacheFolder;
    private List<String> trackIdents;
    private RunnableAsSafe actionWhenDone;

    public RemoveTracksAsyncParam(File configGetFileCacheFolder, List<String> trackIdents, RunnableAsSafe actionWhenDone) {
        this.configGetFileCacheFolder = configGetFileCacheFolder;
        this.trackIdents = trackIdents;
        this.actionWhenDone = actionWhenDone;
    }

    public File getConfigGetFileCacheFolder() {
        return configGetFileCacheFolder;
    }

    public void setConfigGetFileCacheFolder(File configGetFileCacheFolder) {
        this.configGetFileCacheFolder = configGetFileCacheFolder;
    }

    public List<String> getTrackIdents() {
        return trackIdents;
    }

    public void setTrackIdents(List<String> trackIdents) {
        this.trackIdents = trackIdents;
    }

    public RunnableAsSafe getActionWhenDone() {
        return actionWhenDone;
    }

    public void setActionWhenDone(RunnableAsSafe actionWhenDone) {
        this.actionWhenDone = actionWhenDone;
    }
}
