package com.fm.cache.provider;

import com.fm.cache.core.interfaces.IApplicationAlertsCC;
import com.fm.cache.core.interfaces.ICheckUpdateTask;
import com.fm.cache.core.interfaces.IConfigCC;
import com.fm.cache.core.interfaces.IDbApiWriteCC;
import com.fm.cache.core.interfaces.IDownloadQueueCC;
import com.fm.cache.core.interfaces.IFmApiClient;
import com.fm.cache.core.interfaces.IPrivateSessionCC;
import com.fm.cache.core.interfaces.IQueuesWrapperCC;
import com.fm.cache.core.interfaces.ISessionCC;
import com.fm.cache.start.CacheManager;
import com.fm.core.CheckUpdateTaskEventEnumWithCommand;
import com.fm.core.ProgressEventParam;
import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.ApplicationAlertsType;
import com.fm.core.enums.CheckUpdateTaskEventEnum;
import com.fm.core.enums.ClearCacheEventInitiator;
import com.fm.core.enums.ProgressEventType;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Wipes schedules, adverts, playlists, tracks and cached audio, then reinitializes the API client
 * and the session. Progress is shown as an error-type alert for the whole run.
 */
public class CleanCacheExecutor {

    private static final String TAG = CleanCacheExecutor.class.getName();

    private final RunnableWithParam<Void> doneCallback;
    /**
     * The last published percent. The delete loop only publishes values above it.
     */
    private int perecentDone = 1;

    public CleanCacheExecutor(RunnableWithParam<Void> doneCallback) {
        this.doneCallback = doneCallback;
    }

