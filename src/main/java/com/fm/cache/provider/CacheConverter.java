/*
 * Brings the on-disk cache up to CURR_CACHE_VERSION. convertCacheToActualVersionIfNeed compares
 * that constant with the cache version in the runtime ConfigSetting; when the stored value is
 * lower, it runs the cache inventory and then each migration step whose target exceeds the stored
 * version, the only step being upgradeV10. upgradeV10 moves each track folder's .m3u8 file, or its
 * .mp4 when there is no .m3u8, to the path CacheUtils builds for a new file, and records the new
 * version in its finally block. While this runs cacheUpdatingInProgress is true, and a localized
 * progress alert is posted at 20 and 100 percent.
 */
package com.fm.cache.provider;

import com.fm.cache.core.interfaces.IApplicationAlertsCC;
import com.fm.cache.core.interfaces.IConfigCC;
import com.fm.cache.start.CcModuleInitializer;
import com.fm.core.ConfigSetting;
import com.fm.core.ProgressEventParam;
import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.ApplicationAlertsType;
import com.fm.core.enums.ProgressEventType;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.interfaces.IRuntimeCache;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.ThreadSleepBreaker;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.utils.CacheUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * update checks version of cache and converts cache if need into actual version.
 */
public class CacheConverter {

    private static final String TAG = CacheConverter.class.getName();
    /**
     * actual version of cache
     * @see #updateCacheVersionInDbIfNeed
     */
    public  static final long CURR_CACHE_VERSION = 10;

    /**
     * True only between the start of a conversion and its finally block; other threads read it
     * through getCacheUpdatingInProgress.
     */
    private final AtomicBoolean cacheUpdatingInProgress = new AtomicBoolean(false);

    private static volatile  CacheConverter cacheConverter = null;
    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static CacheConverter getInstance()
    {
        if (cacheConverter == null)
        {
            cacheConverter = new CacheConverter();
        }
        return cacheConverter;
    }
    private CacheConverter()
    {
    }

    /**
     * upgrade cache to actual version if the version of the cache is outdated.
     *
     * set cacheUpdatingInProgress = true / false in try finally
     *
     * @param sleepBreaker
     */
    public void convertCacheToActualVersionIfNeed(ThreadSleepBreaker sleepBreaker)
    {
        final ConfigSetting configSetting = getRuntimeCache().getConfigSetting();
        // With no settings loaded nothing runs: no inventory, no alerts and no download queue
        // rebuild.
        if (configSetting != null)
        {
            final long cacheVersionInDb = configSetting.getCacheVersion();
            // For example, a stored version of 9 is below 10, so conversion starts; a stored 10 or
            // higher skips everything.
            if (CURR_CACHE_VERSION > cacheVersionInDb)
            {  try  {
                cacheUpdatingInProgress.set(true);

                // The inventory of every cache part runs before any migration step.
                getCacheInventory().cacheInventorizationAllPartsAsSafe(sleepBreaker);

                    // Each step has its own target version and runs only while the stored version
                    // is below it; with a stored 9, the 20 percent alert is shown and upgradeV10
                    // moves the files.
                    long needToUpgradeToVersion = 10;
                    if (cacheVersionInDb < needToUpgradeToVersion)
                    { publishCacheUpgrading(getCcModuleInitializer().getApplicationAlertsCC(), 20);
                        upgradeV10(sleepBreaker, needToUpgradeToVersion);
                    }


                }
                catch (Throwable t)
                {
                    // Any failure is logged and not rethrown, so callers cannot tell success from
                    // failure.
                    getAppLogger().logError(TAG, "", t);
                }
                finally {
                    // Runs even after a failure: the alert is set to 100 percent, the in-progress
                    // flag is cleared and the download queue task is asked to rebuild.
                    publishCacheUpgrading(getCcModuleInitializer().getApplicationAlertsCC(), 100);
                    cacheUpdatingInProgress.set(false);

                    getCcModuleInitializer().getiDownloadQueueTaskCC().addEventToReBuild();
                }

            }
        }

    }

