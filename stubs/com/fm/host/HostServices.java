/*
 * Stands in for the host program's services, for the example and the tests: configuration,
 * players, queues, memory page, ideal queue, alerts, logger, localization, session, API client and
 * tasks, held in memory. Calls that only notify the host are recorded in events.
 */
package com.fm.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.cache.core.enums.CashedStateEnum;
import com.fm.cache.core.interfaces.IApplicationAlertsCC;
import com.fm.cache.core.interfaces.ICheckUpdateTask;
import com.fm.cache.core.interfaces.IConfigCC;
import com.fm.cache.core.interfaces.ICustomPlayerCC;
import com.fm.cache.core.interfaces.IDownloadQueueCC;
import com.fm.cache.core.interfaces.IDownloadQueueTaskCC;
import com.fm.cache.core.interfaces.IDownloadServiceCC;
import com.fm.cache.core.interfaces.IFmApiClient;
import com.fm.cache.core.interfaces.IMemoryManageProviderCC;
import com.fm.cache.core.interfaces.IPrivateSessionCC;
import com.fm.cache.core.interfaces.IQueuesWrapperCC;
import com.fm.cache.core.interfaces.ISessionCC;
import com.fm.cache.core.interfaces.ITotalMainQueueUpdaterTaskCC;
import com.fm.cache.core.interfaces.IVideoPlayerPresenterCC;
import com.fm.cache.start.CcModuleInitializer;
import com.fm.core.AnyPlaylist;
import com.fm.core.CheckUpdateTaskEventEnumWithCommand;
import com.fm.core.DownloadQueueItem;
import com.fm.core.IdealQueueTrack;
import com.fm.core.PlayerTrack;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.PlaylistInMemManage;
import com.fm.core.ProgressEventParam;
import com.fm.core.Schedule;
import com.fm.core.TotalMainQTrack;
import com.fm.core.TrackList;
import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.ApplicationAlertsType;
import com.fm.core.enums.PlaylistInMemManageType;
import com.fm.core.interfaces.IAppManager;
import com.fm.core.interfaces.IIdealQueueMaker;
import com.fm.core.interfaces.IRuntimeCache;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.ILocalization;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HostServices implements IAppLogger, IAppManager, ICustomPlayerCC, IVideoPlayerPresenterCC, IConfigCC,
        IApplicationAlertsCC, IQueuesWrapperCC, ITotalMainQueueUpdaterTaskCC, IDownloadQueueCC, ILocalization,
        IFmApiClient, ICheckUpdateTask, ISessionCC, IPrivateSessionCC, IDownloadServiceCC, IMemoryManageProviderCC,
        IIdealQueueMaker, IDownloadQueueTaskCC {

    public final HostDb db;
    public final HostRuntimeCache runtimeCache;

    // configuration, as the creator gives it
    public File cacheFolder;
    public long cacheLimitBytes = 1024L * 1024 * 1024;
    public long orderCacheLimitBytes = 100L * 1024 * 1024;
    public long alwaysFreeDiskSpaceMb = 0;
    public int unusedTrackLifeTimeSec = 30 * 24 * 3600;
    public int playingQueueHours = 24;
    // the play length the stand-in gives every track, in seconds
    public int trackDurationSec = 180;

    // players, download service and queues
    public volatile TotalMainQTrack currentTrack;
    public volatile TotalMainQTrack currentVideoTrack;
    public volatile DownloadQueueItem downloadQueueItem;
    public final List<PlayerTrack> scheduledTracks = Collections.synchronizedList(new ArrayList<PlayerTrack>());
    public final List<PlaylistBaseTrack> nearTimeTracks = Collections.synchronizedList(new ArrayList<PlaylistBaseTrack>());
    public final Set<String> downloadQueue = Collections.synchronizedSet(new LinkedHashSet<String>());

    /** What the module told the host: alerts, progress and notifications, in order. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public HostServices(HostDb db, HostRuntimeCache runtimeCache, File cacheFolder) {
        this.db = db;
        this.runtimeCache = runtimeCache;
        this.cacheFolder = cacheFolder;
    }

    /**
     * Hands every service to the cache module, as the host program does at its start.
     */
    public void initModule() {
        CcModuleInitializer.getInstance().init(this, this, runtimeCache, db, db, this, this, this, this, this,
                new ObjectMapper(), this, this, this, this, this, this, this, this, this, this, this);
    }

    //region IAppLogger
    @Override
    public void info(String tag, String message) {
        log.add("INFO " + message);
    }

    @Override
    public void infoForSpamLog(String tag, String message, Throwable ex) {
        log.add("SPAM " + message);
    }

    @Override
    public void logError(String tag, String message, Throwable ex) {
        String line = "ERROR " + message + (ex == null ? "" : " " + ex);
        log.add(line);
        System.err.println(line);
    }
    //endregion

    @Override
    public void runGarbageCollector() {
        events.add("runGarbageCollector");
    }

    @Override
    public TotalMainQTrack getCurrentTrack() {
        return currentTrack;
    }

    @Override
    public TotalMainQTrack getCurrentBackgroundTrack() {
        return currentVideoTrack;
    }

    @Override
    public DownloadQueueItem getDownloadQueueItem() {
        return downloadQueueItem;
    }

    //region IConfigCC
    @Override
    public File getFileCacheFolder() {
        return cacheFolder;
    }

    @Override
    public long getAvailableCacheSize() {
        return cacheLimitBytes;
    }

    @Override
    public long getAvailableOrderCacheSize() {
        return orderCacheLimitBytes;
    }

    @Override
    public long getAlwaysFreeDiskSpacePlaceInMb() {
        return alwaysFreeDiskSpaceMb;
    }

    @Override
    public int getUnusedOrderTrackLifeTimeInSeconds() {
        return unusedTrackLifeTimeSec;
    }

    @Override
    public int getPlayingQueueDurationForNotClearHours() {
        return playingQueueHours;
    }
    //endregion

    //region IApplicationAlertsCC
    @Override
    public void setAlert(ApplicationAlertsEnum anyEnumType, String msgTextOptional, ApplicationAlertsType applicationAlertsType) {
        events.add("setAlert " + anyEnumType + " " + msgTextOptional);
    }

    @Override
    public void clearAlert(ApplicationAlertsEnum applicationAlertsEnum) {
        events.add("clearAlert " + applicationAlertsEnum);
    }

    /**
     * The state's name for a warning or an error, else null.
     */
    @Override
    public String getCacheStateErrAndUpdateAlerts(CashedStateEnum cashedState) {
        events.add("cacheState " + cashedState);
        return cashedState.getId() < 0 ? cashedState.name() : null;
    }

    @Override
    public void setProgressAlert(ApplicationAlertsEnum progressEnumType, ApplicationAlertsType applicationAlertsType,
                                 ProgressEventParam param) {
        events.add("progress " + progressEnumType + " " + param.percent);
    }

    @Override
    public void publishClearCacheProgress(int progress) {
        events.add("clearCacheProgress " + progress);
    }
    //endregion

    //region IQueuesWrapperCC, ITotalMainQueueUpdaterTaskCC, IDownloadQueueCC, IDownloadQueueTaskCC
    @Override
    public void getQueuesContainerBackVideoClear() {
        events.add("getQueuesContainerBackVideoClear");
    }

    @Override
    public TrackList getAllTracksToPlayInNearTime() {
        TrackList result = new TrackList();
        synchronized (nearTimeTracks) {
            result.addAll(nearTimeTracks);
        }
        return result;
    }

    @Override
    public List<PlayerTrack> getMainBackScheduledTracks() {
        synchronized (scheduledTracks) {
            return new ArrayList<>(scheduledTracks);
        }
    }

    @Override
    public void clearAllQueues() {
        scheduledTracks.clear();
        nearTimeTracks.clear();
        events.add("clearAllQueues");
    }

    @Override
    public void rebuildFtRepaintTotalMainQueue() {
        events.add("rebuildFtRepaintTotalMainQueue");
    }

    @Override
    public boolean remove(String trackIdent) {
        return downloadQueue.remove(trackIdent);
    }

    @Override
    public void clear() {
        downloadQueue.clear();
    }

    @Override
    public void addEventToReBuild() {
        events.add("addEventToReBuild");
    }
    //endregion

    @Override
    public String getStringByKey(Enum<?> key) {
        return key.name();
    }

    //region IFmApiClient, ICheckUpdateTask, ISessionCC, IPrivateSessionCC
    @Override
    public void initProfileWithAdditionalActions() {
        events.add("initProfileWithAdditionalActions");
    }

    @Override
    public boolean init() {
        events.add("init");
        return true;
    }

    @Override
    public void addEvent(CheckUpdateTaskEventEnumWithCommand event) {
        events.add("checkUpdate " + event.event);
    }

    @Override
    public void saveSessionToPreferences() {
        events.add("saveSessionToPreferences");
    }

    @Override
    public void clearCheckUpdateInfo() {
        events.add("clearCheckUpdateInfo");
    }

    /**
     * The stand-in session holds no licence key, and nothing sets one.
     */
    @Override
    public boolean licenseKeyIsEmpty() {
        return true;
    }
    //endregion

    //region IMemoryManageProviderCC, IIdealQueueMaker
    /**
     * One row for the main schedule's playlists (MAIN_SCHEDULE) and one for the background
     * schedule's.
     */
    @Override
    public List<PlaylistInMemManage> createPlaylistsToShow(boolean getAllTracksIfEmptyRoot) {
        return Arrays.asList(
                new PlaylistInMemManage(PlaylistInMemManageType.MAIN_SCHEDULE,
                        getUniqueTrackIdents(runtimeCache.getWeekSchedule(), Integer.MAX_VALUE)),
                new PlaylistInMemManage(null,
                        getUniqueTrackIdents(runtimeCache.getWeekBackgroundSchedule(), Integer.MAX_VALUE)));
    }

    @Override
    public List<PlaylistInMemManage> getPlaylistsToShowInMemPageWoOther(boolean getAllTracksIfEmptyRoot) {
        return createPlaylistsToShow(getAllTracksIfEmptyRoot);
    }

    @Override
    public HashSet<String> createUniqueTrackIdentsByPlaylists(List<PlaylistInMemManage> playlistToShow) {
        HashSet<String> result = new HashSet<>();
        for (PlaylistInMemManage playlist : playlistToShow) {
            result.addAll(playlist.getUniqueTracksIdents());
        }
        return result;
    }

    /**
     * The main or the background schedule's tracks, in order, while their play time fits in the
     * duration, up to the limit.
     */
    @Override
    public List<IdealQueueTrack> makeQueue(IAppLogger appLogger, boolean useMainSchedule, IRuntimeCache runtimeCache,
                                           Calendar startTime, int durationSec, int tracksLimit) {
        List<IdealQueueTrack> result = new ArrayList<>();
        Collection<Schedule> schedules = useMainSchedule ? runtimeCache.getWeekSchedule() : runtimeCache.getWeekBackgroundSchedule();
        for (String ident : getUniqueTrackIdents(schedules, Math.min(tracksLimit, durationSec / trackDurationSec))) {
            result.add(new IdealQueueTrack(db.getTrackByIdent(ident)));
        }
        return result;
    }

    private Set<String> getUniqueTrackIdents(Collection<Schedule> schedules, int limit) {
        Set<String> result = new LinkedHashSet<>();
        List<String> playlistIdents = Schedule.getUniquePlaylistIdentsFromScheduleList(new ArrayList<>(schedules));
        for (AnyPlaylist playlist : db.getPlaylistsByIdents(playlistIdents)) {
            for (PlaylistBaseTrack track : db.loadPlaylistTracks(playlist).getTracks()) {
                if (result.size() < limit) {
                    result.add(track.ident);
                }
            }
        }
        return result;
    }
    //endregion
}
