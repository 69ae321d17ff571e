/*
 * Offers two track removal modes with fixed ids 0 and 1, which getId returns as declared.
 */
package com.fm.cache.core.enums;

public enum  RemoveTrackType {

    CLEAR_CACHE_ONLY(0),
    FULL_REMOVE_TRACK_FROM_CACHE_FT_DB(1),

    ;
    private int id;
    private RemoveTrackType(int id) {
        this.id=id;
    }

    public int getId() {
        return id;
    }

}