    /**
     * convert all track folders into the structure managed by CacheUtils
     *
     * @param sleepBreaker
     */
    protected void upgradeV10(ThreadSleepBreaker sleepBreaker, long needToUpgradeToVersion)
    {
        // Whatever happens in the loop, the finally block stores needToUpgradeToVersion, so a
        // later run compares against the new version.
        try  {
            // old cache structure is
            // folders with name as trackIdent, not in sub directories,
            // inside track folder is an .m3u8 or an .mp4 file

            final File cacheFolder = getCacheUtils().getCacheAudioFolder(getConfig().getFileCacheFolder());
            // A missing cache folder means nothing is moved, yet the version is still recorded.
            if (cacheFolder.exists()) {
                final File[] files = cacheFolder.listFiles();
                if (!CollectionUtilsFm.isEmpty(files)) {
                    int i = 0;
                    // i counts every entry, plain files included, so with 450 entries the pause
                    // happens after the 200th and the 400th.
                    final int portion = 200;
                    for (File file : files) {

                        i++;
                        // check only folders
                        if (file.isDirectory()) {
                            // The folder name is used as the track ident when building the target
                            // path.
                            String trackIdent = file.getName();
                            // An .m3u8 file takes precedence; the folder is searched for an .mp4
                            // only when no .m3u8 exists.
                            File someM3u8File = getCacheUtils().tryFindFileByExt(getAppLogger(), file, ".m3u8", false);
                            if (someM3u8File.exists()) {
                                File newM3u8File = getCacheUtils().getCachedM3u8FileWhenSaveNewFile(getAppLogger(), getConfig().getFileCacheFolder(),
                                        trackIdent, someM3u8File.getName());
                                // Comparing absolute paths leaves files that already sit at the
                                // target path where they are.
                                final boolean equalsM3u8 = someM3u8File.getAbsolutePath().equals(newM3u8File.getAbsolutePath());
                                if (!equalsM3u8) {
                                    someM3u8File.renameTo(newM3u8File);
                                }
                            }
                            else
                            {
                                File someMp4File = getCacheUtils().tryFindFileByExt(getAppLogger(), file, ".mp4", false);
                                if (someMp4File.exists())
                                {
                                    File newMp4File = getCacheUtils().getCachedMp4FileWhenSaveNewFile(getAppLogger(), getConfig().getFileCacheFolder(),
                                            trackIdent, someMp4File.getName());
                                    final boolean equalsMp4 = someMp4File.getAbsolutePath().equals(newMp4File.getAbsolutePath());
                                    if (!equalsMp4) {
                                        someMp4File.renameTo(newMp4File);
                                    }

                                }
                            }
                        }

                        // not all at the time, therefore we check cancellation periodically
                        if (i % portion == 0) {
                            // Between portions the sleep breaker may stop the thread; otherwise
                            // the thread pauses for its standard interval.
                            sleepBreaker.throwHandledStopThreadExceptionIfNecessary();
                            sleepBreaker.sleepForStandardInterval();
                        }

                    }


                }
            }
        } catch (Throwable t) {
            getAppLogger().logError(TAG, "upgradeV10", t);
        }
     finally {
            updateCacheVersionInDbIfNeed(needToUpgradeToVersion);
        }
    }


    /**
     * if upgraded version > db version - save it as db version
     * @param currUpgradedCacheVersion
     */
    protected void updateCacheVersionInDbIfNeed(long currUpgradedCacheVersion)
    {
        final ConfigSetting configSetting = getRuntimeCache().getConfigSetting();
        final long cacheVersionInDb = configSetting.getCacheVersion();
        // Only raises the stored version: a stored 9 with 10 passed writes "10" under
        // cache_version, while a stored 10 or 11 is left unchanged.
        if (cacheVersionInDb < currUpgradedCacheVersion) {
            getRuntimeCache().updateParameterInConfigSettingsAsSafeWrapper
                    ("cache_version",String.valueOf(currUpgradedCacheVersion),
                            false);
        }
    }


//
// service methods
//

    protected FilesUtilsAll getFilesUtilsAll()
    {
        // Collaborators are fetched from singletons on every call, and because each getter is
        // protected, a subclass can override it.
        return FilesUtilsAll.getInstance();
    }

    protected CacheUtils getCacheUtils() {
        return CacheUtils.getInstance();
    }

    protected IRuntimeCache getRuntimeCache() {
        return getCcModuleInitializer().getIRuntimeCache();
    }


	protected IAppLogger getAppLogger()
	{
		return  getCcModuleInitializer().getAppLogger();
	}

    protected CcModuleInitializer getCcModuleInitializer()
    {
        return CcModuleInitializer.getInstance();
    }

    protected IConfigCC getConfig() {
        return getCcModuleInitializer().getIConfigCC();
    }

    protected ClearCacheProvider getClearCacheProvider() {
        return ClearCacheProvider.getInstance();
    }

    protected CacheInventory getCacheInventory() {
        return CacheInventory.getInstance();
    }




    /**
     * Lets other code check whether a conversion is running right now.
     */
    public boolean getCacheUpdatingInProgress()
    {
        return  cacheUpdatingInProgress.get();
    }



    protected void publishCacheUpgrading(IApplicationAlertsCC applicationAlertsCC, int percent) {
        // Builds a percent-type progress event with the localized cache_upgrading text and posts
        // it as an info alert under CACHE_UPGRADING_ALERT.
        String anyText = getCcModuleInitializer().getLocalization().getStringByKey(StringKeyFm.cache_upgrading);
        ProgressEventParam progressEventParam = new ProgressEventParam(ProgressEventType.ANY_PROGRESS_IN_PERCENTS, anyText, percent, 0L);
        applicationAlertsCC.setProgressAlert(ApplicationAlertsEnum.CACHE_UPGRADING_ALERT, ApplicationAlertsType.TYPE_INFO, progressEventParam);
    }
}
