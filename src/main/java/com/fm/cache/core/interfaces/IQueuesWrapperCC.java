package com.fm.cache.core.interfaces;

import com.fm.core.PlayerTrack;
import com.fm.core.TrackList;

import java.util.List;

/**
 *
 * IQueuesWrapperCC
 */
public interface IQueuesWrapperCC {
    void getQueuesContainerBackVideoClear();

    /**
     * get all total main tracks as TrackList for schedules processing
     * @throws Throwable
     */
    TrackList getAllTracksToPlayInNearTime() throws Throwable;

    /**
     * getMainBackScheduledTracks
     */
    List<PlayerTrack> getMainBackScheduledTracks();

    /**
     * Clears every queue, unlike the single back video clear above.
     */
    void clearAllQueues();
}
