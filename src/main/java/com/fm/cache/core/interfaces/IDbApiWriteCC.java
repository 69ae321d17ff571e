package com.fm.cache.core.interfaces;

import com.fm.core.PlaylistBaseTrack;
import com.fm.core.TrackQualityDescr;
import com.fm.core.enums.SaveTrackOperation;

/**
 * CC methods
 */
public interface IDbApiWriteCC
{

	/**
	 * saveTrackInfoByTrackIdent
	 * @param operation
	 * @param descr
	 */
	PlaylistBaseTrack saveTrackInfoByTrackIdent(String trackIdent, SaveTrackOperation operation,
												TrackQualityDescr descr);


	/**
	 * saveTrackInfo
	 * @param operation
	 * @param descr
	 */
	PlaylistBaseTrack saveTrackInfo(String fileCachePathUnique, SaveTrackOperation operation,
									TrackQualityDescr descr);

	/**
	 * Declares no Throwable, unlike deleteTrack and the bulk deletes below, so callers need no
	 * catch around it.
	 */
	void deletePlaylistAsSafe(String playlistIdent);

	/**
	 * saveTrackInfoWhenStoCheck
	 */
	boolean saveTrackInfoWhenStoCheck(String trackIdent, boolean isFileExists, boolean isDownloadedOnly);

	/**
	 * deleteTrack
	 * @param trackIdent
	 */
	void deleteTrack(String trackIdent) throws Throwable;

	/**
	 * delete all schedules, adverts, playlists
	 */
	void deleteSchedulesAdvertsPlaylists() throws Throwable;


	/**
	 * deleteSchedulesAdvertsPlaylistsTracks
	 */
	void deleteSchedulesAdvertsPlaylistsTracks() throws Throwable;

}
