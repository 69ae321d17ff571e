/*
 * Audio or video content; only VIDEO answers isVideo.
 */
package com.fm.core.enums;

/**
 * Content type of a track.
 */
public enum ContentType {
    AUDIO, VIDEO;

    public boolean isVideo() {
        return this == VIDEO;
    }
}
