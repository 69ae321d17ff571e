/*
 * Names each kind of cache clearing event with a fixed integer id. The ids run from 0 to 9 in
 * declaration order, so getId currently equals ordinal() for every constant. Inserting a constant
 * in the middle would break that match unless the ids are renumbered.
 */
package com.fm.cache.core.enums;

public enum ClearCacheEventType {
    cacheManager_calculateUsedSpace(0),
    dataUpdater_cleaningGarbage(1),
    cacheManager_cleanUserDataAsync(2),
    cacheManager_cleanAllAsync(3),

    cacheManager_removeTracksFromOnlyCacheAsync(4),
    cacheManager_fullRemoveTracksFromCacheFtDbAsync(5),
    cacheManager_removeTracksFromCacheOnlyAsyncExceptExcluded(6),
    cacheManager_removeTracksFromCacheOnly_toGetSpaceForOrders(7),
    cacheManager_removeTracksFromCacheOnly_toGetSpaceForMainOrBackSchedules(8),

    removeAnyFoldersFtFiles(9),

    ;
    private int id;
    private ClearCacheEventType(int id) {
        this.id=id;
    }

    public int getId() {
        return id;
    }

}
