/*
 * The single playlist row kind of the memory page.
 */
package com.fm.core.enums;

/**
 * Playlist rows of the memory page.
 */
public enum PlaylistInMemManageType {
    MAIN_SCHEDULE
}
