/*
 * Covers the ways tracks leave the cache. These are: removing files but keeping rows, removing
 * files and rows, removing tracks unused for too long, sweeping everything except excluded tracks,
 * freeing until a need is met, and removing arbitrary paths. Jobs queued through cacheManager run
 * on the clear-cache worker started in each test and finish through a latch or waitFor. The
 * ClearCacheProvider calls run on the test thread and return the bytes deleted. The current track,
 * the current video track and the download queue item are kept in every case that sets them.
 */
package com.fm.cache.provider;

import com.fm.cache.CacheTestBase;
import com.fm.cache.core.RemoveTracksWoExcludeParam;
import com.fm.core.DownloadQueueItem;
import com.fm.core.PlayerTrack;
import com.fm.core.TotalMainQTrack;
import com.fm.core.enums.PlayerTrackSource;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoveTracksTest extends CacheTestBase {

    /**
     * Wraps the track's row as a schedule player track, used to set the host's current and queued
     * items.
     */
    private PlayerTrack playerTrack(String ident) {
        return new PlayerTrack(db.getTrackByIdent(ident), null, PlayerTrackSource.SCHEDULE);
    }

    @Test
    void removeFromCacheOnlyKeepsRowsAndTheTracksInUse() throws Throwable {
        List<String> idents = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            addCachedTrack("t" + i, 100);
            idents.add("t" + i);
        }
        host.downloadQueue.addAll(idents);
        host.currentTrack = new TotalMainQTrack(playerTrack("t0"));
        host.currentVideoTrack = new TotalMainQTrack(playerTrack("t1"));
        host.downloadQueueItem = new DownloadQueueItem(playerTrack("t2"));
        CountDownLatch done = new CountDownLatch(1);
        cacheManager.clearCacheTaskStartThread();

        // Twelve tracks is more than ten, so the removal shows progress at 0, as checked below.
        cacheManager.removeTracksFromCacheOnlyAsync(cacheFolder, idents, INITIATOR, done::countDown);
        await(done);

        for (int i = 0; i < 12; i++) {
            // t0, t1 and t2 are the current track, the current video track and the download item,
            // so they keep their folder, loaded flag and queue place; the other nine lose all
            // three while their rows stay.
            boolean inUse = i < 3;
            assertEquals(inUse, trackFolder("t" + i).exists());
            assertEquals(inUse, db.getTrackByIdent("t" + i).loaded);
            assertEquals(inUse, host.downloadQueue.contains("t" + i));
        }
        assertTrue(host.events.contains("clearCacheProgress 0"));
        assertTrue(host.events.contains("clearAlert CLEAR_CACHE_PROCESS_ALERT"));
    }

    @Test
    void fullRemovalDeletesFoldersAndRowsThenRunsDone() throws Throwable {
        for (String ident : Arrays.asList("f1", "f2", "f3")) {
            addCachedTrack(ident, 100);
        }
        CountDownLatch done = new CountDownLatch(1);
        cacheManager.clearCacheTaskStartThread();

        // Only f1 and f2 are named; f3 is the control.
        cacheManager.fullRemoveTracksFromCacheFtDbAsync(cacheFolder, Arrays.asList("f1", "f2"), INITIATOR,
                done::countDown);
        await(done);

        for (String ident : Arrays.asList("f1", "f2")) {
            assertFalse(trackFolder(ident).exists());
            assertNull(db.getTrackByIdent(ident));
        }
        assertTrue(trackFolder("f3").exists());
        assertTrue(db.getTrackByIdent("f3").loaded);
    }

    @Test
    void unusedTracksAreReturnedAndRemoved() throws Throwable {
        // A lifetime of one day; old's last use is set two days back, while fresh was stamped with
        // the current time when added.
        host.unusedTrackLifeTimeSec = 24 * 3600;
        addCachedTrack("old", 100);
        addCachedTrack("fresh", 100);
        db.lastUse.put("old", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        cacheManager.clearCacheTaskStartThread();

        // The unused tracks are returned at once while their removal runs on the worker, hence the
        // waitFor below.
        Map<String, Long> unused = cacheManager.cleanUnusedTracksAsync(cacheFolder, INITIATOR);

        assertEquals(Collections.singleton("old"), unused.keySet());
        waitFor(() -> db.getTrackByIdent("old") == null);
        assertFalse(trackFolder("old").exists());
        assertTrue(trackFolder("fresh").exists());
    }

    @Test
    void sweepKeepsExcludedAndPlayingTracks() throws Throwable {
        for (String ident : Arrays.asList("excluded", "playing", "c", "d")) {
            addCachedTrack(ident, 100);
        }
        // A file lying directly in the tracks folder and belonging to no track, which the sweep
        // must also delete.
        File loose = writeFile(new File(trackFolder("c").getParentFile(), "loose.tmp"), 10);
        host.currentTrack = new TotalMainQTrack(playerTrack("playing"));
        CountDownLatch done = new CountDownLatch(1);
        cacheManager.clearCacheTaskStartThread();

        // 60 MB to free is over the 50 MB at which progress is shown.
        cacheManager.removeTracksFromCacheOnlyAsyncExceptExcluded(cacheFolder, 60L * 1024 * 1024, 0,
                Collections.singletonList("excluded"), INITIATOR, done::countDown);
        await(done);

        assertTrue(trackFolder("excluded").exists());
        assertTrue(trackFolder("playing").exists());
        assertFalse(trackFolder("c").exists());
        assertFalse(trackFolder("d").exists());
        assertFalse(loose.exists());
        // Swept tracks keep their row, with the loaded flag cleared.
        assertFalse(db.getTrackByIdent("c").loaded);
        assertTrue(db.getTrackByIdent("excluded").loaded);
        // above 50 MB to free, the progress is shown
        assertTrue(host.events.contains("clearCacheProgress 0"));
    }

    @Test
    void sweepStopsOncePastTheLimit() throws Throwable {
        for (String ident : Arrays.asList("a", "b", "c")) {
            addCachedTrack(ident, 100);
        }
        // Three 100-byte tracks with 150 as the limit: after one track 100 bytes are deleted, not
        // yet past it; after two, 200 are, so the sweep stops with one folder left.
        long deleted = ClearCacheProvider.getInstance().removeCacheExceptExcluded(
                new RemoveTracksWoExcludeParam(cacheFolder, 300, 150, null, null));

        assertEquals(200, deleted);
        assertEquals(1, trackFolder("a").getParentFile().list().length);
    }

    @Test
    void freeingStopsOnlyPastTheNeedAndSkipsThePlayingTrack() throws Throwable {
        for (String ident : Arrays.asList("playing", "a", "b", "c")) {
            addCachedTrack(ident, 1000);
        }
        host.currentTrack = new TotalMainQTrack(playerTrack("playing"));

        // playing is skipped as the current track; a brings the total to 1000 B and b to 2000 B,
        // after which c is left.
        long deleted = ClearCacheProvider.getInstance().tryDeleteTracksToFreeSpaceNeeding(
                cacheFolder, Arrays.asList("playing", "a", "b", "c"), 1000, 0);

        // exactly the need is not enough: the next track goes too
        assertEquals(2000, deleted);
        assertTrue(trackFolder("playing").exists());
        assertFalse(trackFolder("a").exists());
        assertFalse(trackFolder("b").exists());
        assertTrue(trackFolder("c").exists());
        assertFalse(db.getTrackByIdent("b").loaded);
    }

    @Test
    void removeAnyPathsGoesOnPastABadOne() throws Throwable {
        File file = writeFile(new File(cacheFolder, "images/a.jpg"), 10);
        // folder is the system folder, two levels above the file, so a whole tree is removed.
        File folder = writeFile(new File(cacheFolder, "system/sub/b.dat"), 10).getParentFile().getParentFile();
        cacheManager.clearCacheTaskStartThread();

        // A NUL character cannot appear in a path, so the middle entry fails with
        // InvalidPathException; the error is logged and the third entry is still removed.
        cacheManager.removeAnyFoldersFtFiles(Arrays.asList(file.getAbsolutePath(), "bad\0path", folder.getAbsolutePath()),
                INITIATOR);

        // Waits on the last path's removal, which comes after the bad one.
        waitFor(() -> !folder.exists());
        assertFalse(file.exists());
        assertTrue(host.log.stream().anyMatch(line -> line.startsWith("ERROR") && line.contains("InvalidPathException")));
    }
}
