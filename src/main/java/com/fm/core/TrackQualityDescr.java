package com.fm.core;

/**
 * The quality of a saved track.
 */
public class TrackQualityDescr {
}
