/*
 * Frees disk space in the track cache and keeps the cache size figures up to date, running only on
 * background threads (each entry point calls ThreadType.checkNoVisualThread). The scheduled path
 * starts at cleaningGarbageAtBackThread, which runs cleaningCore only when a schedule-changed flag
 * is set in the config settings, and then prunes playlist images. cleaningCore runs cleaningProc1,
 * 2 and 3, and each step first asks a cache-state check whether cleaning is needed. Each step
 * builds a list of tracks to delete minus tracks to keep, then removes them in batches through
 * removeTracksCacheAtBackThread. The public removeCache* methods free a requested number of bytes
 * for orders or schedules and report success through a callback. Between steps, a
 * ThreadSleepBreaker stops the run when the thread is no longer current and yields the CPU; the
 * used-size and free-space fields are shared volatile state read by callers on other threads.
 */
package com.fm.cache.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.cache.core.RemoveAnyFoldersFtFilesParam;
import com.fm.cache.core.RemoveTracksForOrdersParam;
import com.fm.cache.core.RemoveTracksWoExcludeParam;
import com.fm.cache.core.enums.CashedStateEnum;
import com.fm.cache.core.enums.RemoveTrackType;
import com.fm.cache.core.interfaces.IApplicationAlertsCC;
import com.fm.cache.core.interfaces.IConfigCC;
import com.fm.cache.core.interfaces.ICustomPlayerCC;
import com.fm.cache.core.interfaces.IDbApiReadCC;
import com.fm.cache.core.interfaces.IDbApiWriteCC;
import com.fm.cache.core.interfaces.IDownloadQueueCC;
import com.fm.cache.core.interfaces.IDownloadServiceCC;
import com.fm.cache.core.interfaces.IMemoryManageProviderCC;
import com.fm.cache.core.interfaces.IQueuesWrapperCC;
import com.fm.cache.core.interfaces.ITotalMainQueueUpdaterTaskCC;
import com.fm.cache.core.interfaces.IVideoPlayerPresenterCC;
import com.fm.cache.start.CacheManager;
import com.fm.cache.start.CcModuleInitializer;
import com.fm.core.AnyPlaylist;
import com.fm.core.AudioOrder;
import com.fm.core.ConfigSetting;
import com.fm.core.DownloadQueueItem;
import com.fm.core.IdealQueueTrack;
import com.fm.core.OrderTrackCache;
import com.fm.core.PlayerTrack;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.PlaylistInMemManage;
import com.fm.core.Schedule;
import com.fm.core.StatInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.core.TrackList;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.core.enums.ClearCacheEventInitiator;
import com.fm.core.enums.PlayerTrackSource;
import com.fm.core.enums.PlaylistInMemManageType;
import com.fm.core.enums.SaveTrackOperation;
import com.fm.core.enums.TrackLoadedStateEnum;
import com.fm.core.interfaces.IAppManager;
import com.fm.core.interfaces.IRuntimeCache;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.ThreadSleepBreaker;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.utils.CacheUtils;
import com.fm.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This class doing cleaning proc.
 */
public class ClearCacheProvider  {

    public final static String TAG = ClearCacheProvider.class.getName();

    /**
     * If more tracks than this are removed, the clearing progress is published
     */
    private final static int MIN_TRACKS_TO_SHOW_PROGRESS = 10;

    /**
     * Number of track idents sent to one removeTracksCacheAtBackThread call by the batched
     * deleters; after each batch the thread checks for a stop request and sleeps.
     */
    private final static int DELETING_PORION_SIZE = 50;

    /**
     * this limit we use if cachedBytesToDel > MIN_SIZE_TO_SHOW_PROGRESS_MB
     */
    private final static long MIN_SIZE_TO_SHOW_PROGRESS_MB = 50 * 1024 * 1024;


    /**
     * The only playlist types that checkInParamsOfCleaningProc31_32 accepts; any other type makes
     * cleaningProc31_32 and getTracksToDelForCleaningProc31_32 throw before they touch the cache.
     */
    private static final List<AbstractPlaylistTypeStrEnum> ENABLED_PLAYLIST_TYPES_FOR_CLEANING_PROC_31_32 = Arrays.asList(
            AbstractPlaylistTypeStrEnum.USER_TYPE,
            AbstractPlaylistTypeStrEnum.SEARCH_PLAYLIST_ID);

    //region Fields
    private volatile long calculatedUsedSize = 0;

    /**
     * Free space minus the configured reserve, as of the last getFreeSpaceInBytes call;
     * getCachedFreeSpaceInBytes returns it for up to 60 seconds.
     */
    private volatile long lastFreeSpaceInBytes = 0;

    /**
     * Time in milliseconds of the last free-space measurement; 0 at start, so the first
     * getCachedFreeSpaceInBytes call always measures.
     */
    private volatile long lastUpdateFreeSpaceTime = 0;
    //endregion

    //region Props

    private static ClearCacheProvider instance = null;

    /**
     * Builds the instance lazily on first use; later calls return that same object until reset is
     * called.
     */
    public static ClearCacheProvider getInstance() {
        if (instance == null) {
            instance = new ClearCacheProvider();
        }

        return instance;
    }

    /**
     * Drops the shared instance so the next getInstance call builds a new one with zeroed size
     * fields; the return value is always null.
     */
    public static ClearCacheProvider reset() {
        instance = null;
        return instance;
    }

    //endregion

    private ClearCacheProvider() { }

    //region API
    public void cleaningGarbageAtBackThread(ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        // Tag passed to collectMainBackSchedulesPlaylist, which rejects an empty caller name.
        final String funcCaller = "cleaningGarbageAtBackThread";
        boolean mainBackAnnounceSchedulesWasChanged = isMainBackAnnounceSchedulesWasChanged();
        if (mainBackAnnounceSchedulesWasChanged) {
            // The playlists of the current main and background schedules, with their tracks; every
            // cleaning step below keeps tracks found in these.
            List<AnyPlaylist> playlistsNew = collectMainBackSchedulesPlaylist(funcCaller);

            cleaningCore(threadSleepBreaker, playlistsNew);

            /**
             * Reset flag of schedule changements
             */
            resetFlagsOfSchedulesChanges();
        }

        /**
         *We need finish tasks if current thread is not actual
         */
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        /**
         * We should free CPU for other threads here
         */
        threadSleepBreaker.sleepForStandardInterval();

        // Runs after the stop check, so a stopped thread never reaches the image deletion.
        cleanNoActualPlaylistImages();
    }



    /**
     * Deletes every file in the image cache folder whose name does not start with the id of a
     * known playlist followed by a dot. listFiles returns null when the folder is missing or
     * unreadable, and then nothing is deleted. Subfolders are skipped because only isFile entries
     * are checked. Deletion goes through deleteFilesAsSafeWOWaiting, one path at a time.
     */
    protected void cleanNoActualPlaylistImages() throws Throwable {
        ThreadType.checkNoVisualThread();

        // The playlist list is taken once, before the loop, so playlists added during the scan are
        // not seen and their images may be removed in this pass.
        List<AnyPlaylist> allPlaylists = getRuntimeCache().getAllPlaylistsClone();
        File cacheImagesFolder = getCacheUtils().getCacheImagesFolder(getConfigCC().getFileCacheFolder());
        File[] files = cacheImagesFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String fileNameShort = file.getName();
                    boolean fileBelongToPlaylists = isImageBelongToPlaylists(fileNameShort, allPlaylists);
                    if (!fileBelongToPlaylists) {
                        getFilesUtilsAll().deleteFilesAsSafeWOWaiting(getAppLogger(), new String[]{file.getAbsolutePath()});
                    }

                }
            }
        }
    }

    protected CacheUtils getCacheUtils() {
        return CacheUtils.getInstance();
    }

    protected IConfigCC getConfigCC() {
        return getCcModuleInitializer().getIConfigCC();
    }

    /**
     * Matches the file name against the prefix "<playlistId>."; the dot keeps playlist "4" from
     * claiming "42.png", which only matches playlist "42". With a null or empty playlist list the
     * result is false, so cleanNoActualPlaylistImages would then delete every image.
     */
    protected boolean isImageBelongToPlaylists(String fileNameShort, List<AnyPlaylist> playlists) throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean belong = false;

        if (!CollectionUtilsFm.isEmpty(playlists)) {
            for (AnyPlaylist playlist : playlists) {
                String playlistId = playlist.getId();
                String fileNameStartsWithCorrect = playlistId + ".";
                if (fileNameShort.startsWith(fileNameStartsWithCorrect)) {
                    belong = true;
                    break;
                }
            }
        }

        return belong;
    }

    /**
     * Merges the weekly main schedule and the weekly background schedule, reduces them to unique
     * playlist idents, and loads those playlists with their tracks from the database. An empty
     * caller name throws before any work is done.
     */
    public <T extends AnyPlaylist> List<AnyPlaylist> collectMainBackSchedulesPlaylist(String funcCaller) throws Throwable {
        AnyValueCheckers.throwIfStringIsEmpty(funcCaller);

        List<Schedule> backMainSchedule = new ArrayList<>();
        backMainSchedule.addAll(getRuntimeCache().getWeekSchedule());
        backMainSchedule.addAll(getRuntimeCache().getWeekBackgroundSchedule());

        List<String> playlistIdents = Schedule.getUniquePlaylistIdentsFromScheduleList(backMainSchedule);
        List<AnyPlaylist> mainBackSchedulesPlaylistsWithTracks = convertPlaylistIdentsToPlaylistsFtTracks(playlistIdents);

        return mainBackSchedulesPlaylistsWithTracks;
    }

