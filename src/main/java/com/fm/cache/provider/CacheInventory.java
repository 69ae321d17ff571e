/*
 * Reconciles the on-disk track cache with the database's track records in two passes, reporting
 * progress as an info alert. The filesystem pass walks each entry of the cache audio folder. It
 * deletes loose files and any folder that matches no track or a track not marked loaded, and
 * checks the rest. The database pass walks every track the database lists as cached and checks
 * that its folder exists and holds the expected file. Both passes share determineTrackIsIncorrect
 * and deleteTrackFolderFtResetLoadedFlag. cacheInventorizationAllPartsAsSafe runs the filesystem
 * pass over 0 to 50 percent, then the database pass over 50 to 100.
 */
package com.fm.cache.provider;

import com.fm.cache.core.interfaces.IApplicationAlertsCC;
import com.fm.cache.core.interfaces.IConfigCC;
import com.fm.cache.core.interfaces.IDbApiReadCC;
import com.fm.cache.core.interfaces.IDbApiWriteCC;
import com.fm.cache.start.CcModuleInitializer;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.ProgressEventParam;
import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.ApplicationAlertsType;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.ProgressEventType;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.TrackLoadedStateEnum;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.ThreadSleepBreaker;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.utils.CacheUtils;

import java.io.File;
import java.util.List;

public class CacheInventory {

    private static final String TAG = CacheInventory.class.getName();
    /**
     * Created lazily by the first getInstance call; the constructor is private, so getInstance is
     * the only way to obtain an instance.
     */
    private static volatile CacheInventory cacheInventory = null;

    public static CacheInventory getInstance() {
        if (cacheInventory == null) {
            cacheInventory = new CacheInventory();
        }
        return cacheInventory;
    }

    private CacheInventory() {
    }

    /**
     * The percent is truncated when cast to int, so 57.5 is shown as 57.
     */
    protected void publishCacheInventorization(double percent) {
        String anyText = getCcModuleInitializer().getLocalization().getStringByKey(StringKeyFm.cache_inventorization);
        ProgressEventParam progressEventParam = new ProgressEventParam(ProgressEventType.ANY_PROGRESS_IN_PERCENTS, anyText, (int)percent, 0);
        getIApplicationAlertsCC().setProgressAlert(ApplicationAlertsEnum.CACHE_INVENTORIZATION_ALERT, ApplicationAlertsType.TYPE_INFO, progressEventParam);
    }

