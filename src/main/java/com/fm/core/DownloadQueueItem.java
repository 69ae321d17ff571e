/*
 * Wraps the PlayerTrack that a download works on; the track is fixed when the item is built.
 */
package com.fm.core;

/**
 * The item the download service works on.
 */
public class DownloadQueueItem {
    private final PlayerTrack downloadingTrack;

    public DownloadQueueItem(PlayerTrack downloadingTrack) {
        this.downloadingTrack = downloadingTrack;
    }

    public PlayerTrack getDownloadingTrack() {
        return downloadingTrack;
    }
}
