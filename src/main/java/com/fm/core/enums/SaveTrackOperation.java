/*
 * The single operation used when a track's info is saved.
 */
package com.fm.core.enums;

/**
 * Operations when a track's info is saved.
 */
public enum SaveTrackOperation {
    STO_TRACK_IS_NOT_LOADED_WO_ERRORS
}
