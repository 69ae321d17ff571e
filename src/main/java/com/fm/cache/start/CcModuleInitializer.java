/*
 * Holds the cache module's external dependencies in one process-wide object. The host calls
 * getInstance, then init with every collaborator, and code such as CacheManageBase reads them back
 * through the getters. Getters only return the stored references, so they yield null until init
 * has run, and init can be called again to replace the whole set. The initialized flag records
 * that init has completed at least once, and throwIfNotInitialized turns a missing init into an
 * exception for callers that check before use.
 */
package com.fm.cache.start;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.cache.core.interfaces.IApplicationAlertsCC;
import com.fm.cache.core.interfaces.ICheckUpdateTask;
import com.fm.cache.core.interfaces.IConfigCC;
import com.fm.cache.core.interfaces.ICustomPlayerCC;
import com.fm.cache.core.interfaces.IDbApiReadCC;
import com.fm.cache.core.interfaces.IDbApiWriteCC;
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
import com.fm.core.interfaces.IAppManager;
import com.fm.core.interfaces.IIdealQueueMaker;
import com.fm.core.interfaces.IRuntimeCache;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.ILocalization;

public class CcModuleInitializer {
    /**
     * The single shared instance, created lazily by getInstance. Being volatile makes the
     * reference written there visible to threads that read it.
     */
    private static volatile CcModuleInitializer ccModuleInitializer = null;
    /**
     * Starts false and is set to true only as the last step of init. Nothing in this class ever
     * sets it back to false.
     */
    protected boolean initialized = false;
    protected IAppLogger appLogger;
    protected IAppManager appManager;
    protected IRuntimeCache iRuntimeCache;
    protected IDbApiReadCC dbApiReadCC;
    protected IDbApiWriteCC dbApiWriteCC;
    protected ICustomPlayerCC customPlayerCC;
    protected IVideoPlayerPresenterCC videoPlayerPresenterCC;
    protected IConfigCC iConfigCC;
    protected IApplicationAlertsCC iApplicationAlertsCC;
    protected IQueuesWrapperCC queuesWrapperCC;
    protected ObjectMapper jacksonMapper;
    protected ITotalMainQueueUpdaterTaskCC iTotalMainQueueUpdaterTaskCC;
    protected IDownloadQueueCC downloadQueueCC;
    protected ILocalization localization;
    protected IFmApiClient fmApiClient;
    protected ICheckUpdateTask checkUpdateTask;
    protected ISessionCC sessionCC;
    protected IPrivateSessionCC privateSessionCC;
    protected IDownloadServiceCC downloadServiceCC;
    protected IMemoryManageProviderCC memoryManageProviderCC;
    protected IIdealQueueMaker idealQueueMakerCC;
    protected IDownloadQueueTaskCC iDownloadQueueTaskCC;

    /**
     * Synchronized on the class, so concurrent first calls cannot each build an instance. Every
     * later call returns the same object, whether or not init has run.
     */
    public static synchronized CcModuleInitializer getInstance() {
        if (ccModuleInitializer == null) {
            ccModuleInitializer = new CcModuleInitializer();
        }
        return ccModuleInitializer;
    }

    /**
     * Protected, so classes outside the package and the subclass hierarchy must go through
     * getInstance. That method only ever creates this class itself.
     */
    protected CcModuleInitializer() {
    }

