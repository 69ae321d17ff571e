/*
 * Lists cache states, each with a fixed integer id. Warnings and errors take negative ids, the
 * undefined state takes zero, and the download states take positive ids.
 */
package com.fm.cache.core.enums;

public enum CashedStateEnum {
    CACHE_STATE_WARN_DISK_SIZE(-22),
    CACHE_STATE_WARN_CACHE_SIZE(-11),
    CACHE_STATE_ERROR_DISK_SIZE(-2),
    CACHE_STATE_ERROR_CACHE_SIZE(-1),
    UNDEFINED_CACHE_STATE(0),
    CACHE_STATE_DOWNLOAD_TRACKS(1),
    CACHE_STATE_ALL_TRACKS_DOWNLOADED(2),

    ;
    private int id;
    private CashedStateEnum(int id) {
        this.id=id;
    }

    public int getId() {
        return id;
    }



}
