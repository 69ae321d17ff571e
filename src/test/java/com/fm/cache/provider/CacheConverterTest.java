/*
 * Tests the cache conversion and the inventory. One test starts the worker on a cache stored as
 * version 0 and checks what it kept, deleted and reported, then checks that a second conversion
 * changes nothing. The other test runs the inventory directly on rows and folders that disagree in
 * known ways.
 */
package com.fm.cache.provider;

import com.fm.cache.CacheTestBase;
import com.fm.core.enums.ContentType;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CacheConverterTest extends CacheTestBase {

    @Test
    void workerConvertsAnOldCacheOnce() throws Throwable {
        // Version 0 makes the worker convert the cache when it starts.
        db.configSetting.cacheVersion = 0;
        addCachedTrack("good", 100);
        // orphan has a folder and a file but no row; loose is a file directly in store, outside
        // any track folder.
        File orphan = writeFile(new File(trackFolder("orphan"), "orphan.m3u8"), 100).getParentFile();
        File loose = writeFile(new File(trackFolder("good").getParentFile(), "loose.m3u8"), 100);
        cacheManager.clearCacheTaskStartThread();

        // The test treats the rebuild event as the sign that conversion has finished.
        waitFor(() -> host.events.contains("addEventToReBuild"));

        assertEquals(10, db.configSetting.getCacheVersion());
        assertTrue(trackFolder("good").exists());
        assertTrue(db.getTrackByIdent("good").loaded);
        assertFalse(orphan.exists());
        assertFalse(loose.exists());
        assertTrue(host.events.contains("progress CACHE_UPGRADING_ALERT 20"));
        assertTrue(host.events.contains("progress CACHE_UPGRADING_ALERT 100"));

        // with 10 stored it does nothing
        int eventCount = host.events.size();
        // The orphan is written again, so the next assert can show that the second call left it in
        // place.
        writeFile(new File(orphan, "orphan.m3u8"), 100);
        // Called on the test's thread with a breaker that never stops, so it returns only when the
        // call has finished.
        CacheConverter.getInstance().convertCacheToActualVersionIfNeed(NO_STOP_BREAKER);
        assertTrue(orphan.exists());
        // No new host event means no progress was reported and nothing was rebuilt.
        assertEquals(eventCount, host.events.size());
    }

    @Test
    void inventoryResetsTracksWhoseFolderIsMissingOrWrong() throws Throwable {
        // good and video have a loaded row and one file of the right type. notLoaded has a folder
        // but its row is not loaded. twoFiles has two .m3u8 files, wrongType is video with an
        // .m3u8 file, and missing has a loaded row but no folder.
        addCachedTrack("good", 100);
        db.addTrack("video", 100, true, ContentType.VIDEO);
        writeFile(new File(trackFolder("video"), "v.mp4"), 100);
        addCachedTrack("notLoaded", 100).loaded = false;
        addCachedTrack("twoFiles", 100);
        writeFile(new File(trackFolder("twoFiles"), "second.m3u8"), 100);
        db.addTrack("wrongType", 100, true, ContentType.VIDEO);
        writeFile(new File(trackFolder("wrongType"), "w.m3u8"), 100);
        db.addTrack("missing", 100, true, ContentType.AUDIO);

        CacheInventory.getInstance().cacheInventorizationAllPartsAsSafe(NO_STOP_BREAKER);

        for (String ident : new String[]{"good", "video"}) {
            assertTrue(trackFolder(ident).exists());
            assertTrue(db.getTrackByIdent(ident).loaded);
        }
        // For each of these the test expects the folder gone and the row marked not loaded.
        for (String ident : new String[]{"notLoaded", "twoFiles", "wrongType", "missing"}) {
            assertFalse(trackFolder(ident).exists(), ident);
            assertFalse(db.getTrackByIdent(ident).loaded, ident);
        }
        assertTrue(host.events.contains("progress CACHE_INVENTORIZATION_ALERT 100"));
    }
}
