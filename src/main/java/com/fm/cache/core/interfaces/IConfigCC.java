package com.fm.cache.core.interfaces;

import java.io.File;

/**
 * Configuration settings
 *
 */
public interface IConfigCC
{
	/**
	 * @return cache folder
	 */
	public abstract File getFileCacheFolder();

	/**
	 * getAvailableCacheSize
	 */
	public abstract long getAvailableCacheSize();

	/**
	 * getAvailableOrderCacheSize
	 */
	public abstract long getAvailableOrderCacheSize();

	/**
	 * получить размер в мб того размера который, всегда должен оставаться свобобным после записи файлов
	 */
	public abstract long getAlwaysFreeDiskSpacePlaceInMb();

	/**
	 * In seconds, the same unit getUnusedTracks of IDbApiReadCC expects for its lifetime argument.
	 */
	int getUnusedOrderTrackLifeTimeInSeconds();

    /**
     * In hours, unlike the seconds used above.
     */
    int getPlayingQueueDurationForNotClearHours();
}
