/*
 * Shared setup for cache tests. Before each test the singletons are reset, a new HostDb marked
 * with the current cache version and its HostServices are built on a JUnit temporary folder, and
 * the module is started through initModule. The helpers lay out cached tracks on disk and in the
 * db, and wait on asynchronous work with a 20 s limit.
 */
package com.fm.cache;

import com.fm.cache.provider.CacheConverter;
import com.fm.cache.provider.ClearCacheProvider;
import com.fm.cache.start.CacheManager;
import com.fm.cache.task.ClearCacheTask;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.enums.ClearCacheEventInitiator;
import com.fm.core.enums.ContentType;
import com.fm.host.HostDb;
import com.fm.host.HostRuntimeCache;
import com.fm.host.HostServices;
import com.fm.libcore4all.core.interfaces.ThreadSleepBreaker;
import com.fm.utils.CacheUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test gets its own cache folder and host stand-in, handed to the module as its caller does.
 */
public abstract class CacheTestBase {

    protected static final ClearCacheEventInitiator INITIATOR = ClearCacheEventInitiator.CleanCacheExecutor_execInBackThread;
    /**
     * Both calls do nothing, so code that takes a breaker runs straight through on the test's
     * thread without stopping or pausing.
     */
    protected static final ThreadSleepBreaker NO_STOP_BREAKER = new ThreadSleepBreaker() {
        @Override
        public void throwHandledStopThreadExceptionIfNecessary() {
        }

        @Override
        public void sleepForStandardInterval() {
        }
    };

    /**
     * JUnit gives every test a new empty folder, so no test sees another's track files.
     */
    @TempDir
    protected File cacheFolder;
    protected HostDb db;
    protected HostServices host;
    protected CacheManager cacheManager;

    @BeforeEach
    public void setUpModule() throws Throwable {
        // Resetting before setup as well as after keeps a test from starting on singletons left by
        // a test whose teardown did not run.
        resetSingletons();
        db = new HostDb();
        // The current version is stored so that starting the worker does not convert the cache; a
        // test that needs conversion sets it lower.
        db.configSetting.cacheVersion = CacheConverter.CURR_CACHE_VERSION;
        host = new HostServices(db, new HostRuntimeCache(db), cacheFolder);
        // The module is started before the CacheManager instance is read.
        host.initModule();
        cacheManager = CacheManager.getInstance();
    }

    /**
     * The same method runs after every test, so a test does not leave its singletons for the next
     * test.
     */
    @AfterEach
    public void resetSingletons() throws Throwable {
        ClearCacheTask.reset();
        CacheManager.reset();
        ClearCacheProvider.reset();
    }

    /**
     * A loaded track row and its folder holding one file of that size.
     */
    protected PlaylistBaseTrack addCachedTrack(String ident, int bytes) throws IOException {
        // The file is written before the row is added; the row has the same size and is marked
        // loaded.
        writeFile(new File(trackFolder(ident), ident + ".m3u8"), bytes);
        return db.addTrack(ident, bytes, true, ContentType.AUDIO);
    }

    protected File trackFolder(String ident) {
        return CacheUtils.getInstance().getCachedTrackFolder(cacheFolder, ident);
    }

    protected static File writeFile(File file, int bytes) throws IOException {
        // The parent folders are made first, so a track folder need not exist beforehand.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 20 s, then asserts once more, so a condition met right at
        // the deadline still passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "condition not met in 20 s");
    }

    protected static void await(CountDownLatch latch) throws InterruptedException {
        assertTrue(latch.await(20, TimeUnit.SECONDS), "not done in 20 s");
    }

    /**
     * Waits until the worker has handled every event queued before this call.
     */
    protected void waitForQueuedJobs() throws Exception {
        // A new temporary file outside the cache folder serves as a marker. The worker is asked to
        // delete it, and the wait ends when it is gone. This holds only if the worker takes events
        // in the order they were queued.
        File marker = File.createTempFile("marker", null);
        cacheManager.removeAnyFoldersFtFiles(Collections.singletonList(marker.getAbsolutePath()), INITIATOR);
        waitFor(() -> !marker.exists());
    }
}
