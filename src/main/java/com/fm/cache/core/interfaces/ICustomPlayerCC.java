/*
 * Gives the cache module the player's current track as a TotalMainQTrack.
 */
package com.fm.cache.core.interfaces;

import com.fm.core.TotalMainQTrack;

public interface ICustomPlayerCC {
    TotalMainQTrack getCurrentTrack();
}
