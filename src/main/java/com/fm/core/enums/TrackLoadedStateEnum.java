/*
 * Chooses between reading only cached tracks and reading all tracks.
 */
package com.fm.core.enums;

/**
 * Which tracks to read: the cached ones or all.
 */
public enum TrackLoadedStateEnum {
    CACHED, ALL
}
