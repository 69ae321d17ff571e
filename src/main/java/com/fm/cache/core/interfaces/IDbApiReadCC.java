package com.fm.cache.core.interfaces;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AnyPlaylist;
import com.fm.core.AudioOrder;
import com.fm.core.ConfigSetting;
import com.fm.core.OrderTrackCache;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.StatInfo;
import com.fm.core.TotalLoadedInfo;
import com.fm.core.enums.AbstractPlaylistTypeStrEnum;
import com.fm.core.enums.AudioOrderCommandStateEnum;
import com.fm.core.enums.TrackLoadedStateEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * CC methods
 */
public interface IDbApiReadCC
{
	/**
	 * getCachedTracksSizeStats
	 */
	StatInfo getCachedTracksSizeStats();

	/**
	 * getCachedTracksStats
	 */
	StatInfo getCachedTracksStats();

	/**
	 * getConfigSettingAsSafe
	 */
	ConfigSetting getConfigSettingAsSafe();

	/**
	 * getPlaylistIdentsToDelete
	 * @throws Throwable
	 */
	List<String> getPlaylistIdentsToDelete() throws Throwable;

	/**
	 * getNextOrderTrackToPlay
	 */
	List<AudioOrder> getNextOrderTrackToPlay(IAppLogger appLogger, ObjectMapper objectMapper, boolean loadCommandData,
											 int limit);

	/**
	 * getTrackByIdent
	 */
	PlaylistBaseTrack getTrackByIdent(String trackIdent);

	/**
	 * getPlaylistsByTypes
	 * @param playlistTypes
	 */
	<T extends AnyPlaylist> List<T> getPlaylistsByTypes( List<AbstractPlaylistTypeStrEnum> playlistTypes)
			throws Throwable;

	/**
	 * loadPlaylistTracksAsSafe
	 * @param playlist
	 */
	AnyPlaylist loadPlaylistTracksAsSafe(AnyPlaylist playlist);


	/**
	 * loadPlaylistTracks
	 * @param playlist
	 */
	AnyPlaylist loadPlaylistTracks(AnyPlaylist playlist) throws Throwable;

	/**
	 * getTotalLoaded
	 * @param loadTracksFromDb
	 */
	Map<String, TotalLoadedInfo> getTotalLoaded( boolean loadTracksFromDb);

	/**
	 * isTrackBelongToAdvert
	 * @param trackIdent
	 */
	boolean isTrackBelongToAdvert(String trackIdent)
			throws Throwable;

	/**
	 * getPlaylistsByIdents
	 * @param playlistIdents
	 */
	<T extends AnyPlaylist> List<T> getPlaylistsByIdents(List<String> playlistIdents) throws Throwable;

	/**
	 * isTrackEnableToDel
	 * @param playlists
	 * @param trackIdent
	 */
	boolean isTrackEnableToDel(List<? extends AnyPlaylist> playlists,	String trackIdent) throws Throwable;

	/**
	 * getAllTracks
	 */
	List<PlaylistBaseTrack> getAllTracks(TrackLoadedStateEnum trackStateEnum) throws Throwable;

	/**
	 * getTotalAndCachedTracksSizes
	 */
	StatInfo getTotalAndCachedTracksSizes(Collection<PlaylistBaseTrack> tracks);

	/**
	 * isStreamCached
	 * @param track
	 */
	boolean isStreamCached(PlaylistBaseTrack track);

	/**
	 * getStreamCacheInfo
	 * @param trackIdent
	 */
	PlaylistBaseTrack getStreamCacheInfo(String trackIdent);

	/**
	 * getUnusedTracks
	 * @param unusedOrderTrackLifeTime return all tracks lastUsageDate > this time in seconds
	 * @return only tracks ident and last usage date
	 */
	Map<String, Long> getUnusedTracks(int unusedOrderTrackLifeTime);

	/**
	 * loadAllOrderTracks
	 * @param trackState
	 * @return order tracks
	 * @throws Throwable
	 */
	OrderTrackCache loadAllOrderTracks(TrackLoadedStateEnum trackState) throws Throwable;

	/**
	 * getAudioOrderByStates
	 * @param appLogger
	 * @param objectMapper
	 * @param orderCommandStates
	 */
	List<AudioOrder> getAudioOrderByStates(IAppLogger appLogger, ObjectMapper objectMapper,
										   List<AudioOrderCommandStateEnum> orderCommandStates)
			throws Throwable;

}
