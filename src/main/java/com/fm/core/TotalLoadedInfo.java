package com.fm.core;

/**
 * What is loaded of one playlist.
 */
public class TotalLoadedInfo {
}
