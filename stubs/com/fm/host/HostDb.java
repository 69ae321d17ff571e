/*
 * Stands in for the host program's services, for the example and the tests: an in-memory
 * database of tracks, playlists, audio orders, schedules and the configuration setting.
 */
package com.fm.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.cache.core.interfaces.IDbApiReadCC;
import com.fm.cache.core.interfaces.IDbApiWriteCC;
import com.fm.core.AnyPlaylist;
import com.fm.core.AudioOrder;
import com.fm.core.ConfigSetting;
import com.fm.core.OrderTrackCache;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.Schedule;
import com.fm.core.StatInfo;
import com.fm.core.TotalLoadedInfo;
import com.fm.core.TrackQualityDescr;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.core.enums.ContentType;
import com.fm.core.enums.SaveTrackOperation;
import com.fm.core.enums.TrackLoadedStateEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HostDb implements IDbApiReadCC, IDbApiWriteCC {

    private static final List<AudioOrderCommandStateEnum> STATES_TO_PLAY = Arrays.asList(
            AudioOrderCommandStateEnum.NOT_DONE, AudioOrderCommandStateEnum.NOT_DONE_DELIVERED,
            AudioOrderCommandStateEnum.IN_WORK, AudioOrderCommandStateEnum.IN_WORK_DELIVERED);

    public final Map<String, PlaylistBaseTrack> tracks = new LinkedHashMap<>();
    /** Last use of each track, in epoch milliseconds. */
    public final Map<String, Long> lastUse = new HashMap<>();
    public final Map<String, AbstractPlaylistTypeStrEnum> playlistTypes = new LinkedHashMap<>();
    public final Map<String, List<String>> playlistTrackIdents = new HashMap<>();
    public final Set<String> playlistIdentsToDelete = new LinkedHashSet<>();
    public final List<AudioOrder> orders = new ArrayList<>();
    public final List<Schedule> weekSchedule = new ArrayList<>();
    public final List<Schedule> backgroundSchedule = new ArrayList<>();
    public final ConfigSetting configSetting = new ConfigSetting();

    /**
     * Adds a track row, last used now.
     */
    public PlaylistBaseTrack addTrack(String ident, long bytes, boolean loaded, ContentType contentType) {
        PlaylistBaseTrack track = new PlaylistBaseTrack(ident, contentType, bytes, loaded);
        tracks.put(ident, track);
        lastUse.put(ident, System.currentTimeMillis());
        return track;
    }

    public void addPlaylist(String id, AbstractPlaylistTypeStrEnum type, String... trackIdents) {
        playlistTypes.put(id, type);
        playlistTrackIdents.put(id, new ArrayList<>(Arrays.asList(trackIdents)));
    }

    private AnyPlaylist createPlaylist(String id) {
        AnyPlaylist playlist = new AnyPlaylist();
        playlist.id = id;
        return playlist;
    }

    private long sum(Collection<PlaylistBaseTrack> rows, boolean bytes, boolean onlyLoaded) {
        long result = 0;
        for (PlaylistBaseTrack track : rows) {
            if (!onlyLoaded || track.loaded) {
                result += bytes ? track.getDataSize() : 1;
            }
        }
        return result;
    }

    //region IDbApiReadCC
    @Override
    public synchronized StatInfo getCachedTracksSizeStats() {
        return getTotalAndCachedTracksSizes(tracks.values());
    }

    @Override
    public synchronized StatInfo getCachedTracksStats() {
        return new StatInfo(sum(tracks.values(), false, false), sum(tracks.values(), false, true));
    }

    @Override
    public ConfigSetting getConfigSettingAsSafe() {
        return configSetting;
    }

    @Override
    public synchronized List<String> getPlaylistIdentsToDelete() {
        return new ArrayList<>(playlistIdentsToDelete);
    }

    /**
     * The orders not done yet, up to limit (-1: all).
     */
    @Override
    public synchronized List<AudioOrder> getNextOrderTrackToPlay(IAppLogger appLogger, ObjectMapper objectMapper,
                                                                 boolean loadCommandData, int limit) {
        List<AudioOrder> result = getAudioOrderByStates(appLogger, objectMapper, STATES_TO_PLAY);
        return limit < 0 || result.size() <= limit ? result : result.subList(0, limit);
    }

    @Override
    public synchronized PlaylistBaseTrack getTrackByIdent(String trackIdent) {
        return tracks.get(trackIdent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends AnyPlaylist> List<T> getPlaylistsByTypes(List<AbstractPlaylistTypeStrEnum> playlistTypes) {
        List<T> result = new ArrayList<>();
        for (Map.Entry<String, AbstractPlaylistTypeStrEnum> entry : this.playlistTypes.entrySet()) {
            if (playlistTypes.contains(entry.getValue())) {
                result.add((T) createPlaylist(entry.getKey()));
            }
        }
        return result;
    }

    @Override
    public AnyPlaylist loadPlaylistTracksAsSafe(AnyPlaylist playlist) {
        return loadPlaylistTracks(playlist);
    }

    /**
     * Fills the given playlist's track list with its tracks that have a row.
     */
    @Override
    public synchronized AnyPlaylist loadPlaylistTracks(AnyPlaylist playlist) {
        playlist.getTracks().clear();
        List<String> idents = playlistTrackIdents.get(playlist.id);
        if (idents != null) {
            for (String ident : idents) {
                if (tracks.containsKey(ident)) {
                    playlist.getTracks().add(tracks.get(ident));
                }
            }
        }
        return playlist;
    }

    /**
     * One entry a loaded track.
     */
    @Override
    public synchronized Map<String, TotalLoadedInfo> getTotalLoaded(boolean loadTracksFromDb) {
        Map<String, TotalLoadedInfo> result = new HashMap<>();
        for (PlaylistBaseTrack track : getAllTracks(TrackLoadedStateEnum.CACHED)) {
            result.put(track.ident, new TotalLoadedInfo());
        }
        return result;
    }

    @Override
    public synchronized boolean isTrackBelongToAdvert(String trackIdent) {
        for (Map.Entry<String, AbstractPlaylistTypeStrEnum> entry : playlistTypes.entrySet()) {
            if (entry.getValue() == AbstractPlaylistTypeStrEnum.AD_PLAYLIST_TYPE_AND_ID
                    && playlistTrackIdents.get(entry.getKey()).contains(trackIdent)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends AnyPlaylist> List<T> getPlaylistsByIdents(List<String> playlistIdents) {
        List<T> result = new ArrayList<>();
        for (String ident : playlistIdents) {
            if (playlistTypes.containsKey(ident)) {
                result.add((T) createPlaylist(ident));
            }
        }
        return result;
    }

    /**
     * True when no playlist outside the given ones holds the track.
     */
    @Override
    public synchronized boolean isTrackEnableToDel(List<? extends AnyPlaylist> playlists, String trackIdent) {
        for (Map.Entry<String, List<String>> entry : playlistTrackIdents.entrySet()) {
            AnyPlaylist playlist = createPlaylist(entry.getKey());
            if (entry.getValue().contains(trackIdent) && !AnyPlaylist.isContainsPlaylistById(playlists, playlist)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized List<PlaylistBaseTrack> getAllTracks(TrackLoadedStateEnum trackStateEnum) {
        List<PlaylistBaseTrack> result = new ArrayList<>();
        for (PlaylistBaseTrack track : tracks.values()) {
            if (trackStateEnum == TrackLoadedStateEnum.ALL || track.loaded) {
                result.add(track);
            }
        }
        return result;
    }

    @Override
    public StatInfo getTotalAndCachedTracksSizes(Collection<PlaylistBaseTrack> tracks) {
        return new StatInfo(sum(tracks, true, false), sum(tracks, true, true));
    }

    @Override
    public synchronized boolean isStreamCached(PlaylistBaseTrack track) {
        PlaylistBaseTrack row = tracks.get(track.ident);
        return row != null && row.loaded;
    }

    @Override
    public synchronized PlaylistBaseTrack getStreamCacheInfo(String trackIdent) {
        return tracks.get(trackIdent);
    }

    @Override
    public synchronized Map<String, Long> getUnusedTracks(int unusedOrderTrackLifeTime) {
        long usedAfter = System.currentTimeMillis() - unusedOrderTrackLifeTime * 1000L;
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> entry : lastUse.entrySet()) {
            if (entry.getValue() < usedAfter) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    @Override
    public synchronized OrderTrackCache loadAllOrderTracks(TrackLoadedStateEnum trackState) {
        Map<String, PlaylistBaseTrack> result = new LinkedHashMap<>();
        for (AudioOrder order : orders) {
            PlaylistBaseTrack track = tracks.get(order.getTrackIdent());
            if (track != null && (trackState == TrackLoadedStateEnum.ALL || track.loaded)) {
                result.put(track.ident, track);
            }
        }
        return new OrderTrackCache(result.values());
    }

    @Override
    public synchronized List<AudioOrder> getAudioOrderByStates(IAppLogger appLogger, ObjectMapper objectMapper,
                                                               List<AudioOrderCommandStateEnum> orderCommandStates) {
        List<AudioOrder> result = new ArrayList<>();
        for (AudioOrder order : orders) {
            if (orderCommandStates.contains(order.state)) {
                result.add(order);
            }
        }
        return result;
    }
    //endregion

    //region IDbApiWriteCC
    @Override
    public synchronized PlaylistBaseTrack saveTrackInfoByTrackIdent(String trackIdent, SaveTrackOperation operation,
                                                                    TrackQualityDescr descr) {
        PlaylistBaseTrack track = tracks.get(trackIdent);
        if (track != null && operation == SaveTrackOperation.STO_TRACK_IS_NOT_LOADED_WO_ERRORS) {
            track.loaded = false;
        }
        return track;
    }

    /**
     * The track is named by its ident here.
     */
    @Override
    public PlaylistBaseTrack saveTrackInfo(String fileCachePathUnique, SaveTrackOperation operation, TrackQualityDescr descr) {
        return saveTrackInfoByTrackIdent(fileCachePathUnique, operation, descr);
    }

    @Override
    public synchronized void deletePlaylistAsSafe(String playlistIdent) {
        playlistTypes.remove(playlistIdent);
        playlistTrackIdents.remove(playlistIdent);
        playlistIdentsToDelete.remove(playlistIdent);
    }

    /**
     * Sets the loaded flag to whether the file exists.
     */
    @Override
    public synchronized boolean saveTrackInfoWhenStoCheck(String trackIdent, boolean isFileExists, boolean isDownloadedOnly) {
        PlaylistBaseTrack track = tracks.get(trackIdent);
        if (track != null) {
            track.loaded = isFileExists;
        }
        return track != null;
    }

    @Override
    public synchronized void deleteTrack(String trackIdent) {
        tracks.remove(trackIdent);
        lastUse.remove(trackIdent);
    }

    @Override
    public synchronized void deleteSchedulesAdvertsPlaylists() {
        weekSchedule.clear();
        backgroundSchedule.clear();
        playlistTypes.clear();
        playlistTrackIdents.clear();
        playlistIdentsToDelete.clear();
    }

    @Override
    public synchronized void deleteSchedulesAdvertsPlaylistsTracks() {
        deleteSchedulesAdvertsPlaylists();
        tracks.clear();
        lastUse.clear();
    }
    //endregion
}
