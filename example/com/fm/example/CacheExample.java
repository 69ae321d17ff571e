/*
 * Runs the cache module end to end on a HostDb filled here. main writes five zero-filled track
 * folders with matching loaded rows, hands the db, a HostRuntimeCache over it and the folder to
 * HostServices, then starts the CacheManager worker. It queues a cache-only removal and then a
 * space request for orders, waiting for each through a latch that its callback counts down. It
 * then asks for a used-space recount and prints overviews before and after. The calls run in the
 * order the test base also uses: initModule, then getInstance, then the worker's start.
 */
package com.fm.example;

import com.fm.cache.core.CacheOverviewToShow;
import com.fm.cache.start.CacheManager;
import com.fm.core.AudioOrder;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.Schedule;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.core.enums.ClearCacheEventInitiator;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.DownloadQueueTrackEnum;
import com.fm.core.enums.TrackLoadedStateEnum;
import com.fm.host.HostDb;
import com.fm.host.HostRuntimeCache;
import com.fm.host.HostServices;
import com.fm.utils.CacheUtils;
import com.fm.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cache module's start as its caller runs it, with the host stand-in's services: lays out a
 * cache of five tracks, removes two of them from the cache, frees space for orders and stops.
 */
public class CacheExample {

    private static final long KB = 1024;

    public static void main(String[] args) throws Throwable {
        // With no argument the example works in a fresh temporary folder and deletes it at the
        // end; a folder given as the first argument is used and left in place.
        boolean temporary = args.length == 0;
        File cacheFolder = temporary ? Files.createTempDirectory("fm-cache").toFile() : new File(args[0]);
        HostDb db = new HostDb();
        // The converter test shows that a stored version of 10 makes the converter do nothing, so
        // the worker starts on this layout as written.
        db.configSetting.cacheVersion = 10;
        // Five tracks of 300, 200, 500, 100 and 150 KB, 1250 KB in all; only v1 is video and so
        // gets an .mp4 file, the rest .m3u8.
        addTrack(db, cacheFolder, "a1", 300 * KB, ContentType.AUDIO);
        addTrack(db, cacheFolder, "a2", 200 * KB, ContentType.AUDIO);
        addTrack(db, cacheFolder, "v1", 500 * KB, ContentType.VIDEO);
        addTrack(db, cacheFolder, "a3", 100 * KB, ContentType.AUDIO);
        addTrack(db, cacheFolder, "a4", 150 * KB, ContentType.AUDIO);
        // a1 and a2 are in the main schedule, v1 in the background one and a3 in a finished order,
        // which leaves a4 in no schedule and no order.
        db.addPlaylist("p1", AbstractPlaylistTypeStrEnum.USER_TYPE, "a1", "a2");
        db.addPlaylist("b1", AbstractPlaylistTypeStrEnum.BACK_SCHEDULE, "v1");
        db.weekSchedule.add(new Schedule("p1"));
        db.backgroundSchedule.add(new Schedule("b1"));
        db.orders.add(new AudioOrder("a3", AudioOrderCommandStateEnum.DONE));
        HostServices host = new HostServices(db, new HostRuntimeCache(db), cacheFolder);
        System.out.println("Cache folder " + cacheFolder + ": tracks " + trackFolders(cacheFolder)
                + " (main schedule a1 a2, background v1, finished order a3)");

        host.initModule();
        CacheManager cacheManager = CacheManager.getInstance();
        cacheManager.clearCacheTaskStartThread();
        System.out.println("Worker started");
        printOverview(cacheManager);

        // The job runs on the worker, so main blocks on the latch that the callback counts down;
        // await gives up after 30 seconds and the printout follows either way.
        final CountDownLatch removed = new CountDownLatch(1);
        cacheManager.removeTracksFromCacheOnlyAsync(cacheFolder, Arrays.asList("a2", "a4"),
                ClearCacheEventInitiator.ClearCacheProvider_getUsedSpace, removed::countDown);
        removed.await(30, TimeUnit.SECONDS);
        // All rows and the rows read as CACHED are printed next to the folders, so the line shows
        // folders, rows and loaded flags side by side.
        System.out.println("Removed a2 and a4 from the cache only: tracks " + trackFolders(cacheFolder)
                + ", rows kept " + db.tracks.keySet() + ", cached rows " + cachedRows(db));

        final CountDownLatch freed = new CountDownLatch(1);
        // The callback runs on another thread, so it sets the AtomicBoolean before counting down
        // the latch, and the read after await sees that value.
        final AtomicBoolean success = new AtomicBoolean();
        // Asks for 300 KB, which is 307200 bytes, with DownloadQueueTrackEnum.ORDERS naming what
        // the space is for.
        cacheManager.clearSpaceToDownloadOrdersOrMainOrBackSchedules(cacheFolder, 300 * KB,
                ClearCacheEventInitiator.ClearCacheProvider_getUsedSpace, result -> {
                    success.set(result);
                    freed.countDown();
                }, DownloadQueueTrackEnum.ORDERS);
        freed.await(30, TimeUnit.SECONDS);
        System.out.println("Asked to free 300 KB for orders, the callback answered " + success.get()
                + "; tracks left " + trackFolders(cacheFolder));

        // This call takes no callback, so main sleeps 1.5 s to give the recount time before the
        // second overview is read.
        cacheManager.calculateUsedSpaceAsync(ClearCacheEventInitiator.ClearCacheProvider_getUsedSpace);
        Thread.sleep(1500);
        printOverview(cacheManager);

        cacheManager.clearCacheTaskStopThread();
        System.out.println("Worker stopped");
        if (temporary) {
            FileUtils.deleteRecursive(cacheFolder);
        }
    }

