/*
 * Clears user data on a background thread, keeping the profile. It deletes schedules, adverts and
 * playlists from the database, empties the in-memory playlists and both queues, and removes the
 * cache system folder; the audio folder is left alone. An error-type alert is shown while this
 * runs and cleared after used space is recalculated. Then the API client and profile are
 * reinitialized, the session is reset and saved, and the queues are cleared again. The runtime
 * cache reloads from files, an urgent update check is queued unless skipCheckUpdate is set, and
 * doneCallback runs.
 */
package com.fm.cache.provider;

import com.fm.cache.core.interfaces.IApplicationAlertsCC;
import com.fm.cache.core.interfaces.ICheckUpdateTask;
import com.fm.cache.core.interfaces.IConfigCC;
import com.fm.cache.core.interfaces.IDbApiWriteCC;
import com.fm.cache.core.interfaces.IDownloadQueueCC;
import com.fm.cache.core.interfaces.IFmApiClient;
import com.fm.cache.core.interfaces.IQueuesWrapperCC;
import com.fm.cache.core.interfaces.ISessionCC;
import com.fm.core.CheckUpdateTaskEventEnumWithCommand;
import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.ApplicationAlertsType;
import com.fm.core.enums.CheckUpdateTaskEventEnum;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.interfaces.IAppManager;
import com.fm.core.interfaces.IRuntimeCache;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.ILocalization;
import com.fm.libcore4all.core.interfaces.RunnableWithParam;
import com.fm.utils.CacheUtils;
import com.fm.utils.FileUtils;

import java.io.File;

public class CleanUserDataExecutor {

    private static final String TAG = CleanUserDataExecutor.class.getName();

    private final RunnableWithParam<Void> doneCallback;
    /**
     * When true, the urgent update check at the end is not queued.
     */
    private final boolean skipCheckUpdate;

    public CleanUserDataExecutor(boolean skipCheckUpdate, RunnableWithParam<Void> doneCallback) {
        this.doneCallback = doneCallback;
        this.skipCheckUpdate = skipCheckUpdate;
    }

    public void execInBackThread(IAppLogger appLogger, IAppManager appManager, IConfigCC configCC, ILocalization localization, IApplicationAlertsCC applicationAlertsCC, IDbApiWriteCC dbApiWriteCC,
                                IRuntimeCache runtimeCache, IQueuesWrapperCC queuesWrapper, IDownloadQueueCC downloadQueueCC,
                                IFmApiClient fmApiClient, ICheckUpdateTask checkUpdateTask, ISessionCC sessionCC) throws Throwable {

        ThreadType.checkNoVisualThread();

        applicationAlertsCC.setAlert(ApplicationAlertsEnum.CLEAR_CACHE_PROCESS_ALERT, localization.getStringByKey(StringKeyFm.clear_user_runtime_cache), ApplicationAlertsType.TYPE_ERROR);

        try {
            // The deletion holds the write API's monitor, the same pattern CacheInventory uses
            // around its track saves.
            synchronized (dbApiWriteCC) {
                // delete all user data, keep profile
                dbApiWriteCC.deleteSchedulesAdvertsPlaylists();
            }
            runtimeCache.clearUserPlaylists();
            queuesWrapper.clearAllQueues();
            downloadQueueCC.clear();
            File systemFolder = CacheUtils.getInstance().getCacheSystemFolder(configCC.getFileCacheFolder());
            if(systemFolder.exists()) {
                FileUtils.deleteRecursive(systemFolder);
            }
        } catch (Throwable ex) {
            appLogger.logError(TAG, "CleanCacheExecutor.doInBackground(Void... params): ", ex);
        } finally {
            // Placed in finally, so used space is recalculated even when the deletion failed
            // partway.
            ClearCacheProvider.getInstance().calculateUsedSpaceAtBackThreadAsSafe(appLogger, configCC.getFileCacheFolder());
        }
        // in case initProfileWithAdditionalActions exception
        applicationAlertsCC.clearAlert(ApplicationAlertsEnum.CLEAR_CACHE_PROCESS_ALERT);
        // Init failures are logged and do not stop the session reset and reload below.
        try {
            fmApiClient.init();
            fmApiClient.initProfileWithAdditionalActions();
        } catch (Throwable ex) {
            appLogger.logError(TAG, "CleanCacheExecutor.doInBackground(Void... params): init exception - ", ex);
        }
        // These steps are outside any try, so an exception here reaches the caller and
        // doneCallback is not run.
        sessionCC.clearCheckUpdateInfo();
        sessionCC.saveSessionToPreferences();
        queuesWrapper.clearAllQueues();
        downloadQueueCC.clear();
        runtimeCache.loadFromFileCache();
        if(! skipCheckUpdate) {
            checkUpdateTask.addEvent(new CheckUpdateTaskEventEnumWithCommand(CheckUpdateTaskEventEnum.CHECK_UPDATE_URGENT, null));
        }
        // A null callback is allowed and simply skipped.
        if(doneCallback != null) {
            doneCallback.run(null);
        }
    }

}