    /**
     * A missing folder, or one that fails determineTrackIsIncorrect, gets its folder deleted and
     * the track marked not loaded. A null or not-loaded track throws inside the try and is only
     * logged, so the calling loop continues with the next track.
     */
    protected void analizeAndFixAnyTrackAsSafe(File configGetFileCacheFolder, PlaylistBaseTrack playlistBaseTrack) {
        try {
            // main check
            AnyValueCheckers.throwIfTrue(playlistBaseTrack == null);
            AnyValueCheckers.throwIfTrue(!playlistBaseTrack.loaded);
            File trackFolder = getCacheUtils().getCachedTrackFolder(configGetFileCacheFolder, playlistBaseTrack.getTrackIdent());
            boolean exists = trackFolder.exists();
            if(! exists) {
                playlistBaseTrack = deleteTrackFolderFtResetLoadedFlag(playlistBaseTrack, trackFolder);
            } else {
                boolean needToResetLoadedFlagFtDeleting = determineTrackIsIncorrect(playlistBaseTrack, trackFolder);
                if(needToResetLoadedFlagFtDeleting) {
                    playlistBaseTrack = deleteTrackFolderFtResetLoadedFlag(playlistBaseTrack, trackFolder);
                }
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    // fix db when fs was damage
    public void cacheInventorizationByDbAsSafe(ThreadSleepBreaker threadSleepBreaker, int percentsStart, int percentsEnd) {
        try {
            // A negative start, a reversed range or an end above 100 throws into the catch, which
            // only logs; finally still publishes percentsEnd.
            AnyValueCheckers.throwIfTrue(percentsStart < 0);
            AnyValueCheckers.throwIfTrue(percentsStart > percentsEnd);
            AnyValueCheckers.throwIfTrue(percentsEnd > 100);
            publishCacheInventorization(percentsStart);
            // Only tracks in the CACHED state are checked, and a null or empty list goes straight
            // to the final publish.
            List<PlaylistBaseTrack> allTracks = getDbApiRead().getAllTracks(TrackLoadedStateEnum.CACHED);
            if (! CollectionUtilsFm.isEmpty(allTracks)) {
                int count = 0;
                int portion = 30;
                int totalFilesCount = allTracks.size();
                double inventorizationPercent = percentsStart;
                // Each track advances progress equally. For the range 50 to 100 with 200 tracks,
                // each adds 0.25, so after the 30th track 57.5 is published.
                double percentOfOneTrack = (double)(percentsEnd - percentsStart)/totalFilesCount;
                // The cache root is resolved once, so every track's folder is looked up under the
                // same root.
                File configGetFileCacheFolder = getConfigCC().getFileCacheFolder();
                for (PlaylistBaseTrack playlistBaseTrack : allTracks) {
                    ++count;
                    inventorizationPercent += percentOfOneTrack;
                    analizeAndFixAnyTrackAsSafe(configGetFileCacheFolder, playlistBaseTrack);
                    // сбрасываем состояние не слишком чаще, но и не слишком реже, бывает что файловые операции в предыдущем тексте долгие
                    if((count % portion) == 0) {
                        // Progress is published only on every 30th item. Items after the last full
                        // batch are covered by the publish in finally.
                        publishCacheInventorization(inventorizationPercent);
                        // после того как помигали - нужен таймаут на летерование, хотя бы чтобы был виден статус до следующего сброса
                        getThreadUtils().safeSleep(100);
                    }
                }
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        } finally {
            // Runs after success or error, so the alert ends at percentsEnd in both cases.
            publishCacheInventorization(percentsEnd);
        }

    }

    // fix filesystem when damage occur in db
    public void cacheInventorizationByFileSystemAsSafe(ThreadSleepBreaker threadSleepBreaker, int percentsStart, int percentsEnd) {
        try {
            // On the visual thread this throws, and the catch only logs it, so the pass just
            // publishes the end percent.
            ThreadType.checkNoVisualThread();
            AnyValueCheckers.throwIfTrue(percentsStart < 0);
            AnyValueCheckers.throwIfTrue(percentsStart > percentsEnd);
            AnyValueCheckers.throwIfTrue(percentsEnd > 100);
            publishCacheInventorization(percentsStart);
            // Only direct children of the audio subfolder are scanned; each is expected to be a
            // folder named by a track ident.
            File cacheFile = getCacheUtils().getCacheAudioFolder(getConfigCC().getFileCacheFolder());
            if(cacheFile.exists()) {
                File[] filesAndFolders = cacheFile.listFiles();
                if(! CollectionUtilsFm.isEmpty(filesAndFolders)) {
                    // All tracks, in every loaded state, are read once, so each folder is matched
                    // in memory rather than by a query per folder.
                    List<PlaylistBaseTrack> allTracks = getDbApiRead().getAllTracks(TrackLoadedStateEnum.ALL);
                    int count = 0;
                    int portion = 30;
                    int totalFilesCount = filesAndFolders.length;
                    double inventorizationPercent = percentsStart;
                    // Progress is split by directory entries, not tracks: 10 entries over 0 to 50
                    // add 5 each.
                    double percentOfOneTrack = (double)(percentsEnd - percentsStart)/totalFilesCount;

                    for (File fileOrFolder : filesAndFolders) {
                        ++count;
                        inventorizationPercent += percentOfOneTrack;
                        if(fileOrFolder.isFile()) {
                            // проблемные файлы который не в папках - сразу удаляем это ошибка(
                            getFilesUtilsAll().deleteRecursive(fileOrFolder);
                        } else {
                            folderInventoryAsSafe(allTracks, fileOrFolder);
                        }
                        // сбрасываем состояние не слишком чаще, но и не слишком реже, бывает что файловые операции в предыдущем тексте долгие
                        if((count % portion) == 0) {
                            publishCacheInventorization(inventorizationPercent);
                            // после того как помигали - нужен таймаут на летерование, хотя бы чтобы был виден статус до следующего сброса
                            getThreadUtils().safeSleep(100);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        } finally {
            publishCacheInventorization(percentsEnd);
        }
    }

    public void cacheInventorizationAllPartsAsSafe(ThreadSleepBreaker threadSleepBreaker) {
        // The filesystem pass runs first, so its deletions and resets to not loaded are in place
        // before the database pass reads the tracks still marked cached.
        cacheInventorizationByFileSystemAsSafe(threadSleepBreaker, 0, 50);
        cacheInventorizationByDbAsSafe(threadSleepBreaker, 50, 100);
    }

    /**
     * The folder's short name is used as the track ident. With no matching track, or a track not
     * loaded, the folder is deleted and the database is left alone; a loaded track is checked by
     * determineTrackIsIncorrect. Errors are logged per folder, so one bad folder does not stop the
     * scan.
     */
    protected void folderInventoryAsSafe(List<PlaylistBaseTrack> allTracks, File folder) {
        try {
            ThreadType.checkNoVisualThread();
            String folderNameShort = folder.getName();
            String folderNameLong = folder.getAbsolutePath();
            PlaylistBaseTrack track = PlaylistBaseTrack.getOneTrackFromTracksByTrackIdent(allTracks, folderNameShort);
            if(track == null) {
                // папка не привязана ни к одному тр ека, удаляем
                getFilesUtilsAll().deleteRecursive(folder);
            } else if(! track.loaded) {
                // удаляем, тут нехорошая ситуация, все трэки грузяться в конечные папки, это плохая ошибка
                getFilesUtilsAll().deleteRecursive(folder);
            } else {
                // все верно, но это не значит что что-то корректно, проверяем
                boolean needToResetLoadedFlagFtDeleting = determineTrackIsIncorrect(track, folder);
                if(needToResetLoadedFlagFtDeleting) {
                    track = deleteTrackFolderFtResetLoadedFlag(track, folder);
                }
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * A video track must hold exactly one .mp4 file and any other content type exactly one .m3u8
     * file. Zero matches or more than one returns true; for example, a folder with two .m3u8 files
     * counts as broken.
     */
    protected boolean determineTrackIsIncorrect(PlaylistBaseTrack track, File trackFolderFull) throws Throwable {
        ThreadType.checkNoVisualThread();
        boolean needToResetLoadedFlagFtDeleting = false;
        ContentType contentType = track.getContentType();
        if(contentType.isVideo()) {
            int mp4FilesCount = getCacheUtils().getFilesCountByExt(getAppLogger(), trackFolderFull, ".mp4");
            if((mp4FilesCount <= 0) || (mp4FilesCount > 1)) {
                needToResetLoadedFlagFtDeleting = true;
            }
        } else {
            int m3u8FilesCount = getCacheUtils().getFilesCountByExt(getAppLogger(), trackFolderFull, ".m3u8");
            if((m3u8FilesCount <= 0) || (m3u8FilesCount > 1)) {
                needToResetLoadedFlagFtDeleting = true;
            }
        }
        return needToResetLoadedFlagFtDeleting;
    }

    /**
     * The track is marked not loaded and saved under a lock on the write API before the folder is
     * deleted, so the database record is already updated even if the deletion then throws. The
     * same track instance is returned.
     */
    protected PlaylistBaseTrack deleteTrackFolderFtResetLoadedFlag(PlaylistBaseTrack track, File trackFolderFull) throws Throwable {
        ThreadType.checkNoVisualThread();
        AnyValueCheckers.throwIfTrue(track == null);
        track.loaded = false;
        synchronized (getDbApiWrite()) {
            getDbApiWrite().saveTrackInfoWhenStoCheck(track.getTrackIdent(), false, false);
        }
        getFilesUtilsAll().deleteRecursive(trackFolderFull);
        return track;
    }

    /**
     * Every collaborator is reached through a protected getter, so a subclass can override any of
     * them.
     */
    protected CacheUtils getCacheUtils() {
        return CacheUtils.getInstance();
    }

    protected IConfigCC getConfigCC() {
        return getCcModuleInitializer().getIConfigCC();
    }

    protected CcModuleInitializer getCcModuleInitializer() {
        return CcModuleInitializer.getInstance();
    }

    protected IApplicationAlertsCC getIApplicationAlertsCC() {
        return getCcModuleInitializer().getApplicationAlertsCC();
    }

    protected IAppLogger getAppLogger() {
        return getCcModuleInitializer().getAppLogger();
    }

    protected IDbApiReadCC getDbApiRead() {
        return getCcModuleInitializer().getDbApiReadCC();
    }

    protected IDbApiWriteCC getDbApiWrite() {
        return getCcModuleInitializer().getDbApiWriteCC();
    }

    protected FilesUtilsAll getFilesUtilsAll() {
        return FilesUtilsAll.getInstance();
    }

    protected ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }
}