    /**
     * Copies every argument into its field without checks, so a null argument leaves the matching
     * getter returning null. A repeat call overwrites all stored references rather than merging
     * them.
     */
    public void init(IAppLogger appLogger,
                        IAppManager appManager,
                        IRuntimeCache iRuntimeCache,
                        IDbApiReadCC dbApiReadCC,
                        IDbApiWriteCC dbApiWriteCC,
                        ICustomPlayerCC iCustomPlayerCC,
                        IVideoPlayerPresenterCC videoPlayerPresenterCC,
                        IConfigCC iConfigCC,
                        IApplicationAlertsCC iApplicationAlertsCC,
                        IQueuesWrapperCC queuesWrapperCC,
                        ObjectMapper jacksonMapper,
                        ITotalMainQueueUpdaterTaskCC iTotalMainQueueUpdaterTaskCC,
                        IDownloadQueueCC downloadQueueCC,
                        ILocalization localization, IFmApiClient fmApiClient,
                        ICheckUpdateTask checkUpdateTask,
                        ISessionCC sessionCC, IPrivateSessionCC privateSessionCC, IDownloadServiceCC downloadServiceCC,
                        IMemoryManageProviderCC memoryManageProviderCC,
                        IIdealQueueMaker idealQueueMakerCC, IDownloadQueueTaskCC iDownloadQueueTaskCC) {
        this.appLogger = appLogger;
        this.appManager = appManager;
        this.iRuntimeCache = iRuntimeCache;
        this.dbApiReadCC = dbApiReadCC;
        this.dbApiWriteCC = dbApiWriteCC;
        this.customPlayerCC = iCustomPlayerCC;
        this.videoPlayerPresenterCC = videoPlayerPresenterCC;
        this.iConfigCC = iConfigCC;
        this.iApplicationAlertsCC = iApplicationAlertsCC;
        this.queuesWrapperCC = queuesWrapperCC;
        this.jacksonMapper = jacksonMapper;
        this.iTotalMainQueueUpdaterTaskCC = iTotalMainQueueUpdaterTaskCC;
        this.downloadQueueCC = downloadQueueCC;
        this.localization = localization;
        this.fmApiClient = fmApiClient;
        this.checkUpdateTask = checkUpdateTask;
        this.sessionCC = sessionCC;
        this.privateSessionCC = privateSessionCC;
        this.downloadServiceCC = downloadServiceCC;
        this.memoryManageProviderCC = memoryManageProviderCC;
        this.idealQueueMakerCC = idealQueueMakerCC;
        this.iDownloadQueueTaskCC = iDownloadQueueTaskCC;

        // Set after all assignments, so within the calling thread the flag only becomes true once
        // every field holds the value passed in.
        this.initialized = true;
    }

    /**
     * Lets callers fail with a checked Exception when init has never run, instead of getting null
     * from a getter later. A call after any init passes, even if some init arguments were null.
     */
    public void throwIfNotInitialized() throws Exception {
        if (!this.initialized) {
            throw new Exception("CcModuleInitializer is not initialized!!!");
        }
    }

    public IIdealQueueMaker getIdealQueueMakerCC() {
        return idealQueueMakerCC;
    }

    public IMemoryManageProviderCC getMemoryManageProviderCC() {
        return memoryManageProviderCC;
    }

    /**
     * Read by the static CacheManageBase.getAppLogger. Like every getter here it returns the
     * current field, so callers see a replacement made by a later init.
     */
    public IAppLogger getAppLogger() {
        return appLogger;
    }

    public IAppManager getAppManager() {
        return appManager;
    }

    public IRuntimeCache getIRuntimeCache() {
        return iRuntimeCache;
    }

    /**
     * The read source CacheManager uses, through CacheManageBase.getDbApiRead, for unused-track
     * lookups and cached-track statistics.
     */
    public IDbApiReadCC getDbApiReadCC() {
        return dbApiReadCC;
    }

    public IDbApiWriteCC getDbApiWriteCC() {
        return dbApiWriteCC;
    }

    /**
     * The config CacheManager uses for the cache folder, the cache size limit and the unused-track
     * lifetime.
     */
    public IConfigCC getIConfigCC() {
        return iConfigCC;
    }

    public ICustomPlayerCC getICustomPlayerCC() {
        return customPlayerCC;
    }

    public IVideoPlayerPresenterCC getIVideoPlayerPresenterCC() {
        return videoPlayerPresenterCC;
    }

    public IApplicationAlertsCC getApplicationAlertsCC() {
        return iApplicationAlertsCC;
    }

    public IQueuesWrapperCC getQueuesWrapperCC() {
        return queuesWrapperCC;
    }

    public ObjectMapper getJacksonMapper() {
        return jacksonMapper;
    }

    public ITotalMainQueueUpdaterTaskCC getTotalMainQueueUpdaterTaskCC() {
        return iTotalMainQueueUpdaterTaskCC;
    }

    public IDownloadQueueCC getDownloadQueueCC() {
        return downloadQueueCC;
    }

    public IDownloadServiceCC getIDownloadServiceCC() {
        return downloadServiceCC;
    }


    public ILocalization getLocalization() {
        return localization;
    }


    public IFmApiClient getFmApiClient() {
        return fmApiClient;
    }

    public ICheckUpdateTask getCheckUpdateTask() {
        return checkUpdateTask;
    }

    public ISessionCC getSessionCC() {
        return sessionCC;
    }

    public IPrivateSessionCC getPrivateSessionCC() {
        return privateSessionCC;
    }

    public IDownloadQueueTaskCC getiDownloadQueueTaskCC() {
        return iDownloadQueueTaskCC;
    }
}