//endregion

    //region Helpers
    protected void resetFlagsOfSchedulesChanges() {

        getRuntimeCache().updateParameterInConfigSettingsAsSafeWrapper(
                "clear_cache_main_back_schedule_was_changed",
                String.valueOf(0),
                true);

        getRuntimeCache().updateParameterInConfigSettingsAsSafeWrapper(
                "clear_cache_announces_schedule_was_changed",
                String.valueOf(0),
                true);
    }

    /**
     * Reads both integer flags from the stored config settings and returns true when either
     * converts to true; cleaning after an announce-schedule change therefore runs the same steps
     * as after a main or background change.
     */
    protected boolean isMainBackAnnounceSchedulesWasChanged() {
        ConfigSetting configSetting = getDbApiRead().getConfigSettingAsSafe();
        boolean mainBackScheduleWasChanged = false;
        boolean announceScheduleWasChanged = false;
        boolean schedulesWasChanged = false;

        mainBackScheduleWasChanged = getConvertUtils().convertIntegerToBoolean(
                configSetting.getClearCacheMainBackScheduleWasChanged());
        announceScheduleWasChanged = getConvertUtils().convertIntegerToBoolean(
                configSetting.getClearCacheAnnouncesScheduleWasChanged());

        if (mainBackScheduleWasChanged || announceScheduleWasChanged) {
            schedulesWasChanged = true;
        }

        return schedulesWasChanged;
    }

    /**
     * Old playlists are those whose idents the database lists for deletion, loaded with their
     * tracks. The three steps run in a fixed order. Step 1 deletes whole old playlists, step 2
     * clears tracks of playlists playing now or soon that left the new schedule, and step 3 clears
     * by playlist type and by track usage. Each later step checks the cache state again, so it
     * does nothing if the earlier steps freed enough space.
     */
    protected void cleaningCore(ThreadSleepBreaker threadSleepBreaker, List<AnyPlaylist> preparedPlaylists) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<String> playlistIdentsOld = getDbApiRead().getPlaylistIdentsToDelete();
        List<AnyPlaylist> playlistsOld = convertPlaylistIdentsToPlaylistsFtTracks(playlistIdentsOld);

        cleaningProc1(playlistsOld, preparedPlaylists, threadSleepBreaker);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        cleaningProc2(preparedPlaylists, threadSleepBreaker);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        cleaningProc3(playlistsOld, preparedPlaylists, threadSleepBreaker);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();
    }

    /**
     * The sub-steps run in a fixed order: user playlists, search playlists, unused tracks (33),
     * background-schedule tracks (35), then a final state report (36). Each sub-step re-checks the
     * cache state itself. A stop request between sub-steps throws out of the whole cleaning.
     */
    protected <T extends AnyPlaylist> void cleaningProc3(
            List<T> playlistsOld, List<T> preparedPlaylists, ThreadSleepBreaker threadSleepBreaker) throws Throwable {

        cleaningProc31_32(AbstractPlaylistTypeStrEnum.USER_TYPE, preparedPlaylists, threadSleepBreaker);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        cleaningProc31_32(AbstractPlaylistTypeStrEnum.SEARCH_PLAYLIST_ID, preparedPlaylists, threadSleepBreaker);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        /**
         * Cleaning by analize of all tracks in the cache
         */
        cleaningProc33(threadSleepBreaker);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        cleaningProc35(threadSleepBreaker);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        cleaningProc36(threadSleepBreaker);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();
    }

    /**
     * Deletes nothing. When the main-schedule cache state still calls for cleaning after all
     * earlier steps, it recomputes that state, updates the application alerts from it and logs the
     * resulting error text.
     */
    protected <T extends AnyPlaylist> void cleaningProc36(ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        final String funcCallerCleaningProc36 = "cleaningProc36";
        boolean needToClean = isNeedToCleanByImportantTracksAnalize(false, funcCallerCleaningProc36);
        if (needToClean) {
            // Computes the same state that isNeedToCleanByImportantTracksAnalize just evaluated,
            // this time to pass it on to the alerts.
            CacheInfoProviderBase cacheInfoProvider = createCacheInfoForAllImportantTracks(getConfigCC().getFileCacheFolder(), false);
            String cacheStateErr = getApplicationAlertsCC().getCacheStateErrAndUpdateAlerts(cacheInfoProvider.getCacheState());
            String message = String.format(
                    "%s: cacheStateErr = %s",
                    funcCallerCleaningProc36, cacheStateErr);
            getAppLogger().info(TAG, message);
        }
    }

    /**
     * Uses the whole-cache state (CacheInfoProvider), not the important-tracks state, to decide
     * whether to drop tracks that have not been used for longer than the configured lifetime.
     */
    protected <T extends AnyPlaylist> void cleaningProc33(ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        final String funcCallerCleaningProc33 = "cleaningProc33";
        boolean needToClean = isNeedToCleanByAllTracksAnalize(funcCallerCleaningProc33);
        if (needToClean) {
            cleanUnusedTracksSyncInBackThread(getConfigCC().getFileCacheFolder());
        }

    }

    /**
     * The map keys are the idents of tracks unused for longer than
     * getUnusedOrderTrackLifeTimeInSeconds; the values are not used here. FULL_REMOVE deletes both
     * the files and the track rows in the database, so these tracks disappear from the track
     * tables, unlike the CLEAR_CACHE_ONLY removals in the other steps.
     */
    protected void cleanUnusedTracksSyncInBackThread(File fileCacheFolder) throws Throwable {
        ThreadType.checkNoVisualThread();

        Map<String, Long> unusedTracks = getDbApiRead().getUnusedTracks(
                getConfigCC().getUnusedOrderTrackLifeTimeInSeconds());

        removeTracksCacheAtBackThread(
                fileCacheFolder,
                new ArrayList<String>(unusedTracks.keySet()),
                null,
                RemoveTrackType.FULL_REMOVE_TRACK_FROM_CACHE_FT_DB);
    }

    /**
     * Deletes cached files of background-schedule tracks that are not kept for near orders,
     * announces or the main schedule. The state check passes false, so background-schedule tracks,
     * which are the candidates here, are left out of the important set it measures. After a
     * deletion the totals are recalculated and the total main queue is rebuilt.
     */
    protected <T extends AnyPlaylist> void cleaningProc35(ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        final String funcCallerCleaningProc35 = "cleaningProc35";
        boolean needToClean = isNeedToCleanByImportantTracksAnalize(false, funcCallerCleaningProc35);
        if (needToClean) {
            List<PlaylistBaseTrack> tracksToDelete = getTracksToDelForCleaningProc35(threadSleepBreaker);

            threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
            threadSleepBreaker.sleepForStandardInterval();

            String message = String.format(
                    "%s: tracksToDelete.size() = %s",
                    funcCallerCleaningProc35, tracksToDelete.size());
            getAppLogger().info(TAG, message);

            if (!CollectionUtilsFm.isEmpty(tracksToDelete)) {
                deleteTracksFromCacheUsingPortions(
                        threadSleepBreaker, getConfigCC().getFileCacheFolder(), tracksToDelete);

                runCollectorAndReCalcPlace(
                        threadSleepBreaker, getConfigCC().getFileCacheFolder());
                // Called after the recalculation and before the main queue rebuild.
                getQueuesWrapperCC().getQueuesContainerBackVideoClear();
                getTotalMainQueueUpdaterTaskCC().rebuildFtRepaintTotalMainQueue();
            }
        }
    }

    /**
     * Clear cache cases for USER_TYPE and SEARCH_PLAYLIST_ID playlists:
     * removes their tracks from the cache, except tracks of orders, announces,
     * prepared playlists and tracks to play in near time.
     *
     * @param playlistTypeStrEnum
     * @param threadSleepBreaker
     * @param <T>
     * @throws Throwable
     */
    protected <T extends AnyPlaylist> void cleaningProc31_32(
            AbstractPlaylistTypeStrEnum playlistTypeStrEnum,
            List<T> preparedPlaylists, ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        final String funcCallerCleaningProc31_32 = "cleaningProc31_32";
        checkInParamsOfCleaningProc31_32(playlistTypeStrEnum);

        String message = String.format(
                "%s: playlistTypeStrEnum = %s",
                funcCallerCleaningProc31_32,
                playlistTypeStrEnum.getId());
        getAppLogger().info(TAG, message);

        boolean needToClean = isNeedToCleanByImportantTracksAnalize(true, funcCallerCleaningProc31_32);
        if (needToClean) {
            List<PlaylistBaseTrack> tracksToDelete = getTracksToDelForCleaningProc31_32(
                    playlistTypeStrEnum, preparedPlaylists, threadSleepBreaker);

            threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
            threadSleepBreaker.sleepForStandardInterval();

            message = String.format(
                    "%s: tracksToDelete.size() = %s",
                    funcCallerCleaningProc31_32,
                    tracksToDelete.size());
            getAppLogger().info(TAG, message);

            if (!CollectionUtilsFm.isEmpty(tracksToDelete)) {
                deleteTracksFromCacheUsingPortions(
                        threadSleepBreaker, getConfigCC().getFileCacheFolder(), tracksToDelete);

                runCollectorAndReCalcPlace(
                        threadSleepBreaker, getConfigCC().getFileCacheFolder());
            }
        }
    }

    /**
     * All tracks of every playlist of the given type, minus the tracks returned by
     * getTracksToExcludeFromDeletingInCleaningProc31_32. For example, if a search playlist holds
     * tracks t1, t2 and t3, and t2 is an order track playing soon, the result is t1 and t3.
     */
    protected <T extends AnyPlaylist> List<PlaylistBaseTrack> getTracksToDelForCleaningProc31_32(
            AbstractPlaylistTypeStrEnum playlistTypeStrEnum, List<T> preparedPlaylists,
            ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        checkInParamsOfCleaningProc31_32(playlistTypeStrEnum);

        List<PlaylistBaseTrack> tracksToAnalize = getTracksForPlaylistsByType(Arrays.asList(playlistTypeStrEnum));
        List<PlaylistBaseTrack> tracksToExclude = getTracksToExcludeFromDeletingInCleaningProc31_32(
                preparedPlaylists, threadSleepBreaker);
        List<PlaylistBaseTrack> tracksToDel = TrackList.createListWOExcludes(tracksToAnalize, tracksToExclude);

        return tracksToDel;
    }

    /**
     * All tracks of BACK_SCHEDULE playlists minus the proc-35 exclusions. Unlike proc 31_32, no
     * prepared playlists are passed; the main schedule is read again inside the exclusion method.
     */
    protected <T extends AnyPlaylist> List<PlaylistBaseTrack> getTracksToDelForCleaningProc35(ThreadSleepBreaker threadSleepBreaker) throws Throwable {

        List<PlaylistBaseTrack> tracksToAnalize = getTracksForPlaylistsByType(Arrays.asList(AbstractPlaylistTypeStrEnum.BACK_SCHEDULE));
        List<PlaylistBaseTrack> tracksToExclude = getTracksToExcludeFromDeletingInCleaningProc35(threadSleepBreaker);
        List<PlaylistBaseTrack> tracksToDel = TrackList.createListWOExcludes(tracksToAnalize, tracksToExclude);

        return tracksToDel;
    }

    /**
     * The keep-set for proc 31_32 is built without duplicates from four sources, in order: tracks
     * of orders to play soon, tracks of announce (AD) playlists, tracks of the prepared schedule
     * playlists, and tracks the queues will play soon. Between sources the thread checks for a
     * stop request and sleeps.
     */
    protected <T extends AnyPlaylist> List<PlaylistBaseTrack> getTracksToExcludeFromDeletingInCleaningProc31_32(
            List<T> preparedPlaylists, ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        List<PlaylistBaseTrack> result = new ArrayList<>();
        List<PlaylistBaseTrack> audioOrderTracks = getTracksForAudioOrdersToPlayingInNearTime();
        result = TrackList.addTracksWODoublesAsList(audioOrderTracks, result);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        List<PlaylistBaseTrack> announcesTracks = getTracksForPlaylistsByType(Arrays.asList(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID));
        result = TrackList.addTracksWODoublesAsList(announcesTracks, result);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        /**
         * We do create preparedTrackList - because we need to exclude enable items (TRACKS) of User-searches.
         */
        List<PlaylistBaseTrack> preparedTrackList = getAllTracksByPlaylists(preparedPlaylists);
        result = TrackList.addTracksWODoublesAsList(preparedTrackList, result);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        List<PlaylistBaseTrack> allTracksToPlayInNearTime = getQueuesWrapperCC().getAllTracksToPlayInNearTime();
        result = TrackList.addTracksWODoublesAsList(allTracksToPlayInNearTime, result);

        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        return result;
    }

    /**
     * The keep-set for proc 35: order tracks to play soon, announce tracks, and all tracks of the
     * playlists in the weekly main schedule, loaded from the database here. Background-schedule
     * tracks are not added, because they are the ones proc 35 removes.
     */
    protected <T extends AnyPlaylist> List<PlaylistBaseTrack> getTracksToExcludeFromDeletingInCleaningProc35(ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        List<PlaylistBaseTrack> result = new ArrayList<>();
        List<PlaylistBaseTrack> audioOrderTracks = getTracksForAudioOrdersToPlayingInNearTime();
        result = TrackList.addTracksWODoublesAsList(audioOrderTracks, result);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        List<PlaylistBaseTrack> announcesTracks = getTracksForPlaylistsByType(Arrays.asList(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID));
        result = TrackList.addTracksWODoublesAsList(announcesTracks, result);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        /**
         * We need to exclude important tracks of main Schedule for this case
         */
        List<Schedule> mainSchedule = new ArrayList<>();
        mainSchedule.addAll(getRuntimeCache().getWeekSchedule());
        List<String> playlistIdents = Schedule.getUniquePlaylistIdentsFromScheduleList(mainSchedule);
        List<AnyPlaylist> preparedPlaylistsOfMainSchedule = convertPlaylistIdentsToPlaylistsFtTracks(playlistIdents);
        List<PlaylistBaseTrack> preparedTrackList = getAllTracksByPlaylists(preparedPlaylistsOfMainSchedule);
        result = TrackList.addTracksWODoublesAsList(preparedTrackList, result);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        return result;
    }

    /**
     * Builds the same four-source keep-set as getTracksToExcludeFromDeletingInCleaningProc31_32:
     * order tracks, announce tracks, prepared playlist tracks and tracks to play soon.
     */
    protected <T extends AnyPlaylist> List<PlaylistBaseTrack> getTracksToExcludeFromDeletingInCleaningProc34(
            List<T> preparedPlaylists, ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        List<PlaylistBaseTrack> result = new ArrayList<>();
        List<PlaylistBaseTrack> audioOrderTracks = getTracksForAudioOrdersToPlayingInNearTime();
        result = TrackList.addTracksWODoublesAsList(audioOrderTracks, result);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        List<PlaylistBaseTrack> announcesTracks = getTracksForPlaylistsByType(Arrays.asList(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID));
        result = TrackList.addTracksWODoublesAsList(announcesTracks, result);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        /**
         * We do create preparedTrackList - because we need to exclude enable items (TRACKS) of User-searches.
         */
        List<PlaylistBaseTrack> preparedTrackList = getAllTracksByPlaylists(preparedPlaylists);
        result = TrackList.addTracksWODoublesAsList(preparedTrackList, result);

        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        List<PlaylistBaseTrack> allTracksToPlayInNearTime = getQueuesWrapperCC().getAllTracksToPlayInNearTime();
        result = TrackList.addTracksWODoublesAsList(allTracksToPlayInNearTime, result);

        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();


        return result;
    }

    protected ObjectMapper getJacksonMapper() {
        return getCcModuleInitializer().getJacksonMapper();
    }

    /**
     * Tracks of the audio orders which will be played next
     * @return
     */
    protected List<PlaylistBaseTrack> getTracksForAudioOrdersToPlayingInNearTime() {

        List<PlaylistBaseTrack> result = new ArrayList<>();

        boolean tryPlayOnlineForOrders = true;
        List<AudioOrder> audioOrders = getDbApiRead().getNextOrderTrackToPlay(
                getAppLogger(), getJacksonMapper(),
                tryPlayOnlineForOrders, -1);

        if (!CollectionUtilsFm.isEmpty(audioOrders)) {
            for (AudioOrder audioOrder : audioOrders) {
                PlaylistBaseTrack playlistBaseTrack = getDbApiRead().getTrackByIdent(audioOrder.getTrackIdent());
                if (playlistBaseTrack != null) {
                    result.add(playlistBaseTrack);
                }
            }
        }

        return result;
    }


    /**
     * Reads every playlist of the given types, loads each one's tracks and merges them without
     * duplicates. Returns an empty list when no playlist of those types exists. The tracks are
     * read from the object that loadPlaylistTracks returns, not from the one passed in.
     */
    public List<PlaylistBaseTrack> getTracksForPlaylistsByType(List<AbstractPlaylistTypeStrEnum> playlistTypeStrEnums) throws Throwable {
        List<PlaylistBaseTrack> tracksResult = new ArrayList<>();

        List<AnyPlaylist> playlists = getDbApiRead().getPlaylistsByTypes(playlistTypeStrEnums);
        if (!CollectionUtilsFm.isEmpty(playlists)) {
            for (AnyPlaylist somePlaylist : playlists) {
                somePlaylist = getDbApiRead().loadPlaylistTracks(somePlaylist);
                TrackList tracks = somePlaylist.getTracks().getTrackList();
                tracksResult = TrackList.addTracksWODoublesAsList(tracks, tracksResult);
            }
        }

        return tracksResult;
    }

    /**
     * Gathers playlists that are playing now or queued from a schedule, but only those missing
     * from the new schedule, and clears their tracks from the cache. Tracks still used by prepared
     * playlists, adverts, queued schedule tracks or the current track are kept. The trigger is the
     * whole-cache state, as in proc 1.
     */
    protected void cleaningProc2(List<AnyPlaylist> preparedPlaylists, ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        final String funcCaller = "cleaningProc2";
        boolean needToClean = isNeedToCleanByAllTracksAnalize(funcCaller);
        if (needToClean) {
            /**
             * Determine: Current playlist + Playlist, related to the nearest tracks in Mem
             */
            List<AnyPlaylist> currFtNearScheduledPlaylists = getCurrFtNearScheduledPlayingPlaylists();
            List<PlaylistBaseTrack> tracksToDelete = getTracksToDelForCleaningProc2(
                    currFtNearScheduledPlaylists, preparedPlaylists);
            threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
            threadSleepBreaker.sleepForStandardInterval();

            String message = String.format(
                    funcCaller + ": tracksToDelete.size() = %s",
                    tracksToDelete.size());
            getAppLogger().info(TAG, message);

            if (!CollectionUtilsFm.isEmpty(tracksToDelete)) {
                deleteTracksFromCacheUsingPortions(
                        threadSleepBreaker, getConfigCC().getFileCacheFolder(), tracksToDelete);

                runCollectorAndReCalcPlace(
                        threadSleepBreaker, getConfigCC().getFileCacheFolder());
            }
        }
    }

    /**
     * Refreshes everything that depends on the cache content after a deletion: it runs the garbage
     * collector, re-measures the folder, reloads all playlists into the runtime cache, re-reads
     * the loaded totals and reloads advert tracks. Without it, the in-memory playlists would still
     * report the deleted tracks as cached.
     */
    protected void runCollectorAndReCalcPlace(ThreadSleepBreaker threadSleepBreaker, File fileCacheFolder) throws Throwable {
        getAppManager().runGarbageCollector();
        calculateUsedSpaceAtBackThread(fileCacheFolder);
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        getRuntimeCache().reLoadAllPlaylistsToCache();
        getDbApiRead().getTotalLoaded(true);

        getRuntimeCache().reLoadAdvertsTracksToCacheAsSafe();
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();
    }

    /**
     * Playlists that are also in the new schedule are skipped completely, matched by id. For the
     * others, tracks are loaded here, because the playlists built by
     * addPlayerTrackToListIfNoAdvertAndScheduled carry only an id. A 100 ms sleep per playlist
     * limits the load from the per-track database checks.
     */
    protected List<PlaylistBaseTrack> getTracksToDelForCleaningProc2(List<AnyPlaylist> currFtNearScheduledPlaylists, List<AnyPlaylist> preparedPlaylists) throws Throwable {
        List<PlaylistBaseTrack> tracksToDel = new ArrayList<>();

        if (!CollectionUtilsFm.isEmpty(currFtNearScheduledPlaylists)) {
            for (AnyPlaylist playlist : currFtNearScheduledPlaylists) {
                boolean isBelongToNewSchedule = AnyPlaylist.isContainsPlaylistById(preparedPlaylists, playlist);
                if (!isBelongToNewSchedule) {
                    playlist = getDbApiRead().loadPlaylistTracks(playlist);
                    List<PlaylistBaseTrack> tracksToDelByPlaylist = getTracksToDelInCache(playlist.getTracks().getTrackList(), preparedPlaylists);
                    getThreadUtils().safeSleep(100);
                    tracksToDel = TrackList.addTracksWODoublesAsList(tracksToDelByPlaylist, tracksToDel);
                }
            }
        }

        return tracksToDel;
    }

    /**
     * Return tracks to delete: tracks which are not adverts, not present in prepared playlists
     * and not present in scheduled tracks or current player track.
     * @param tracks
     * @param <T>
     * @throws Throwable
     */
    protected <T extends AnyPlaylist> List<PlaylistBaseTrack> getTracksToDelInCache(
            TrackList tracks, List<T> preparedPlaylists) throws Throwable {
        List<PlaylistBaseTrack> tracksToDel = new ArrayList<>();
        if (!CollectionUtilsFm.isEmpty(tracks)) {
            /**
             * Collect all currentSchedule and backSchedule tracks which will to play in NearTime
             */
            List<PlayerTrack> scheduledTracks = getQueuesWrapperCC().getMainBackScheduledTracks();

            scheduledTracks.add(getCustomPlayerCurrentTrack());

            for (PlaylistBaseTrack track : tracks) {

                boolean belongToAdvert = getDbApiRead().isTrackBelongToAdvert(track.ident);
                if (!belongToAdvert) {
                    boolean present = isTrackPresentInPlaylists(track, preparedPlaylists);
                    if (!present) {
                        present = isTrackPresentInPlayerTracks(track, scheduledTracks);
                        if (!present) {
                            tracksToDel.add(track);
                        }
                    }
                }
            }
        }

        return tracksToDel;
    }

    /**
     * Compares by ident string. A null track, a null or empty list, or entries with no track all
     * give false. The first match ends the loop.
     */
    protected boolean isTrackPresentInPlayerTracks(PlaylistBaseTrack track,
                                                   List<PlayerTrack> scheduledTracks) {
        boolean present = false;

        if (track != null && !CollectionUtilsFm.isEmpty(scheduledTracks)) {
            for (PlayerTrack playerTrack : scheduledTracks) {
                if (playerTrack != null && playerTrack.track != null
                        && track.ident.equals(playerTrack.track.ident)) {
                    present = true;
                    break;
                }
            }
        }


        return present;
    }

    /**
     * Stops at the first playlist whose loaded track list contains the track; a null track or an
     * empty playlist list gives false.
     */
    protected <T extends AnyPlaylist> boolean isTrackPresentInPlaylists(PlaylistBaseTrack track, List<T> playlists) {
        boolean present = false;

        if (track != null && !CollectionUtilsFm.isEmpty(playlists)) {
            for (T playlist : playlists) {
                TrackList tracks = playlist.getTracks().getTrackList();
                present = TrackList.isContainsTrack(tracks, track);
                if (present) {
                    break;
                }
            }
        }

        return present;
    }

    /**
     * Deletes old playlists that are neither in the new schedule nor playing now or soon, together
     * with their tracks. The trigger is the whole-cache state, so nothing is deleted while the
     * cache is within its limits, even if old playlists exist.
     */
    protected void cleaningProc1(List<AnyPlaylist> playlistsOld, List<AnyPlaylist> preparedPlaylists, ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        final String funcCallerCleaningProc1 = "cleaningProc1";
        boolean needToClean = isNeedToCleanByAllTracksAnalize(funcCallerCleaningProc1);
        if (needToClean) {
            List<AnyPlaylist> playlistsToDelete = definePlaylistsToDelete(preparedPlaylists, playlistsOld);
            /**
             * We delete tracks and remove them from DB and Cache
             */
            deletePlaylists(preparedPlaylists, playlistsToDelete, threadSleepBreaker, funcCallerCleaningProc1);
        }
    }

    /**
     * For each playlist, first its tracks are fully removed (files and rows), then the playlist
     * row is deleted while holding the write-API monitor, the same lock the other database writers
     * in this method group take. After the loop, unused tracks are purged and totals are
     * recalculated even when the list was empty.
     */
    protected void deletePlaylists(List<AnyPlaylist> preparedPlaylists, List<AnyPlaylist> playlistsToDelete,
                                   ThreadSleepBreaker threadSleepBreaker, String funcCaller) throws Throwable {
        ThreadType.checkNoVisualThread();
        AnyValueCheckers.throwIfStringIsEmpty(funcCaller);

        // The suffix marks this method in every log line written below it, including the one
        // inside deleteTracksForOnePlaylist.
        funcCaller += ": deletePlaylists";

        String message = String.format(
                funcCaller + ": playlistsToDelete.size() = %s",
                playlistsToDelete.size());
        getAppLogger().info(TAG, message);

        if (!CollectionUtilsFm.isEmpty(playlistsToDelete)) {
            for (AnyPlaylist playlist : playlistsToDelete) {
                deleteTracksForOnePlaylist(
                        playlist.getTracks().getTrackList(),
                        playlistsToDelete, preparedPlaylists, threadSleepBreaker, funcCaller);

                synchronized (getDbApiWrite()) {
                    getDbApiWrite().deletePlaylistAsSafe(playlist.id);
                }
            }
        }

        /**
         * At the end of deleting we need to remove tracks stats from DB which don't show to this moment
         */
        cleanUnusedTracksSyncInBackThread(getConfigCC().getFileCacheFolder());

        runCollectorAndReCalcPlace(
                threadSleepBreaker,
                getConfigCC().getFileCacheFolder());
    }

    /**
     * Define playlist to delete. We check isBelongToOldPlaylist + is BelongToCurrFtNearPlaylist condition
     * @param preparedPlaylists
     * @param playlistsOld
     * @return List<Playlist>
     */
    protected List<AnyPlaylist> definePlaylistsToDelete(List<AnyPlaylist> preparedPlaylists, List<AnyPlaylist> playlistsOld) {
        List<AnyPlaylist> playlistsToDel = new ArrayList<>();
        if (!CollectionUtilsFm.isEmpty(playlistsOld)) {
            preparedPlaylists = getConvertUtils().convertNullToEmptyCollection(preparedPlaylists);
            List<AnyPlaylist> currFtNearPlaylists = getCurrFtNearScheduledPlayingPlaylists();
            for (AnyPlaylist playlistOld : playlistsOld) {
                boolean containsInPlaylistsNew = AnyPlaylist.isContainsPlaylistById(preparedPlaylists, playlistOld);
                boolean containsInNearPlaylists = AnyPlaylist.isContainsPlaylistById(currFtNearPlaylists, playlistOld);
                if (! containsInPlaylistsNew
                        && ! containsInNearPlaylists) {
                    playlistsToDel.add(playlistOld);
                }
            }
        }
        return playlistsToDel;
    }

    /**
     * Collects the playlist of the current player track and the playlists of all queued main and
     * background schedule tracks. Only tracks whose source is SCHEDULE count, and the announce
     * (AD) playlist is never added. Each playlist id appears at most once.
     */
    protected List<AnyPlaylist> getCurrFtNearScheduledPlayingPlaylists() {
        List<AnyPlaylist> currFtNearScheduledPlaylists = new ArrayList<>();
        /**
         * We get playlist of current plyable track, + we get additionally playlists of reserved tracks
         * We need to exclude schedule related tracks for this, but Adverts must to consider at this case.
         */
        currFtNearScheduledPlaylists = addPlayerTrackToListIfNoAdvertAndScheduled(
                currFtNearScheduledPlaylists, getCustomPlayerCurrentTrack());
        List<PlayerTrack> scheduledTracks = getQueuesWrapperCC().getMainBackScheduledTracks();
        if (!CollectionUtilsFm.isEmpty(scheduledTracks)) {
            for (PlayerTrack playerTrack : scheduledTracks) {
                currFtNearScheduledPlaylists = addPlayerTrackToListIfNoAdvertAndScheduled(
                        currFtNearScheduledPlaylists,
                        playerTrack);
            }
        }
        return currFtNearScheduledPlaylists;
    }

    /**
     * Adds a bare AnyPlaylist that holds only the id, so callers that need tracks must load them.
     * Tracks from other sources, the AD playlist, a null track and a track with no playlist leave
     * the list unchanged. The list is changed in place and also returned.
     */
    protected List<AnyPlaylist> addPlayerTrackToListIfNoAdvertAndScheduled(List<AnyPlaylist> currFtNearPlaylists, PlayerTrack playerTrack) {
        Objects.requireNonNull(currFtNearPlaylists);
        if (playerTrack != null && playerTrack.playlist != null) {
            String playlistId = playerTrack.playlist.getId();
            if (!playlistId.equals(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID.getId())
                    && playerTrack.getPlayerTrackSource() == PlayerTrackSource.SCHEDULE) {
                AnyPlaylist playlist = new AnyPlaylist();
                playlist.id = playlistId;
                boolean contains = AnyPlaylist.isContainsPlaylistById(currFtNearPlaylists, playlist);
                if (!contains) {
                    currFtNearPlaylists.add(playlist);
                }
            }
        }

        return currFtNearPlaylists;
    }

    /**
     * Builds a CacheInfoProvider over the whole cache; any state whose id is negative means
     * cleaning is needed, and every other state means it is not. Both the state and the decision
     * are logged. An empty caller name throws.
     */
    protected boolean isNeedToCleanByAllTracksAnalize(String funcCaller) throws Throwable {
        AnyValueCheckers.throwIfStringIsEmpty(funcCaller);

        String message = "";
        boolean needToClean = false;

        CacheInfoProvider cacheInfoProvider = new CacheInfoProvider();
        CashedStateEnum extState = cacheInfoProvider.getCacheState();
        if (extState.getId() < 0) {
            needToClean = true;
        }
        message = String.format(
                "%s: cacheInfoProvider.getExtState() = %s",
                funcCaller, extState);
        getAppLogger().info(TAG, message);

        message = String.format(
                funcCaller + ": needToClean = %s",
                needToClean);
        getAppLogger().info(TAG, message);
        return needToClean;
    }

    /**
     * Same decision rule as isNeedToCleanByAllTracksAnalize (a negative state id means clean), but
     * the state is computed only over the important tracks gathered by
     * collectActualImportantTracks, with background-schedule tracks added when the flag is true.
     */
    protected <T extends AnyPlaylist> boolean isNeedToCleanByImportantTracksAnalize(
            boolean useBackScheduleInAdditional, String funcCaller) throws Throwable {
        AnyValueCheckers.throwIfStringIsEmpty(funcCaller);

        String message = "";
        boolean needToClean = false;

        CacheInfoProviderBase cacheInfoProvider = createCacheInfoForAllImportantTracks(
                getConfigCC().getFileCacheFolder(),
                useBackScheduleInAdditional);
        CashedStateEnum extState = cacheInfoProvider.getCacheState();
        if (extState.getId() < 0) {
            needToClean = true;
        }
        message = String.format(
                "%s: cacheInfoProvider.getExtState() = %s",
                funcCaller, extState);
        getAppLogger().info(TAG, message);

        message = String.format(
                funcCaller + ": needToClean = %s",
                needToClean);
        getAppLogger().info(TAG, message);
        return needToClean;
    }

    /**
     * Returns an empty list, without touching the database, when the idents are null or empty or
     * when none of them is found; otherwise returns the playlists as read by getPlaylistsByIdents
     * after loadPlaylistTracks has been called for each one.
     */
    protected <T extends AnyPlaylist> List<T> convertPlaylistIdentsToPlaylistsFtTracks(List<String> playlistIdentsOld) throws Throwable {
        List<T> result = new ArrayList<>();
        if (!CollectionUtilsFm.isEmpty(playlistIdentsOld)) {
            List<T> readedPlaylists = getDbApiRead().getPlaylistsByIdents(playlistIdentsOld);
            if (!CollectionUtilsFm.isEmpty(readedPlaylists)) {
                for (AnyPlaylist  anyPlaylist : readedPlaylists) {
                    anyPlaylist = getDbApiRead().loadPlaylistTracks(anyPlaylist);
                }
                result = readedPlaylists;
            }
        }

        return result;
    }

    /**
     * Collects the idents to remove, then deletes them in batches of DELETING_PORION_SIZE with a
     * full removal (files and database rows). For example, 120 idents go out as 50, 50 and then
     * the final 20. With exactly 100 idents, the final call gets null and does nothing.
     */
    protected <T extends AnyPlaylist> void deleteTracksForOnePlaylist(
            TrackList trackListToAnalize, List<T> playlistsToDel,
            List<T> preparedPlaylists, ThreadSleepBreaker threadSleepBreaker, String funcCaller) throws Throwable {
        ThreadType.checkNoVisualThread();
        Objects.requireNonNull(threadSleepBreaker);
        AnyValueCheckers.throwIfStringIsEmpty(funcCaller);

        List<String> tracksToDel = createTracksToDelete(
                trackListToAnalize, playlistsToDel, preparedPlaylists, threadSleepBreaker);
        /**
         * Handle stop thread stopping option
         * and freedom CPU
         */
        threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
        threadSleepBreaker.sleepForStandardInterval();

        String message = String.format(
                funcCaller + ": deleteTracksForOnePlaylist: tracksToDel.size() = %s",
                tracksToDel.size());
        getAppLogger().info(TAG, message);

        if (!CollectionUtilsFm.isEmpty(tracksToDel)) {
            // Null between batches; the next ident starts a new list, so a batch that was sent is
            // never sent again.
            List<String> portionToDelete = null;
            for (String trackIdent : tracksToDel) {
                if (portionToDelete == null) {
                    portionToDelete = new ArrayList<>();
                }

                portionToDelete.add(trackIdent);

                if (portionToDelete.size() >= DELETING_PORION_SIZE) {

                    deletePortionAndSleep(threadSleepBreaker,
                            getConfigCC().getFileCacheFolder(), portionToDelete);

                    portionToDelete = null;
                }
            }

            /**
             * We need to delete tracks which didn't geht into the loop
             */
            deletePortionAndSleep(threadSleepBreaker,
                    getConfigCC().getFileCacheFolder(), portionToDelete);
        }
    }

    /**
     * Same batching as deleteTracksForOnePlaylist, but uses track objects and a cache-only
     * removal. Files are deleted and the database rows stay, marked as not loaded, so the tracks
     * can be downloaded again. The method checks for a stop request and sleeps after every batch.
     */
    protected void deleteTracksFromCacheUsingPortions(
            ThreadSleepBreaker threadSleepBreaker,
            File fileCacheFolder,
            List<PlaylistBaseTrack> tracksToDel)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        Objects.requireNonNull(threadSleepBreaker);

        if (!CollectionUtilsFm.isEmpty(tracksToDel)) {

            List<String> portionToDelete = null;
            for (PlaylistBaseTrack track : tracksToDel) {
                String trackIdent = track.ident;

                if (portionToDelete == null) {
                    portionToDelete = new ArrayList<>();
                }

                portionToDelete.add(trackIdent);

                if (portionToDelete.size() >= DELETING_PORION_SIZE) {
                    deletePortionFromCacheAndSleep(threadSleepBreaker, fileCacheFolder,
                            portionToDelete);

                    portionToDelete = null;
                }
            }

            /**
             * We need to delete tracks which didn't geht into the loop
             * Delete only from cache (not full).
             */
            deletePortionFromCacheAndSleep(threadSleepBreaker, fileCacheFolder,
                    portionToDelete);
        }
    }

    /**
     * Does nothing for a null or empty batch, so the trailing call after a loop that ended exactly
     * on a batch boundary is harmless; the stop check runs only when a batch was sent.
     */
    protected void deletePortionFromCacheAndSleep(ThreadSleepBreaker threadSleepBreaker,
                                                  File fileCacheFolder, List<String> portionToDelete) throws Throwable {
        if (!CollectionUtilsFm.isEmpty(portionToDelete)) {
            removeTracksCacheAtBackThread(fileCacheFolder,
                    portionToDelete, null,
                    RemoveTrackType.CLEAR_CACHE_ONLY);
            /**
             * Handle stop thread stopping option
             * and freedom CPU
             */
            threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
            threadSleepBreaker.sleepForStandardInterval();
        }
    }

    protected IApplicationAlertsCC getIApplicationAlertsCC() {
        return getCcModuleInitializer().getApplicationAlertsCC();
    }

    protected IMemoryManageProviderCC getMemoryManageProvider() {
        return getCcModuleInitializer().getMemoryManageProviderCC();
    }

    protected IDownloadQueueCC getDownloadQueueCC() {
        return getCcModuleInitializer().getDownloadQueueCC();
    }

    /**
     * Sleeps on every 200th item.
     * @param itemNumber is from 0 and so on.
     */
    protected void sleepAfterPortionWasDeleted(int itemNumber) throws Throwable {
        int sleepMarker = 200;
        if (itemNumber % sleepMarker == 0) {
            getThreadUtils().safeSleep(500);
        }
    }

    /**
     * Removes the listed tracks one by one, skipping any track that is currently playing in the
     * audio or video player or being downloaded. Each removed track is also taken out of the
     * download queue. Its row is then either marked not loaded (CLEAR_CACHE_ONLY) or deleted
     * (FULL_REMOVE). An exception ends the loop and is logged, not rethrown. The finally block
     * still re-measures the cache, clears the progress alert and runs the callback.
     */
    public void removeTracksCacheAtBackThread(
            File fileCacheFolder, List<String> trackIdents,
            RunnableAsSafe actionWhenDone, RemoveTrackType removeTrackType) throws Throwable {
        ThreadType.checkNoVisualThread();

        int count = trackIdents.size();
        // Progress is published only for more than 10 tracks; for 10 or fewer there is no alert to
        // clear either.
        boolean needProgress = count > MIN_TRACKS_TO_SHOW_PROGRESS;
        int step = 0;
        int percent = 0;
        if (needProgress) {
            getCcModuleInitializer().getApplicationAlertsCC().publishClearCacheProgress(percent);
        }

        try {
            // Starts at -1 so the first item gets index 0, which makes sleepAfterPortionWasDeleted
            // sleep before the very first deletion.
            int index = -1;
            for (String trackIdent : trackIdents) {
                index += 1;
                sleepAfterPortionWasDeleted(index);

                if (needProgress) {
                    step++;
                    // Integer percent, published only when it grows. For 40 tracks, step 1 gives 2
                    // and step 2 gives 5, so each published value differs; with 1000 tracks, steps
                    // 1 to 9 all give 0 and nothing new is sent until step 10.
                    if (percent < ((step) * 100/count)) {
                        percent = (step * 100/count);
                        getIApplicationAlertsCC().publishClearCacheProgress(percent);
                    }
                }

                // This is true when the track is in use by the audio player, the video player or
                // the active download. Only tracks where it is false are touched, so playing or
                // downloading files are never deleted.
                boolean belongToCurrPlayingTracks = isTrackBelongToCurrPlayingAndDownloading(trackIdent);
                if (!belongToCurrPlayingTracks) {

                    /**
                     * We need to remove track from download queue
                     */
                    getDownloadQueueCC().remove(trackIdent);

                    // A false result, for instance from a file held open by a player, leaves the
                    // database unchanged and only logs the ident.
                    boolean realDeleted = getCacheUtils().deleteTrackFiles(getAppLogger(), fileCacheFolder, trackIdent);
                    if (realDeleted) {

                        // Any other RemoveTrackType deletes the files but leaves the database row
                        // as it is.
                        if (removeTrackType == RemoveTrackType.CLEAR_CACHE_ONLY) {

                            PlaylistBaseTrack ti = getDbApiRead().getStreamCacheInfo(trackIdent);
                            if (ti != null) {
                                //we must set that Track is not loaded without mistakes
                                synchronized (getDbApiWrite()) {
                                    // Writes happen while holding the write-API monitor, which
                                    // other deletions in this class also hold while writing.
                                    getDbApiWrite().saveTrackInfo(ti.getTrackIdent(), SaveTrackOperation.STO_TRACK_IS_NOT_LOADED_WO_ERRORS, null);
                                }
                            }
                        } else if (removeTrackType == RemoveTrackType.FULL_REMOVE_TRACK_FROM_CACHE_FT_DB) {
                            synchronized (getDbApiWrite()) {
                                getDbApiWrite().deleteTrack(trackIdent);
                            }
                        }

                    } else {
                        String message = String.format(
                                "Track id = [%s] is nod deleted! But we did try!", trackIdent
                        ) +
                                "\n May be track was busy by audio or video player?";
                        getAppLogger().logError(TAG, message, null);

                    }

                }


            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        } finally {
            //fire space recounting in mem
            calculateUsedSpaceAtBackThreadAsSafe(getAppLogger(), fileCacheFolder);
            if (needProgress) {
                getIApplicationAlertsCC().clearAlert(ApplicationAlertsEnum.CLEAR_CACHE_PROCESS_ALERT);
            }

            if (actionWhenDone != null) {
                actionWhenDone.run();
            }
        }
    }

    /**
     * Deletes each listed path recursively. A failure on one path is logged and the loop moves on
     * to the next. A null parameter or an empty list does nothing.
     */
    public void removeAnyFoldersFtFiles(RemoveAnyFoldersFtFilesParam param) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (param != null) {
            List<String> filesToDel = param.getFilesToDel();

            if (!CollectionUtilsFm.isEmpty(filesToDel)) {
                for (String fileToDelAsStr : filesToDel) {
                    try {
                        File fileToDel = new File(fileToDelAsStr);
                        FileUtils.deleteRecursive(fileToDel);
                    } catch (Throwable ex) {
                        getAppLogger().logError(TAG, "", ex);
                    }
                }
            }
        }
    }

    /**
     * Scans the audio cache folder entry by entry and deletes every entry not excluded. Freed
     * bytes come from each track's data size in the database, not from the file system, so entries
     * without a database row count as 0. Scanning stops once the freed total exceeds a positive
     * limit; a limit of 0 or less means no limit. The return value is the total freed.
     */
    public long removeCacheExceptExcluded(RemoveTracksWoExcludeParam param) throws Throwable {
        ThreadType.checkNoVisualThread();

        File fileCacheFolder = param.getConfigGetFileCacheFolder();
        long cachedBytesToDel = param.getCachedBytesToDel();
        long limitBytesToDelete = param.getLimitBytesToDelete();
        List<String> trackIdentsToExcludeByDel = param.getTrackIdentsToExcludeByDel();
        RunnableAsSafe actionWhenDone = param.getActionWhenDone();

        // The threshold is 50 MiB in bytes (52,428,800). Because of this check, cachedBytesToDel
        // is nonzero whenever showProgressIfNeed divides by it.
        boolean needProgress = cachedBytesToDel > MIN_SIZE_TO_SHOW_PROGRESS_MB;
        int percent = 0;
        long deletedBytesTotal = 0;
        if (needProgress) {
            getCcModuleInitializer().getApplicationAlertsCC().publishClearCacheProgress(percent);
        }
        try {
            File exactPathToAudioVideoContent = getCacheUtils().getCacheAudioFolder(fileCacheFolder);
            File[] filesToAnalize = exactPathToAudioVideoContent.listFiles();
            if (!CollectionUtilsFm.isEmpty(filesToAnalize)) {
                int index = 0;
                for (File fileToAnalize : filesToAnalize) {
                    long deletedBytesByOneTrack = tryDeleteAndWriteDb(
                            fileToAnalize, trackIdentsToExcludeByDel, fileCacheFolder);
                    deletedBytesTotal += deletedBytesByOneTrack;

                    // The limit check comes before the sleep and the progress update, so the entry
                    // that crosses the limit ends the loop at once. For example, with a 100 MB
                    // limit, files of 60 MB and 50 MB stop the scan at 110 MB.
                    if (limitBytesToDelete > 0
                            && deletedBytesTotal > limitBytesToDelete) {
                        break;
                    }
                    // Incremented before the sleep check, so the first sleep comes after the 200th
                    // entry, not before the first one.
                    index += 1;
                    sleepAfterPortionWasDeleted(index);

                    showProgressIfNeed(needProgress, deletedBytesTotal, cachedBytesToDel);
                }
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }  finally {
            calculateUsedSpaceAtBackThreadAsSafe(getAppLogger(), fileCacheFolder);
            if (needProgress) {
                getIApplicationAlertsCC().clearAlert(ApplicationAlertsEnum.CLEAR_CACHE_PROCESS_ALERT);
            }

            if (actionWhenDone != null) {
                actionWhenDone.run();
            }
        }

        return deletedBytesTotal;
    }

    /**
     * Always uses case 3, which protects the ideal queues of both schedules. Success means the
     * freed bytes reached the needed amount. The size is recalculated before the callback, so the
     * callback sees the updated figure.
     */
    public void removeCacheToFreeTargetSpaceForMainOrBackSchedules(RemoveTracksForOrdersParam param) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<PlaylistInMemManage> playlistInMemManages = getMemoryManageProvider().createPlaylistsToShow(false);

        long spaceNeeding = param.getSpaceNeeding();
        long deletedBytes = removeCacheToFreeTargetSpaceCase3(param, playlistInMemManages);
        boolean successDeleted = false;
        if (deletedBytes >= spaceNeeding) {
            successDeleted = true;
        }

        calculateUsedSpaceAtBackThreadAsSafe(getAppLogger(), param.getConfigGetFileCacheFolder());
        if (param.getActionWhenDone() != null) {
            param.getActionWhenDone().run(successDeleted);
        }
    }

    /**
     * Chooses the strategy by how much of the cache orders already use. For example, with 300 MB
     * of cached orders and an order budget of 500 MB, case 1 frees space from non-order tracks. At
     * 600 MB, case 2 removes cached tracks of orders that are not in work. Success and the numbers
     * are logged before the size is recalculated and the callback is run.
     */
    public void removeCacheToFreeTargetSpaceForOrders(RemoveTracksForOrdersParam param) throws Throwable {
        ThreadType.checkNoVisualThread();

        OrderTrackCache orderTrackCache = getDbApiRead().loadAllOrderTracks(TrackLoadedStateEnum.CACHED);
        StatInfo statInfoForLoadedOrders = getDbApiRead().getTotalAndCachedTracksSizes(orderTrackCache.getTracks());
        long freeSizeToWriteToCacheBytes10Percents = getConfigCC().getAvailableOrderCacheSize();
        long cachedOrdersSize = statInfoForLoadedOrders.cached;
        long spaceNeeding = param.getSpaceNeeding();
        List<PlaylistInMemManage> playlistInMemManages = getMemoryManageProvider().createPlaylistsToShow(false);

        long deletedBytes = 0;

        // With equal values the else branch runs, so an order cache exactly at its budget frees
        // space from orders.
        if (cachedOrdersSize < freeSizeToWriteToCacheBytes10Percents) {
            deletedBytes = removeCacheToFreeTargetSpaceCase1(param, playlistInMemManages);

        } else {
            long deletedBytesByCase2 = removeCacheToFreeTargetSpaceCase2(param);
            deletedBytes += deletedBytesByCase2;
        }
        boolean successDeleted = false;
        if (deletedBytes >= spaceNeeding) {
            successDeleted = true;
        }

        addInfoOfRemoveCacheToFreeTargetSpaceToLog(spaceNeeding, cachedOrdersSize, freeSizeToWriteToCacheBytes10Percents, deletedBytes, successDeleted);

        calculateUsedSpaceAtBackThreadAsSafe(getAppLogger(), param.getConfigGetFileCacheFolder());
        if (param.getActionWhenDone() != null) {
            param.getActionWhenDone().run(successDeleted);
        }
    }

    /**
     * Sizes are logged in whole mebibytes by integer division, so 1,500,000 bytes shows as 1. A
     * second error entry is written only when the freed bytes stayed below the need.
     */
    protected void addInfoOfRemoveCacheToFreeTargetSpaceToLog(long spaceNeeding, long cachedOrdersSize, long freeSizeToWriteToCacheBytes10Percents, long deletedBytes, boolean successDeleted) throws Throwable {
        ThreadType.checkNoVisualThread();

        String message = "removeCacheToFreeTargetSpace: " + String.format(
                "needSpace = %s Mb, cachedOrdersSize = %s Mb, " +
                        " freeSizeToWriteToCacheBytes10Percents = %s Mb,\n deletedBytes = %s",
                spaceNeeding / 1048576L,
                cachedOrdersSize / 1048576L,
                freeSizeToWriteToCacheBytes10Percents / 1048576L,
                deletedBytes / 1048576L
        );
        getAppLogger().infoForSpamLog(TAG, message, null);

        if (!successDeleted) {
            message = "removeCacheToFreeTargetSpaceCase1: " + String.format(
                    "Something wrong ..: deletedBytes = %s Mb, spaceNeeding = %s Mb",
                    deletedBytes / 1048576L,
                    spaceNeeding / 1048576L
            );

            getAppLogger().logError(TAG, message, null);
        }
    }

    /**
     * Case2: getCachedOrdersSize > 10 Percent
     */
    protected long removeCacheToFreeTargetSpaceCase2(RemoveTracksForOrdersParam param) throws Throwable {
        ThreadType.checkNoVisualThread();

        File fileCacheFolder = param.getConfigGetFileCacheFolder();
        long spaceNeeding = param.getSpaceNeeding();
        long deletedBytes = 0;
        try {
            List<String> trackIdentsToDel = getOrdersToTryDelete();
            deletedBytes = tryDeleteTracksToFreeSpaceNeeding(
                    fileCacheFolder, trackIdentsToDel, spaceNeeding, deletedBytes);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
        return deletedBytes;
    }


    /**
     * Unique track idents of the ideal queue for the main or the back schedule.
     * @throws Throwable
     */
    protected HashSet<String> getUniqueTracksForMainOrBackScheduleWithIdealQueue(boolean useMainSchedule) throws Throwable {
        ThreadType.checkNoVisualThread();

        HashSet<String> result = new HashSet<>();

        List<IdealQueueTrack> idealQueueTracks = getIdealQueueForXdays(useMainSchedule);
        result = IdealQueueTrack.getUniqueTrackIdsByIdealQueue(idealQueueTracks);

        return result;
    }

    /**
     * Builds the ideal play queue that starts 10 minutes before now and covers the configured
     * number of hours; for 24 hours, durationSec is 86,400. The track cap is 10,000, so in
     * practice the duration limits the queue.
     */
    protected List<IdealQueueTrack> getIdealQueueForXdays(boolean useMainSchedule) throws Throwable {
        ThreadType.checkNoVisualThread();

        Calendar startTime = Calendar.getInstance();
        long currTimeMs = new Date().getTime();
        startTime.setTimeInMillis(currTimeMs);
        /**
         * The queue starts 10 minutes before now
         */
        final int TEN_MINUTES = 10;
        final int minutesBeforeLifeTracks = TEN_MINUTES;
        startTime.add(Calendar.MINUTE, -minutesBeforeLifeTracks);
        // Guards that subtracting the minutes really moved the start into the past.
        AnyValueCheckers.throwIfFalse(startTime.getTimeInMillis() < currTimeMs);


        int playingQueueDurationForNotClearHours = getConfigCC().getPlayingQueueDurationForNotClearHours();
        int durationSec = playingQueueDurationForNotClearHours * 60 * 60;
        final int UNLIMITED_IDEAL_QUEUE_TRACKS_COUNT = 10000;
        List<IdealQueueTrack> idealQueueTracks = getCcModuleInitializer().getIdealQueueMakerCC().makeQueue(
                getAppLogger(), useMainSchedule,
                getCcModuleInitializer().getIRuntimeCache(),
                startTime, durationSec, UNLIMITED_IDEAL_QUEUE_TRACKS_COUNT);
        return idealQueueTracks;
    }

    /**
     * Step 1 frees space outside the in-memory-page playlists and the background ideal queue,
     * capped at the needed amount. If that is not enough, step 2 deletes main-schedule tracks that
     * are not in the main ideal queue. Step 2 starts counting from step 1's bytes, so its result
     * replaces the total instead of adding to it. Any exception is logged and the bytes counted so
     * far are returned.
     */
    protected long removeCacheToFreeTargetSpaceCase3(RemoveTracksForOrdersParam param,
                                                     List<PlaylistInMemManage> playlistInMemManages) throws Throwable {
        ThreadType.checkNoVisualThread();

        long deletedBytesTotal = 0;
        File fileCacheFolder = param.getConfigGetFileCacheFolder();
        long spaceNeeding = param.getSpaceNeeding();
        try {
            /**
             *
             * 1. Exclude tracks ids of wo_other rollout playlist
             */
            boolean getAllTracksIfEmptyRoot = false;
            List<PlaylistInMemManage> playlistsWoOther = getMemoryManageProvider().getPlaylistsToShowInMemPageWoOther(getAllTracksIfEmptyRoot);
            HashSet<String> tracksToExclude = getMemoryManageProvider().createUniqueTrackIdentsByPlaylists(playlistsWoOther);
            /**
             * Also exclude tracks of the ideal queue (useMainSchedule = false)
             */
            HashSet<String> tracksByIdealQueue = getUniqueTracksForMainOrBackScheduleWithIdealQueue(false);
            tracksToExclude.addAll(tracksByIdealQueue);

            // The needed space serves as the progress total and also as the deletion limit, so
            // removeCacheExceptExcluded stops as soon as it has freed more than that.
            RemoveTracksWoExcludeParam removeTracksWoExcludeParam = new RemoveTracksWoExcludeParam(
                    param.getConfigGetFileCacheFolder(),
                    param.getSpaceNeeding(),
                    param.getSpaceNeeding(),
                    new ArrayList<String>(tracksToExclude),
                    null);

            long deletedBytes = removeCacheExceptExcluded(removeTracksWoExcludeParam);
            deletedBytesTotal += deletedBytes;
            /**
             * 2. If not enough - delete main schedule tracks
             */
            if (deletedBytes < spaceNeeding) {
                PlaylistInMemManage playlistMainSchedule = PlaylistInMemManage.findPlaylistByType(
                        playlistInMemManages,
                        PlaylistInMemManageType.MAIN_SCHEDULE);
                List<String> trackIdentsToDel = new ArrayList<>(playlistMainSchedule.getUniqueTracksIdents());
                /**
                 * 2.1 Exclude tracks which belong to the ideal queue of the main schedule.
                 */

                HashSet<String> tracksToExcludeByIdealQueueForMainSchedule = getUniqueTracksForMainOrBackScheduleWithIdealQueue(true);
                // Removing the ideal-queue idents here keeps main-schedule tracks due within the
                // configured window.
                trackIdentsToDel.removeAll(tracksToExcludeByIdealQueueForMainSchedule);

                deletedBytesTotal = tryDeleteTracksToFreeSpaceNeeding(
                        fileCacheFolder, trackIdentsToDel, spaceNeeding, deletedBytes);
            }


        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }

        return deletedBytesTotal;
    }

    /**
     * Same two steps as case 3, except that no ideal queue is excluded in either step. In step 2,
     * every unique track of the main-schedule page may be removed, apart from those playing or
     * downloading.
     */
    protected long removeCacheToFreeTargetSpaceCase1(RemoveTracksForOrdersParam param,
                                                     List<PlaylistInMemManage> playlistInMemManages) throws Throwable {
        ThreadType.checkNoVisualThread();

        long deletedBytesTotal = 0;
        File fileCacheFolder = param.getConfigGetFileCacheFolder();
        long spaceNeeding = param.getSpaceNeeding();
        try {
            /**
             * 1. Exclude tracks ids of wo_other rollout playlist
             */
            boolean getAllTracksIfEmptyRoot = false;
            List<PlaylistInMemManage> playlistsWoOther = getMemoryManageProvider().getPlaylistsToShowInMemPageWoOther(getAllTracksIfEmptyRoot);
            HashSet<String> tracksToExclude = getMemoryManageProvider().createUniqueTrackIdentsByPlaylists(playlistsWoOther);

            RemoveTracksWoExcludeParam removeTracksWoExcludeParam = new RemoveTracksWoExcludeParam(
                    param.getConfigGetFileCacheFolder(),
                    param.getSpaceNeeding(),
                    param.getSpaceNeeding(),
                    new ArrayList<String>(tracksToExclude),
                    null);

            long deletedBytes = removeCacheExceptExcluded(removeTracksWoExcludeParam);
            deletedBytesTotal += deletedBytes;
            /**
             * 2. If not enough - delete main schedule tracks
             */
            if (deletedBytes < spaceNeeding) {
                PlaylistInMemManage playlistMainSchedule = PlaylistInMemManage.findPlaylistByType(
                        playlistInMemManages,
                        PlaylistInMemManageType.MAIN_SCHEDULE);
                List<String> trackIdentsToDel = new ArrayList<>(playlistMainSchedule.getUniqueTracksIdents());
                deletedBytesTotal = tryDeleteTracksToFreeSpaceNeeding(fileCacheFolder, trackIdentsToDel, spaceNeeding, deletedBytes);
            }

        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }

        return deletedBytesTotal;
    }

    /**
     * Deletes tracks in list order until the running total, which starts at alreadyDeletedBytes,
     * exceeds spaceNeeding, and then returns at once. For example, if 100 MB are needed, 60 MB
     * were already freed, and the tracks hold 30 MB and 20 MB, the total goes to 90 and then to
     * 110, and 110 is returned. Tracks that are playing or downloading are skipped.
     */
    protected long tryDeleteTracksToFreeSpaceNeeding(File fileCacheFolder, List<String> trackIdentsToDel,
                                                     long spaceNeeding, long alreadyDeletedBytes) throws Throwable {
        ThreadType.checkNoVisualThread();

        long realDeletedBytes = alreadyDeletedBytes;
        if (!CollectionUtilsFm.isEmpty(trackIdentsToDel)) {
            int index = -1;
            for (String trackIdent : trackIdentsToDel) {
                index += 1;

                boolean belongToCurrPlayingTracks = isTrackBelongToCurrPlayingAndDownloading(trackIdent);
                if (!belongToCurrPlayingTracks) {

                    /**
                     * We need to remove track from download queue
                     */
                    getDownloadQueueCC().remove(trackIdent);

                    File trackDir = getCacheUtils().getCachedTrackFolder(fileCacheFolder, trackIdent);
                    // The size is read before deletion because the folder no longer exists
                    // afterwards; unlike tryDeleteAndWriteDb, this method counts file-system
                    // bytes.
                    long trackSize = FileUtils.getFileSize(trackDir);
                    boolean realDeleted = getCacheUtils().deleteTrackFiles(getAppLogger(), fileCacheFolder, trackIdent);
                    if (realDeleted) {

                        PlaylistBaseTrack ti = getDbApiRead().getStreamCacheInfo(trackIdent);
                        if (ti != null) {
                            //we must set that Track is not loaded without mistakes
                            synchronized (getDbApiWrite()) {
                                getDbApiWrite().saveTrackInfo(ti.getTrackIdent(), SaveTrackOperation.STO_TRACK_IS_NOT_LOADED_WO_ERRORS, null);
                            }
                        }

                        realDeletedBytes += trackSize;

                        // Strictly greater, so a total exactly equal to the need continues to the
                        // next track.
                        if (realDeletedBytes > spaceNeeding) {
                            return realDeletedBytes;
                        }
                    } else {
                        String message = String.format(
                                "Track id = [%s] is nod deleted! But we did try!", trackIdent
                        ) +
                                "\n May be track was busy by audio or video player?";
                        getAppLogger().logError(TAG, message, null);
                    }
                }
            }
        }

        return realDeletedBytes;
    }

    /**
     * Get orders tracks ids by state = NOT_DONE || NOT_DONE_DELIVERED || DONE || DONE_DELIVERED,
     * but not belonging to IN_WORK || IN_WORK_DELIVERED orders
     * @return
     * @throws Throwable
     */
    protected List<String> getOrdersToTryDelete() throws Throwable {
        ThreadType.checkNoVisualThread();

        List<String> result = new ArrayList<>();
        List<AudioOrder> audioOrdersToDel = getDbApiRead().getAudioOrderByStates(getAppLogger(), getJacksonMapper(),
                Arrays.asList(AudioOrderCommandStateEnum.NOT_DONE,
                        AudioOrderCommandStateEnum.NOT_DONE_DELIVERED,
                        AudioOrderCommandStateEnum.DONE,
                        AudioOrderCommandStateEnum.DONE_DELIVERED));

        List<AudioOrder> audioOrdersToFuture = getDbApiRead().getAudioOrderByStates(getAppLogger(), getJacksonMapper(),
                Arrays.asList(AudioOrderCommandStateEnum.IN_WORK,
                        AudioOrderCommandStateEnum.IN_WORK_DELIVERED));

        for (AudioOrder audioOrder : audioOrdersToDel) {
            String trackIdent = audioOrder.getTrackIdent();
            if (!StringUtils.isEmpty(trackIdent)) {
                boolean containsInFutureOrders = AudioOrder.isContainsTrackIdentInOrders(trackIdent, audioOrdersToFuture);
                if (!containsInFutureOrders) {
                    boolean contains = result.contains(trackIdent);
                    if (!contains) {
                        result.add(trackIdent);
                    }
                }
            }
        }

        return result;
    }

    /**
     * The percentage is freed bytes over the expected total, truncated to an int and capped at
     * 100; for example, 30 MB of 60 MB gives 50. Freeing more than expected, such as 70 MB of 60
     * MB, shows 100.
     */
    protected void showProgressIfNeed(boolean needProgress, long deletedBytesTotal, long cachedBytesToDel) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (needProgress) {
            double percentAsDouble = (deletedBytesTotal * 100.0 / cachedBytesToDel);
            int percent = (int)percentAsDouble;
            String message = String.format(
                    "removeCacheExceptExcluded: deleting percent = %s, deletedBytesTotal = %s, cachedBytesToDel = %s",
                    percent,
                    deletedBytesTotal,
                    cachedBytesToDel
            );
            if (percent > 100) {
                percent = 100;
            }
            getIApplicationAlertsCC().publishClearCacheProgress(percent);
        }
    }

    /**
     * The track ident is taken to be the entry's file name. Bytes are added only when the files
     * were deleted and a database row exists, and that row is then marked as not loaded. A failed
     * deletion is logged and returns 0.
     */
    protected long tryDeleteAndWriteDb(
            File fileToAnalize, List<String> trackIdentsToExcludeByDel,
            File fileCacheFolder) throws Throwable {

        long deletedBytes = 0;

        boolean enableToDel = isEnableToDelWhenRemoveCacheExceptExcluded(fileToAnalize, trackIdentsToExcludeByDel);
        if (enableToDel) {
            String trackIdent = fileToAnalize.getName();

            /**
             * We need to remove track from download queue
             */
            getDownloadQueueCC().remove(trackIdent);

            boolean realyDeleted = getCacheUtils().deleteTrackFiles(getAppLogger(), fileCacheFolder, trackIdent);
            if (realyDeleted) {
                PlaylistBaseTrack playlistBaseTrack = getDbApiRead().getStreamCacheInfo(trackIdent);

                if (playlistBaseTrack != null) {
                    deletedBytes += playlistBaseTrack.getDataSize();

                    //we must set that Track is not loaded without mistakes
                    synchronized (getDbApiWrite()) {
                        getDbApiWrite().saveTrackInfo(playlistBaseTrack.getTrackIdent(), SaveTrackOperation.STO_TRACK_IS_NOT_LOADED_WO_ERRORS, null);
                    }
                }
            } else {
                String message = String.format(
                        "Track id = [%s] is nod deleted! But we did try!", trackIdent
                ) +
                        "\n May be track was busy by audio or video player?";
                getAppLogger().logError(TAG, message, null);
            }

        }

        return deletedBytes;
    }


    /**
     * A plain file is always accepted, without checking the exclude list or the players. A folder
     * is accepted only when its name is not in the exclude list and it is not playing or
     * downloading. A null entry is never accepted, and a null exclude list is treated as empty.
     */
    protected boolean isEnableToDelWhenRemoveCacheExceptExcluded(
            File fileToAnalize, List<String> trackIdentsToExcludeByDel) throws Throwable {
        ThreadType.checkNoVisualThread();

        trackIdentsToExcludeByDel = getConvertUtils().convertNullToEmptyCollection(trackIdentsToExcludeByDel);

        boolean enable = false;
        if (fileToAnalize != null) {
            if (fileToAnalize.isFile()) {
                enable = true;
            } else {
                String fileNameShort = fileToAnalize.getName();
                boolean contains = trackIdentsToExcludeByDel.contains(fileNameShort);
                if (!contains) {
                    /**
                     * We need to skip tracks which current use in Playback
                     */
                    boolean hasBelongToCurrPlayingTracks = isTrackBelongToCurrPlayingAndDownloading(fileNameShort);
                    if (!hasBelongToCurrPlayingTracks) {
                        enable = true;
                    }
                }
            }
        }

        return enable;
    }

    /**
     * Returns true if the track is played by audio or video player or is downloaded now.
     * @param trackIdent
     * @return
     * @throws Throwable
     */
    protected boolean isTrackBelongToCurrPlayingAndDownloading(String trackIdent) throws Throwable {
        boolean result = false;

        trackIdent = getConvertUtils().convertNullToEmptyString(trackIdent);
        PlayerTrack currPlayingAudioTrack = getCustomPlayerCurrentTrack();
        /**
         * Check audio-player by this track
         */
        if (currPlayingAudioTrack != null && currPlayingAudioTrack.getTrack() != null) {
            if (ObjectUtils.nullSafeEquals(currPlayingAudioTrack.getTrack().getTrackIdent(), trackIdent)) {
                result = true;
            }
        }

        /**
         * Check video-player by this track
         */
        IVideoPlayerPresenterCC videoPlayerPresenterCC = getVideoPlayerPresenter();
        if (videoPlayerPresenterCC != null) {
            TotalMainQTrack currPlayingVideoTrack = videoPlayerPresenterCC.getCurrentBackgroundTrack();
            if (currPlayingVideoTrack != null) {
                // The video track's player track and inner track are not null-checked here, only
                // the outer object.
                if (ObjectUtils.nullSafeEquals(currPlayingVideoTrack.getPlayerTrack().getTrack().getTrackIdent(), trackIdent)) {
                    result = true;
                }
            }
        }

        /**
         * Check Download thread, maybe the track is downloaded now
         */
        DownloadQueueItem downloadQueueItem = getDownloadService().getDownloadQueueItem();
        if (downloadQueueItem != null && downloadQueueItem.getDownloadingTrack() != null) {
            PlaylistBaseTrack playlistBaseTrack = downloadQueueItem.getDownloadingTrack().getTrack();
            if (playlistBaseTrack != null) {
                if (ObjectUtils.nullSafeEquals(playlistBaseTrack.getTrackIdent(), trackIdent)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Full-removal counterpart of deletePortionFromCacheAndSleep: a non-empty batch loses both its
     * files and its database rows, then the thread checks for a stop request and sleeps.
     */
    protected void deletePortionAndSleep(ThreadSleepBreaker threadSleepBreaker, File fileCacheFolder, List<String> portionToDelete) throws Throwable {
        if (!CollectionUtilsFm.isEmpty(portionToDelete)) {
            removeTracksCacheAtBackThread(fileCacheFolder, portionToDelete, null, RemoveTrackType.FULL_REMOVE_TRACK_FROM_CACHE_FT_DB);

            /**
             * Handle stop thread stopping option
             * and freedom CPU
             */
            threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
            threadSleepBreaker.sleepForStandardInterval();
        }
    }

    /**
     * Keeps an ident for deletion only when the database says the track may be deleted given the
     * playlists being removed, and it is not in any prepared playlist. Every 50 tracks, the thread
     * checks for a stop request and sleeps 100 ms, because each track costs a database query.
     */
    protected <T extends AnyPlaylist> List<String> createTracksToDelete(TrackList trackListToAnalize,
                                                        List<T> playlistsToDel, List<T> preparedPlaylists,
                                                        ThreadSleepBreaker threadSleepBreaker) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<String> tracksToDel = new ArrayList<>();
        if (!CollectionUtilsFm.isEmpty(trackListToAnalize)) {
            // Built once before the loop, so the per-track check against the new schedule is in
            // memory.
            TrackList newScheduledTracks = getAllTracksByPlaylists(preparedPlaylists);

            int i = 0;

            for (PlaylistBaseTrack track : trackListToAnalize) {
                i += 1;
                boolean enableToDel = getDbApiRead().isTrackEnableToDel(playlistsToDel, track.ident);
                if (enableToDel) {
                    boolean containsAtNewScheduledTracks = TrackList.isContainsTrack(newScheduledTracks, track);

                    if (!containsAtNewScheduledTracks) {
                        tracksToDel.add(track.ident);
                    }
                }
                if (i % 50 == 0) {
                    threadSleepBreaker.throwHandledStopThreadExceptionIfNecessary();
                    ThreadUtils.getInstance().safeSleep(100);
                }
            }
        }

        return tracksToDel;
    }

    /**
     * Merges the loaded tracks of all given playlists into one TrackList without duplicates; null
     * or empty input gives an empty list.
     */
    protected TrackList getAllTracksByPlaylists(List<? extends AnyPlaylist> playlists) {
        TrackList trackListResult = new TrackList();
        if (!CollectionUtilsFm.isEmpty(playlists)) {
            for (AnyPlaylist playlist : playlists) {
                TrackList trackList = playlist.getTracks().getTrackList();
                trackListResult = TrackList.addTracksWODoubles(trackList, trackListResult);
            }
        }

        return trackListResult;
    }

    /**
     * Both empty counts as equal. One empty and the other not counts as unequal, and the logged
     * sizes then stay 0. When both are present, the merged, duplicate-free track lists are
     * compared.
     */
    protected boolean isTracksEqualsAtSchedulesPlaylists(List<? extends AnyPlaylist> playlists1, List<? extends AnyPlaylist> playlists2, String funcCaller) throws Throwable {

        AnyValueCheckers.throwIfStringIsEmpty(funcCaller);

        boolean equals = false;
        int tracksSize1 = 0;
        int tracksSize2 = 0;

        if (CollectionUtilsFm.isEmpty(playlists1)
                && CollectionUtilsFm.isEmpty(playlists2)) {
            equals = true;
        } else {
            if (!CollectionUtilsFm.isEmpty(playlists1)
                    && !CollectionUtilsFm.isEmpty(playlists2)) {

                TrackList trackList1 = getAllTracksByPlaylists(playlists1);
                TrackList trackList2 = getAllTracksByPlaylists(playlists2);
                equals = TrackList.isTrackListEquals(trackList1, trackList2);

                tracksSize1 = trackList1.size();
                tracksSize2 = trackList2.size();
            }
        }

        String message = String.format(
                funcCaller + ": isTracksEqualsAtSchedulesPlaylists: tracksSize1 = %s, tracksSize2 = %s, equals = %s",
                tracksSize1, tracksSize2, equals);
        getAppLogger().info(TAG, message);

        return equals;
    }
//endregion

    //region Helpers

    protected CcModuleInitializer getCcModuleInitializer() {
        return CcModuleInitializer.getInstance();
    }

    protected IDbApiReadCC getDbApiRead() {
        return getCcModuleInitializer().getDbApiReadCC();
    }

    protected IDbApiWriteCC getDbApiWrite() {
        return getCcModuleInitializer().getDbApiWriteCC();
    }

    protected CacheManager getCacheManager() {
        return CacheManager.getInstance();
    }

    protected IVideoPlayerPresenterCC getVideoPlayerPresenter() {
        return getCcModuleInitializer().getIVideoPlayerPresenterCC();
    }

    protected IDownloadServiceCC getDownloadService() {
        return getCcModuleInitializer().getIDownloadServiceCC();
    }

    /**
     * Returns null when there is no player or no current track, so callers must accept null.
     */
    protected PlayerTrack getCustomPlayerCurrentTrack() {
        PlayerTrack track = null;

        if (getCustomPlayer() != null && getCustomPlayer().getCurrentTrack() != null) {
            track = getCustomPlayer().getCurrentTrack().getPlayerTrack();
        }

        return track;
    }


    protected ICustomPlayerCC getCustomPlayer() {
        return getCcModuleInitializer().getICustomPlayerCC();
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    protected ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return getCcModuleInitializer().getAppLogger();
    }

    protected IRuntimeCache getRuntimeCache() {
        return getCcModuleInitializer().getIRuntimeCache();
    }

    /**
     * Null lists are treated as empty, so null and empty compare as unchanged. Any difference in
     * the merged track lists reports a change. The inner comparison is always tagged
     * "isNeedToClean", whatever caller name is given.
     */
    public <T extends AnyPlaylist> boolean isMainBackSchedulesWasChanged(String funcCaller, List<T> playlistsOld, List<T> playlistsNew) throws Throwable {
        AnyValueCheckers.throwIfStringIsEmpty(funcCaller);

        String message = "";
        boolean mainBackSchedulesWasChanged = false;

        playlistsOld = getConvertUtils().convertNullToEmptyCollection(playlistsOld);
        playlistsNew = getConvertUtils().convertNullToEmptyCollection(playlistsNew);

        boolean equals = isTracksEqualsAtSchedulesPlaylists(playlistsOld, playlistsNew, "isNeedToClean");

        message = String.format(
                "isMainBackSchedulesWasChanged: " +
                        "funcCaller = %s, \n " +
                        "isEquals tracks (by count and ident) in playlistsOld and playlistsNew = %s,\n " +
                        "playlistsOld.size() = %s,  playlistsNew.size() = %s ",
                funcCaller, equals, playlistsOld.size(), playlistsNew.size());
        getAppLogger().info(TAG, message);

        if (! equals) {
            mainBackSchedulesWasChanged = true;
        }

        return mainBackSchedulesWasChanged;
    }

    /**
     * Accepts only the types in ENABLED_PLAYLIST_TYPES_FOR_CLEANING_PROC_31_32. Any other type
     * throws a checked Exception whose message lists the allowed ids; a null type throws
     * NullPointerException first.
     */
    protected void checkInParamsOfCleaningProc31_32(AbstractPlaylistTypeStrEnum abstractPlaylistTypeStrEnum) throws Throwable {
        Objects.requireNonNull(abstractPlaylistTypeStrEnum);

        boolean contains = AbstractPlaylistTypeStrEnum.isContainsInList(
                abstractPlaylistTypeStrEnum, ENABLED_PLAYLIST_TYPES_FOR_CLEANING_PROC_31_32);
        if (! contains) {
            List<String> enabledValuesAsList = AbstractPlaylistTypeStrEnum.getIdsByTypes(ENABLED_PLAYLIST_TYPES_FOR_CLEANING_PROC_31_32);
            String enabledValues = StringUtils.join(enabledValuesAsList, ", ", false);
            String message = String.format(
                    "Value is not enabled! Something wrong! \n abstractPlaylistTypeStrEnum = %s, " +
                            "enable values = %s", abstractPlaylistTypeStrEnum.getId(),
                    enabledValues);
            throw new Exception(message);
        }
    }

    /**
     * Find tracks belongs to:
     * - tracks at orders which to play soon
     * - announces tracks tracks belongs to loaded playlist
     * - main schedule tracks belongs to loaded playlist
     * - back schedule tracks, if useBackScheduleInAdditional is set
     * @return
     */
    protected List<PlaylistBaseTrack> collectActualImportantTracks(boolean useBackScheduleInAdditional) throws Throwable {
        List<PlaylistBaseTrack> result = new ArrayList<>();

        List<PlaylistBaseTrack> audioOrderTracks = getTracksForAudioOrdersToPlayingInNearTime();
        result = TrackList.addTracksWODoublesAsList(audioOrderTracks, result);

        List<PlaylistBaseTrack> announcesTracks = getTracksForPlaylistsByType(Arrays.asList(AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID));
        result = TrackList.addTracksWODoublesAsList(announcesTracks, result);

        /**
         * We need to exclude important tracks of main Schedule for this case
         */
        List<Schedule> mainSchedule = new ArrayList<>();
        mainSchedule.addAll(getRuntimeCache().getWeekSchedule());
        List<String> playlistIdents = Schedule.getUniquePlaylistIdentsFromScheduleList(mainSchedule);
        List<AnyPlaylist> preparedPlaylistsOfMainSchedule = convertPlaylistIdentsToPlaylistsFtTracks(playlistIdents);
        List<PlaylistBaseTrack> preparedTrackList = getAllTracksByPlaylists(preparedPlaylistsOfMainSchedule);
        result = TrackList.addTracksWODoublesAsList(preparedTrackList, result);

        if (useBackScheduleInAdditional) {
        /**
         * We need to exclude important tracks of back Schedule for this case
         */
        List<Schedule> backSchedule = new ArrayList<>();
        backSchedule.addAll(getRuntimeCache().getWeekBackgroundSchedule());
        List<String> playlistIdentsBack = Schedule.getUniquePlaylistIdentsFromScheduleList(backSchedule);
        List<AnyPlaylist> preparedPlaylistsOfBackSchedule = convertPlaylistIdentsToPlaylistsFtTracks(playlistIdentsBack);
        List<PlaylistBaseTrack> preparedTrackListBack = getAllTracksByPlaylists(preparedPlaylistsOfBackSchedule);
        result = TrackList.addTracksWODoublesAsList(preparedTrackListBack, result);
        }

        return result;
    }

    /**
     * Restricts all database tracks, in every load state, to the important ones. It then sums
     * their total and cached sizes and derives the cache state from that sum. The folder argument
     * is not read here.
     */
    protected CacheInfoProviderBase createCacheInfoForAllImportantTracks(
            File fileCacheFolder, boolean useBackScheduleInAdditional) throws Throwable {
        List<PlaylistBaseTrack> actualImportantTracks = collectActualImportantTracks(useBackScheduleInAdditional);
        List<PlaylistBaseTrack> allTracksInfoList = getDbApiRead().getAllTracks(TrackLoadedStateEnum.ALL);
        List<PlaylistBaseTrack> actualImportantTrackInfo = PlaylistBaseTrack.filterTracksByActualImportantTracks(
                allTracksInfoList, actualImportantTracks);
        StatInfo sizeStatsForAllTracks = getDbApiRead().getTotalAndCachedTracksSizes(actualImportantTrackInfo);
        CacheInfoProviderBase provider = new CacheInfoProviderBase();
        provider.calculateCacheState(sizeStatsForAllTracks);
        return provider;
    }

    protected FilesUtilsAll getFilesUtilsAll() {
        return FilesUtilsAll.getInstance();
    }

    protected IApplicationAlertsCC getApplicationAlertsCC() {
        return getCcModuleInitializer().getApplicationAlertsCC();
    }

    protected IQueuesWrapperCC getQueuesWrapperCC() {
        return getCcModuleInitializer().getQueuesWrapperCC();
    }

    protected ITotalMainQueueUpdaterTaskCC getTotalMainQueueUpdaterTaskCC() {
        return getCcModuleInitializer().getTotalMainQueueUpdaterTaskCC();
    }

    protected IAppManager getAppManager() {
        return getCcModuleInitializer().getAppManager();
    }


//endregion

    //region For calculating used Space
    public void calculateUsedSpaceAtBackThreadAsSafe(IAppLogger appLogger, File fileCacheFolder) {
        try {
            calculateUsedSpaceAtBackThread(fileCacheFolder);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        }
    }

    private void setCalculatedUsedSize(long value) {
        this.calculatedUsedSize = value;
    }

    /**
     * Sums every top-level entry of the cache folder except those whose absolute path ends with
     * "store"; getUsedSpace adds the tracks' size from the database. A missing folder makes
     * listFiles return null.
     */
    protected long calcSizeForFoldersInCacheExcludeTracks(File fileCacheFolder) throws Throwable {
        ThreadType.checkNoVisualThread();

        long sizeResult = 0;
        File[] innerFiles = fileCacheFolder.listFiles();
        for (File file : innerFiles) {
            String fullPath = file.getAbsolutePath();
            boolean tracksFolder = fullPath.endsWith("store");
            if (!tracksFolder) {
                long fileSize = FileUtils.getFileSize(new File(fullPath));
                sizeResult = sizeResult + fileSize;
            }
        }

        return sizeResult;
    }


    /**
     * Measures the whole cache folder on disk; this is the value getUsedSpace returns once it has
     * been set.
     */
    protected void calculateUsedSpaceAtBackThread(File fileCacheFolder) throws Throwable {
        ThreadType.checkNoVisualThread();
        long size = FileUtils.getFileSize(fileCacheFolder);

        setCalculatedUsedSize(size);
    }

    /**
     * Always starts an asynchronous re-measure, then returns the last known size. Before any
     * measurement, the size is estimated from the non-track folders on disk plus the cached track
     * bytes in the database, and that estimate is stored.
     */
    public long getUsedSpace(File fileCacheFolder) throws Throwable {
        ThreadType.checkNoVisualThread();

        //fire calculating, it's a long operation
        getCacheManager().calculateUsedSpaceAsync(ClearCacheEventInitiator.ClearCacheProvider_getUsedSpace);
        if (calculatedUsedSize <= 0) {
            StatInfo statInfo = getDbApiRead().getCachedTracksSizeStats();
            /**
             * Size of the folders except tracks plus cached tracks size from DB.
             */
            long sizeExcludeTracks = calcSizeForFoldersInCacheExcludeTracks(fileCacheFolder);
            long size = sizeExcludeTracks + statInfo.cached;
            setCalculatedUsedSize(size);
        }
        return calculatedUsedSize;
    }

    /**
     * Reuses the last measurement if it is less than 60 seconds old. The absolute difference also
     * covers a clock set backwards.
     */
    public long getCachedFreeSpaceInBytes() {
        long result = 0;

        if (Math.abs(System.currentTimeMillis() - lastUpdateFreeSpaceTime) < 60000L) {
            result = lastFreeSpaceInBytes;
        } else {
            result = getFreeSpaceInBytes();
        }

        return result;
    }

    /**
     * Subtracts the configured reserve, given in MB, from the free space of the cache volume. For
     * example, with 500 MB free and a 200 MB reserve, 300 MB is reported. If the reserve exceeds
     * the free space, the result is negative.
     */
    public long getFreeSpaceInBytes() {
        File cacheFolder = new File(getConfigCC().getFileCacheFolder().getAbsolutePath());

        lastUpdateFreeSpaceTime = System.currentTimeMillis();
        long alwaysFreeDiskSpaceBytes = getConfigCC().getAlwaysFreeDiskSpacePlaceInMb() * 1048576L;
        lastFreeSpaceInBytes = cacheFolder.getFreeSpace() - alwaysFreeDiskSpaceBytes;

        return lastFreeSpaceInBytes;
    }

    //endregion
}
