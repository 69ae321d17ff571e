/*
 * Exercises ClearCacheProvider directly and the cache manager's clean-up jobs: staged garbage
 * cleaning after a schedule change, matching image files to playlists, deletion in portions,
 * clearing user data, clearing everything and detecting schedule changes. The asynchronous jobs
 * run on the clear-cache worker. Each such test therefore starts the worker with
 * clearCacheTaskStartThread before queuing work. It then waits on a latch, waitFor or
 * waitForQueuedJobs before checking the database, the folders under cacheFolder and the events
 * recorded in host.events.
 */
package com.fm.cache.provider;

import com.fm.cache.CacheTestBase;
import com.fm.core.AnyPlaylist;
import com.fm.core.PlayerTrack;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.Schedule;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.PlayerTrackSource;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CleaningTest extends CacheTestBase {

    /**
     * Locks host.events while counting, because events are recorded from the worker thread while
     * the test reads them.
     */
    private int count(String event) {
        synchronized (host.events) {
            return Collections.frequency(host.events, event);
        }
    }

    @Test
    void garbageRunsTheStagesWhenASchedulesChangedThenResetsTheFlags() throws Throwable {
        // main schedule p1 (m1), background b1 (v1), and the old playlist "old" (x1) to delete
        for (String ident : Arrays.asList("m1", "v1", "x1")) {
            addCachedTrack(ident, 1000);
        }
        db.addPlaylist("p1", AbstractPlaylistTypeStrEnum.USER_TYPE, "m1");
        db.addPlaylist("b1", AbstractPlaylistTypeStrEnum.BACK_SCHEDULE, "v1");
        db.addPlaylist("old", AbstractPlaylistTypeStrEnum.USER_TYPE, "x1");
        db.playlistIdentsToDelete.add("old");
        db.weekSchedule.add(new Schedule("p1"));
        db.backgroundSchedule.add(new Schedule("b1"));
        // Only the main/background change flag is raised, so the stages tied to it are expected to
        // run; the test also expects the flag back at 0 afterwards.
        db.configSetting.clearCacheMainBackScheduleWasChanged = 1;
        db.configSetting.clearCacheAnnouncesScheduleWasChanged = 0;
        // Loads the runtime cache only after the rows and schedules exist, so it sees p1 and b1.
        host.runtimeCache.loadFromFileCache();
        // Three 1000-byte tracks give 3000 bytes against a 1500 limit, so the cache is over its
        // limit.
        host.cacheLimitBytes = 1500;
        // p1.jpg is named after an existing playlist and must survive; gone.png matches no
        // playlist and must be deleted.
        File ownImage = writeFile(new File(cacheFolder, "images/p1.jpg"), 1);
        File foreignImage = writeFile(new File(cacheFolder, "images/gone.png"), 1);
        cacheManager.clearCacheTaskStartThread();

        cacheManager.cleaningGarbageAsync(INITIATOR);

        // The foreign image's removal is the point the test waits for before checking everything
        // else.
        waitFor(() -> !foreignImage.exists());
        assertEquals(Integer.valueOf(0), db.configSetting.getClearCacheMainBackScheduleWasChanged());
        assertTrue(ownImage.exists());
        // stage 1: the old playlist and its track
        assertFalse(db.playlistTypes.containsKey("old"));
        assertNull(db.getTrackByIdent("x1"));
        assertFalse(trackFolder("x1").exists());
        // stage 35: the background schedule's track leaves the cache, the main schedule's stays
        assertFalse(trackFolder("v1").exists());
        // The v1 row stays but is marked not loaded.
        assertFalse(db.getTrackByIdent("v1").loaded);
        assertTrue(trackFolder("m1").exists());
        assertTrue(host.events.contains("rebuildFtRepaintTotalMainQueue"));
    }

    @Test
    void imageBelongsToAPlaylistByItsExactId() throws Throwable {
        AnyPlaylist playlist = new AnyPlaylist();
        playlist.id = "12";
        List<AnyPlaylist> playlists = Collections.singletonList(playlist);
        ClearCacheProvider provider = ClearCacheProvider.getInstance();

        // The file name without its extension must equal the id: "123.jpg" shares the prefix but
        // not the id, "12" has no extension, and an empty list matches nothing.
        assertTrue(provider.isImageBelongToPlaylists("12.jpg", playlists));
        assertFalse(provider.isImageBelongToPlaylists("123.jpg", playlists));
        assertFalse(provider.isImageBelongToPlaylists("12", playlists));
        assertFalse(provider.isImageBelongToPlaylists("12.jpg", Collections.<AnyPlaylist>emptyList()));
    }

    @Test
    void stagedDeletionGoesInPortionsOfFifty() throws Throwable {
        List<PlaylistBaseTrack> tracks = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            tracks.add(new PlaylistBaseTrack("t" + i, ContentType.AUDIO, 1, true));
        }
        ClearCacheProvider provider = ClearCacheProvider.getInstance();

        provider.deleteTracksFromCacheUsingPortions(NO_STOP_BREAKER, cacheFolder, tracks);
        // each portion of more than ten tracks starts its own progress: 50, 50, 20
        assertEquals(3, count("clearCacheProgress 0"));

        // 100 tracks form two portions of 50, adding two progress starts for a total of five.
        provider.deleteTracksFromCacheUsingPortions(NO_STOP_BREAKER, cacheFolder, tracks.subList(0, 100));
        assertEquals(5, count("clearCacheProgress 0"));
    }

    @Test
    void cleanUserDataKeepsTracksAndReloads() throws Throwable {
        addCachedTrack("t1", 1000);
        db.addPlaylist("p1", AbstractPlaylistTypeStrEnum.USER_TYPE, "t1");
        // The advert playlist shares t1, so the runtime cache's advert tracks are not empty before
        // the clean.
        db.addPlaylist("ad", AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID, "t1");
        db.weekSchedule.add(new Schedule("p1"));
        host.runtimeCache.loadFromFileCache();
        host.scheduledTracks.add(new PlayerTrack(db.getTrackByIdent("t1"), null, PlayerTrackSource.SCHEDULE));
        // t2 has no row, yet the queue must still be emptied.
        host.downloadQueue.add("t2");
        // A 500-byte file in the system folder; the clean must remove the whole folder.
        File system = writeFile(new File(cacheFolder, "system/s.dat"), 500).getParentFile();
        cacheManager.clearCacheTaskStartThread();

        cacheManager.cleanUserDataAsync(INITIATOR);
        // This job takes no callback, so the test waits for the worker's queue to drain.
        waitForQueuedJobs();

        assertTrue(db.playlistTypes.isEmpty());
        assertTrue(db.weekSchedule.isEmpty());
        assertTrue(host.runtimeCache.getAllPlaylistsClone().isEmpty());
        assertTrue(host.runtimeCache.advertsTracks.isEmpty());
        assertTrue(host.scheduledTracks.isEmpty());
        assertTrue(host.downloadQueue.isEmpty());
        // Track rows and files survive, so the user-data clean keeps the downloaded tracks.
        assertTrue(db.getTrackByIdent("t1").loaded);
        assertTrue(trackFolder("t1").exists());
        assertFalse(system.exists());
        // Only t1's 1000 bytes remain once the 500-byte system file is gone, so used space has
        // been recalculated.
        assertEquals(1000, cacheManager.getUsedSpace(cacheFolder));
        List<String> events = new ArrayList<>(host.events);
        // The process alert must be set before it is cleared.
        assertTrue(events.indexOf("setAlert CLEAR_CACHE_PROCESS_ALERT clear_user_runtime_cache")
                < events.indexOf("clearAlert CLEAR_CACHE_PROCESS_ALERT"));
        assertTrue(events.containsAll(Arrays.asList("init", "initProfileWithAdditionalActions",
                "clearCheckUpdateInfo", "saveSessionToPreferences")));
        // No urgent update check is expected after this clean.
        assertFalse(events.contains("checkUpdate CHECK_UPDATE_URGENT"));
    }

    @Test
    void cleanAllDeletesEveryCachedFileWithoutTheLicenceBranch() throws Throwable {
        addCachedTrack("t1", 1000);
        addCachedTrack("t2", 1000);
        // A nested segments folder under t2 checks that deletion reaches below the top level of
        // the track folders.
        writeFile(new File(trackFolder("t2"), "segments/s1.ts"), 100);
        db.addPlaylist("p1", AbstractPlaylistTypeStrEnum.USER_TYPE, "t1", "t2");
        File system = writeFile(new File(cacheFolder, "system/s.dat"), 500).getParentFile();
        CountDownLatch done = new CountDownLatch(1);
        cacheManager.clearCacheTaskStartThread();

        // The callback releases the latch once the whole clean has finished.
        cacheManager.cleanAllAsync(INITIATOR, param -> done.countDown());
        await(done);

        assertTrue(db.tracks.isEmpty());
        assertTrue(db.playlistTypes.isEmpty());
        // The folder holding the track folders is left empty, not removed.
        assertEquals(0, trackFolder("t1").getParentFile().list().length);
        assertFalse(system.exists());
        List<String> events = new ArrayList<>(host.events);
        // Progress is reported at 0 and 20 on the process alert before it is cleared. After that,
        // the session is reinitialised and saved and all queues are cleared.
        assertTrue(events.containsAll(Arrays.asList("progress CLEAR_CACHE_PROCESS_ALERT 0",
                "progress CLEAR_CACHE_PROCESS_ALERT 20", "clearAlert CLEAR_CACHE_PROCESS_ALERT", "init",
                "initProfileWithAdditionalActions", "saveSessionToPreferences", "clearAllQueues")));
        // the stand-in session holds no licence key
        assertFalse(events.contains("checkUpdate CHECK_UPDATE_URGENT"));
    }

    /**
     * Builds a playlist only in memory, not in db, with one loaded one-byte audio track per ident.
     */
    private static AnyPlaylist playlist(String id, String... idents) {
        AnyPlaylist playlist = new AnyPlaylist();
        playlist.id = id;
        for (String ident : idents) {
            playlist.getTracks().add(new PlaylistBaseTrack(ident, ContentType.AUDIO, 1, true));
        }
        return playlist;
    }

    @Test
    void schedulesChangedWhenTracksDifferInCountOrIdent() throws Throwable {
        ClearCacheProvider provider = ClearCacheProvider.getInstance();
        List<AnyPlaylist> old = Arrays.asList(playlist("p1", "a", "b"), playlist("p2", "b"));

        // The old playlists hold a and b, with b twice; the new one holds b and a under another
        // id. The same idents, with order, duplicates and playlist ids aside, count as no change.
        assertFalse(provider.isMainBackSchedulesWasChanged("test", old, Collections.singletonList(playlist("p3", "b", "a"))));
        // The count is the same but c replaces b, which is a change.
        assertTrue(provider.isMainBackSchedulesWasChanged("test", old, Collections.singletonList(playlist("p1", "a", "c"))));
        // An extra track c is a change.
        assertTrue(provider.isMainBackSchedulesWasChanged("test", old, Collections.singletonList(playlist("p1", "a", "b", "c"))));
        // A null old list with an empty new one is treated as unchanged.
        assertFalse(provider.isMainBackSchedulesWasChanged("test", null, new ArrayList<AnyPlaylist>()));
    }
}
