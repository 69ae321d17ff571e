/*
 * Gives the cache module the video presenter's current background track.
 */
package com.fm.cache.core.interfaces;

import com.fm.core.TotalMainQTrack;

/**
 * getCurrentBackgroundTrack
 */
public interface IVideoPlayerPresenterCC {
    TotalMainQTrack getCurrentBackgroundTrack();
}
