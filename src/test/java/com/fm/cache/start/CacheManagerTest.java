/*
 * Tests the cache manager's control of the clear-cache worker and its space figures. The lifecycle
 * test starts, wakes, stops, resets and restarts the worker, finding its thread by name. The other
 * tests set the host's limit and reserve and the track rows. They then check the used space before
 * and after the worker calculates it, the free-space figures, the bytes checkCapacity asks to
 * free, and the overview shown to the user.
 */
package com.fm.cache.start;

import com.fm.cache.CacheTestBase;
import com.fm.cache.core.CacheOverviewToShow;
import com.fm.cache.task.ClearCacheTask;
import com.fm.core.enums.ContentType;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CacheManagerTest extends CacheTestBase {

    private static final long MB = 1024 * 1024;

    /**
     * Looks for a live thread whose name starts with the task id; getAllStackTraces lists only
     * live threads, so a stopped worker is not found.
     */
    private static boolean workerRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith(ClearCacheTask.getTaskId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    void initStartWakeUpStopAndReset() throws Throwable {
        // A freshly constructed initializer is not initialised, while the shared instance already
        // is before the test runs.
        assertThrows(Exception.class, () -> new CcModuleInitializer().throwIfNotInitialized());
        CcModuleInitializer.getInstance().throwIfNotInitialized();

        cacheManager.clearCacheTaskStartThread();
        assertTrue(workerRuns());
        // Gives the worker time to finish its first pass and go to sleep.
        Thread.sleep(1500);
        // after its first pass the worker sleeps 30 s; a wake-up makes it convert the cache now
        db.configSetting.cacheVersion = 9;
        cacheManager.clearCacheTaskWakeUp();
        long start = System.currentTimeMillis();
        waitFor(() -> db.configSetting.cacheVersion == 10);
        // Well under the 30 s sleep, so the conversion must come from the wake-up.
        assertTrue(System.currentTimeMillis() - start < 10000);

        cacheManager.clearCacheTaskStopThread();
        // Checked right after the stop call, so the worker thread must be gone by the time the
        // call returns.
        assertFalse(workerRuns());
        ClearCacheTask task = ClearCacheTask.getInstance();
        // reset returns null and drops the instance, so getInstance builds a new task, which can
        // then be started again.
        assertNull(ClearCacheTask.reset());
        assertNotSame(task, ClearCacheTask.getInstance());
        cacheManager.clearCacheTaskStartThread();
        assertTrue(workerRuns());
    }

    @Test
    void usedSpaceIsEstimatedThenCalculatedOnTheWorker() throws Throwable {
        // t1 has a row and 1000 B on disk; t2 has a 5000-byte row marked cached but no file.
        addCachedTrack("t1", 1000);
        db.addTrack("t2", 5000, true, ContentType.AUDIO);
        writeFile(new File(cacheFolder, "images/p1.jpg"), 300);
        // before any calculation: the non-track folders plus the database's cached bytes
        assertEquals(300 + 6000, cacheManager.getUsedSpace(cacheFolder));

        cacheManager.clearCacheTaskStartThread();
        // The worker's first pass measures the disk: t1's 1000 B plus the 300-byte image give
        // 1300, and t2's row no longer counts.
        waitFor(() -> usedSpace() == 1300);
        writeFile(new File(cacheFolder, "system/settings"), 700);
        // 700 more bytes in the system folder give 1300 + 700 = 2000 after the recalculation.
        cacheManager.calculateUsedSpaceAsync(INITIATOR);
        waitFor(() -> usedSpace() == 2000);
    }

    /**
     * Wraps getUsedSpace's checked Throwable so the call can be used in a waitFor condition.
     */
    private long usedSpace() {
        try {
            return cacheManager.getUsedSpace(cacheFolder);
        } catch (Throwable ex) {
            throw new AssertionError(ex);
        }
    }

    @Test
    void spaceFigures() throws Throwable {
        host.cacheLimitBytes = 10000;
        host.alwaysFreeDiskSpaceMb = 100;
        db.addTrack("t1", 4000, true, ContentType.AUDIO);
        // With a 10000-byte limit the ideal total is the limit itself, and 4000 cached bytes leave
        // 6000 to write.
        assertEquals(10000, cacheManager.getTotalSpaceWhenIdeal());
        assertEquals(6000, cacheManager.getFreeSpaceToWriteToCacheBytes());
        long free = cacheManager.getFreeSpaceInBytes();
        // The 100 MB reserve comes off the disk's free space; the 64 MB tolerance allows for other
        // writes to the disk in between.
        assertEquals(cacheFolder.getFreeSpace() - 100 * MB, free, 64 * MB);

        // the cached figure is reused while the current one follows the reserve
        host.alwaysFreeDiskSpaceMb = 1100;
        // Raising the reserve to 1100 MB leaves the cached figure as it was, while a fresh reading
        // drops by the extra 1000 MB.
        assertEquals(free, cacheManager.getCachedFreeSpaceInBytes());
        assertEquals(free - 1000 * MB, cacheManager.getFreeSpaceInBytes(), 64 * MB);

        host.cacheLimitBytes = Long.MAX_VALUE / 2;
        // With the limit far above the disk, the bytes free to write follow the disk figure.
        assertEquals(cacheManager.getFreeSpaceInBytes(), cacheManager.getFreeSpaceToWriteToCacheBytes(), 64 * MB);
    }

    @Test
    void checkCapacityCountsWhatMustBeFreed() throws Throwable {
        host.cacheLimitBytes = 10000;
        db.addTrack("t1", 4000, true, ContentType.AUDIO);
        // 4000 of 10000 used leaves 6000 free: 7000 needs 1000 freed, while 6000 fits exactly and
        // needs none.
        assertEquals(1000, cacheManager.checkCapacity(7000));
        assertEquals(0, cacheManager.checkCapacity(6000));

        // over the limit, the overage is freed too
        host.cacheLimitBytes = 3000;
        // The 3000 limit is exceeded by 1000, so 100 more bytes need 1000 + 100 = 1100 freed.
        assertEquals(1100, cacheManager.checkCapacity(100));
    }

    @Test
    void overview() throws Throwable {
        host.cacheLimitBytes = 3 * MB;
        addCachedTrack("t1", 1000);
        // t2 is a 3000-byte video row that is not cached, so it counts only in the all-tracks
        // figures.
        db.addTrack("t2", 3000, false, ContentType.VIDEO);

        CacheOverviewToShow overview = cacheManager.createCacheOverviewToShow();

        // The overview reports the folder above cacheFolder.
        assertEquals(cacheFolder.getParentFile().getAbsolutePath(), overview.getPathToCacheFolder());
        assertEquals(1000, overview.getCachedTracksInBytes());
        assertEquals(1, overview.getCachedTracksCount());
        assertEquals(4000, overview.getAllTracksInBytes());
        assertEquals(2, overview.getAllTracksCount());
        assertEquals(3, overview.getCacheSpaceLimitInMb());
        // 3 MB is 3145728 B; minus the 1000 cached bytes this gives 3144728, which is 2 MB when
        // rounded down to whole megabytes.
        assertEquals(3 * MB - 1000, overview.getAvailableSpaceInBytes());
        assertEquals(2, overview.getAvailableSpaceInMb());
    }
}