    /**
     * Order matters: database under the writer lock, then runtime playlists and queues, then audio
     * files, then the system folder, then the used-space recalculation. Client init runs in
     * finally, so it happens even if the cleanup fails.
     */
    public void exeInBackThread(IAppLogger appLogger,
                                IAppManager appManager, IConfigCC configCC,
                                ILocalization localization,
                                IApplicationAlertsCC applicationAlertsCC,
                                IDbApiWriteCC dbApiWriteCC,
                                IRuntimeCache runtimeCache,
                                IQueuesWrapperCC queuesWrapper,
                                IDownloadQueueCC downloadQueueCC,
                                IFmApiClient fmApiClient,
                                ICheckUpdateTask checkUpdateTask,
                                ISessionCC sessionCC,
                                IPrivateSessionCC privateSessionCC) throws Throwable {

        ThreadType.checkNoVisualThread();

        publishClearCacheProgressAsError(0, localization, applicationAlertsCC);

        try {
            synchronized (dbApiWriteCC) {
                // delete all user data, keep profile
                // 1  - удаление данных разбито на части потому что удаление быстрое можт занимать недолго, нужно следить за прогрессом
                dbApiWriteCC.deleteSchedulesAdvertsPlaylistsTracks();
            }
            runtimeCache.clearUserPlaylists();
            // синхронизируем с очисткой кеша очереди закачки
            cleanAllQueues(queuesWrapper, downloadQueueCC);
            // 2  - удаление файлов кеша разбито на части потому что удаление медленное иногда намного дольше, чем очистка бд, нужно следить за прогрессом
            updateProgress(15, localization, applicationAlertsCC);
            // удаляем только аудио
            File audioFolder = CacheUtils.getInstance().getCacheAudioFolder(configCC.getFileCacheFolder());
            if(audioFolder.exists()) {
                // предварительно получим список файлов, именно список, а не итератор, поскольку удаление файла производит сброс итератора и он сбрасывается к старту
                List<File> files = new ArrayList<>();
                FileUtils.fillFolderFilesRecursive(files, audioFolder, null);
                // ошибки отображаем в начале
                updateProgress(20, localization, applicationAlertsCC);
                // With perecentDone at 20, p100 is 80. For 400 files at i = 200 this gives 200 *
                // 80 / 400 = 40. Only values above the last published one are sent, so each point
                // is sent at most once.
                int p100 = 100 - perecentDone;
                for (int i = files.size() - 1; i >= 0; i--) {
                    files.get(i).delete();
                    int newPercent = ((files.size() - i) * p100)/files.size();
                    if(newPercent > perecentDone) {
                        updateProgress(newPercent, localization, applicationAlertsCC);
                    }
                }
            }
            // The system cache folder is removed whole rather than file by file.
            File systemFolder = CacheUtils.getInstance().getCacheSystemFolder(configCC.getFileCacheFolder());
            if(systemFolder.exists()) {
                FileUtils.deleteRecursive(systemFolder);
            }
            // punkt 3
            CacheManager.getInstance().calculateUsedSpaceAsync(ClearCacheEventInitiator.CleanCacheExecutor_execInBackThread);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        } finally {
            // The client and profile are reinitialized even when the cleanup threw. Their own
            // failure is logged separately.
            try {
                fmApiClient.init();
                fmApiClient.initProfileWithAdditionalActions();
            } catch (Throwable exInit) {
                appLogger.logError(TAG, "CleanCacheExecutor.doInBackground(): init exception - ", exInit);
            }
        }
        // in case initProfileWithAdditionalActions exception
        applicationAlertsCC.clearAlert(ApplicationAlertsEnum.CLEAR_CACHE_PROCESS_ALERT);

        // With a license key present, the runtime cache is reloaded and an urgent update check is
        // queued; without one, only the session and queues are reset.
        try {
            sessionCC.clearCheckUpdateInfo();
            sessionCC.saveSessionToPreferences();
            // 2 - точно также, нет и в этом смысла, основная очистка уже произведена и если тут пойдут каки и зависнут или отсоединяться и изменяться - нет проблемы, ну или логика будет неу же слишком сложная
            cleanAllQueues(queuesWrapper, downloadQueueCC);
            // also check for need and check update
            boolean hasLicenseKeyEmpty = privateSessionCC.licenseKeyIsEmpty();
            if(! hasLicenseKeyEmpty) {
                runtimeCache.loadFromFileCache();
                checkUpdateTask.addEvent(new CheckUpdateTaskEventEnumWithCommand(CheckUpdateTaskEventEnum.CHECK_UPDATE_URGENT, null));
            }
        } catch (Throwable ex) {
            appLogger.logError(TAG, "CleanCacheExecutor.doInBackground(): ", ex);
        }
        // Reached after both guarded blocks, so the callback fires even if the cleanup or the
        // re-init failed.
        if(doneCallback!= null) {
            doneCallback.run(null);
        }
    }

    protected void publishClearCacheProgressAsError(int percent, ILocalization localization, IApplicationAlertsCC applicationAlertsCC) {
        // видимо надо переделывать ? на обычный и прогресс в скачке не используется, да и занимает он не так много времени
        String anyText = localization.getStringByKey(StringKeyFm.clear_runtime_cache);
        ProgressEventParam progressEventParam = new ProgressEventParam(ProgressEventType.ANY_PROGRESS_IN_PERCENTS, anyText, percent, 0);
        applicationAlertsCC.setProgressAlert(ApplicationAlertsEnum.CLEAR_CACHE_PROCESS_ALERT, ApplicationAlertsType.TYPE_ERROR, progressEventParam);
    }

    /**
     * Stores the value first, so the comparison in the delete loop sees it.
     */
    private void updateProgress(int percent, ILocalization localization, IApplicationAlertsCC applicationAlertsCC) {
        perecentDone = percent;
        publishClearCacheProgressAsError(perecentDone, localization, applicationAlertsCC);
    }

    private void cleanAllQueues(IQueuesWrapperCC queuesWrapper, IDownloadQueueCC downloadQueueCC) {
        queuesWrapper.clearAllQueues();
        // очередь закачки просто чистится как ев сякое чудо
        downloadQueueCC.clear();
    }

}
