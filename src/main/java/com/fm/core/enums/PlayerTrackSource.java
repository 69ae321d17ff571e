/*
 * The single source a player track can come from.
 */
package com.fm.core.enums;

/**
 * Where a player's track comes from.
 */
public enum PlayerTrackSource {
    SCHEDULE
}