    /**
     * Writes one track where CacheUtils looks for it, store/<ident>/<ident>.m3u8 (or .mp4 for
     * video), filled with zero bytes, and adds a loaded row of the same size. bytes must fit in an
     * int, because the array is sized by a cast. Example: "a1" with 300 KB gives store/a1/a1.m3u8
     * of 307200 bytes.
     */
    private static void addTrack(HostDb db, File cacheFolder, String ident, long bytes, ContentType contentType) throws Exception {
        File trackFolder = CacheUtils.getInstance().getCachedTrackFolder(cacheFolder, ident);
        trackFolder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(trackFolder, ident + (contentType.isVideo() ? ".mp4" : ".m3u8")))) {
            out.write(new byte[(int) bytes]);
        }
        db.addTrack(ident, bytes, true, contentType);
    }

    private static String trackFolders(File cacheFolder) {
        // Sorted, so the printout does not depend on the order in which the file system lists
        // folders.
        String[] names = CacheUtils.getInstance().getCacheAudioFolder(cacheFolder).list();
        Arrays.sort(names);
        return String.join(" ", names);
    }

    private static String cachedRows(HostDb db) {
        StringBuilder sb = new StringBuilder();
        for (PlaylistBaseTrack track : db.getAllTracks(TrackLoadedStateEnum.CACHED)) {
            // A space goes before every ident but the first, because the builder is empty only
            // before the first append.
            sb.append(sb.length() > 0 ? " " : "").append(track.ident);
        }
        return sb.toString();
    }

    private static void printOverview(CacheManager cacheManager) throws Throwable {
        CacheOverviewToShow overview = cacheManager.createCacheOverviewToShow();
        // Byte counts are divided by KB in long arithmetic, so they round down: 1250 KB plus 512
        // bytes prints as 1250.
        System.out.println("Overview: cached " + overview.getCachedTracksInBytes() / KB + " KB in "
                + overview.getCachedTracksCount() + " of " + overview.getAllTracksCount() + " tracks ("
                + overview.getAllTracksInBytes() / KB + " KB in all), limit " + overview.getCacheSpaceLimitInMb()
                + " MB, available " + overview.getAvailableSpaceInMb() + " MB");
    }
}
