/*
 * Checks how clearSpaceToDownloadOrdersOrMainOrBackSchedules picks tracks to delete when space is
 * needed for orders or for the main schedule. Each test starts from four 1000-byte cached tracks
 * laid out by layOutSchedules. freeSpace queues the request, blocks on a latch until the worker's
 * callback arrives, and keeps the callback's result in success. In the cases shown, the track in
 * no schedule goes first in a sweep. Then tracks of the main schedule or of finished orders go,
 * depending on the case, and the background track v1 stays untouched in every case checked.
 */
package com.fm.cache.provider;

import com.fm.cache.CacheTestBase;
import com.fm.core.AudioOrder;
import com.fm.core.Schedule;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.core.enums.DownloadQueueTrackEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FreeSpaceTest extends CacheTestBase {

    /**
     * Set on the worker thread inside the callback and read by the test after the latch, hence
     * atomic.
     */
    private final AtomicBoolean success = new AtomicBoolean();

    /**
     * Main schedule m1 m2, background schedule v1, and o1 in no schedule.
     */
    @BeforeEach
    void layOutSchedules() throws Exception {
        for (String ident : Arrays.asList("m1", "m2", "v1", "o1")) {
            addCachedTrack(ident, 1000);
        }
        db.addPlaylist("p1", AbstractPlaylistTypeStrEnum.USER_TYPE, "m1", "m2");
        db.addPlaylist("b1", AbstractPlaylistTypeStrEnum.BACK_SCHEDULE, "v1");
        db.weekSchedule.add(new Schedule("p1"));
        db.backgroundSchedule.add(new Schedule("b1"));
        // Loads the runtime cache after the rows, playlists and schedules exist.
        host.runtimeCache.loadFromFileCache();
        cacheManager.clearCacheTaskStartThread();
    }

    /**
     * Blocks until the callback reports whether the requested bytes were freed; the result is left
     * in success.
     */
    private void freeSpace(long bytes, DownloadQueueTrackEnum forWhat) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        cacheManager.clearSpaceToDownloadOrdersOrMainOrBackSchedules(cacheFolder, bytes, INITIATOR, result -> {
            success.set(result);
            done.countDown();
        }, forWhat);
        await(done);
    }

    @Test
    void forOrdersUnderTheAllowanceSweepsThenTakesMainScheduleTracks() throws Throwable {
        // Needing 1500 B: the sweep frees o1 (1000 B), which is still short, so m1 from the main
        // schedule goes too, reaching 2000 B; m2 and the background track v1 stay.
        freeSpace(1500, DownloadQueueTrackEnum.ORDERS);

        assertTrue(success.get());
        assertFalse(trackFolder("o1").exists());
        assertFalse(trackFolder("m1").exists());
        assertTrue(trackFolder("m2").exists());
        assertTrue(trackFolder("v1").exists());
        assertFalse(db.getTrackByIdent("m1").loaded);

        // the sweep's o2 and the main track m2 together fall short of 2500 B
        addCachedTrack("o2", 1000);
        freeSpace(2500, DownloadQueueTrackEnum.ORDERS);

        // The result is false, yet both tracks are deleted: bytes freed on the way are not
        // restored.
        assertFalse(success.get());
        assertFalse(trackFolder("o2").exists());
        assertFalse(trackFolder("m2").exists());
    }

    @Test
    void forOrdersOverTheAllowanceTakesFinishedOrdersNotInWork() throws Throwable {
        // A limit of 0 puts the order tracks over their allowance.
        host.orderCacheLimitBytes = 0;
        for (String ident : Arrays.asList("done", "notDone", "inWork")) {
            addCachedTrack(ident, 1000);
        }
        db.orders.add(new AudioOrder("done", AudioOrderCommandStateEnum.DONE));
        db.orders.add(new AudioOrder("notDone", AudioOrderCommandStateEnum.NOT_DONE));
        db.orders.add(new AudioOrder("inWork", AudioOrderCommandStateEnum.DONE_DELIVERED));
        // inWork has an IN_WORK order besides a DONE_DELIVERED one, and that keeps its file.
        db.orders.add(new AudioOrder("inWork", AudioOrderCommandStateEnum.IN_WORK));

        // done and notDone free 2000 B against the 1500 needed, so o1, which is outside every
        // schedule, is not touched.
        freeSpace(1500, DownloadQueueTrackEnum.ORDERS);

        assertTrue(success.get());
        assertFalse(trackFolder("done").exists());
        assertFalse(trackFolder("notDone").exists());
        assertTrue(trackFolder("inWork").exists());
        assertTrue(trackFolder("o1").exists());
    }

    @Test
    void forSchedulesKeepsTheIdealQueuesAndTakesMainTracksPastThem() throws Throwable {
        // One hour of 1800-second tracks is two tracks, so m1 and m2 fill the ideal queue and m3,
        // in a second main playlist, falls past it.
        host.playingQueueHours = 1;
        host.trackDurationSec = 1800;
        addCachedTrack("m3", 1000);
        db.addPlaylist("p2", AbstractPlaylistTypeStrEnum.USER_TYPE, "m3");
        db.weekSchedule.add(new Schedule("p2"));
        // Reloaded so the runtime cache includes p2.
        host.runtimeCache.loadFromFileCache();

        // o1 from the sweep (1000 B) plus m3 (1000 B) give 2000 B of the 1500 needed.
        freeSpace(1500, DownloadQueueTrackEnum.MAIN_SCHEDULE);

        assertTrue(success.get());
        assertFalse(trackFolder("o1").exists());
        assertFalse(trackFolder("m3").exists());
        assertFalse(db.getTrackByIdent("m3").loaded);
        assertTrue(trackFolder("m1").exists());
        assertTrue(trackFolder("m2").exists());
        assertTrue(trackFolder("v1").exists());

        // the sweep's o2 falls short of 1500 B, and only the ideal queues are left
        addCachedTrack("o2", 1000);
        freeSpace(1500, DownloadQueueTrackEnum.MAIN_SCHEDULE);

        // o2 frees only 1000 B and the ideal queue's tracks are not touched, so the request fails.
        assertFalse(success.get());
        assertFalse(trackFolder("o2").exists());
        assertTrue(trackFolder("m1").exists());
    }
}
