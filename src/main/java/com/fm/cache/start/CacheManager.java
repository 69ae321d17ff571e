package com.fm.cache.start;

import com.fm.cache.core.CacheOverviewToShow;
import com.fm.cache.core.ClearCacheEvent;
import com.fm.cache.core.RemoveAnyFoldersFtFilesParam;
import com.fm.cache.core.RemoveTracksAsyncParam;
import com.fm.cache.core.RemoveTracksForOrdersParam;
import com.fm.cache.core.RemoveTracksWoExcludeParam;
import com.fm.cache.core.enums.ClearCacheEventType;
import com.fm.cache.task.ClearCacheTask;
import com.fm.core.RunnableAsSafeBool;
import com.fm.core.StatInfo;
import com.fm.core.enums.ClearCacheEventInitiator;
import com.fm.core.enums.DownloadQueueTrackEnum;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.RunnableWithParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Менеджер файлового кеша.
 * <li>Ставит задачи очистки кеша в очередь {@link ClearCacheTask}.</li>
 * <li>Считает занятое и свободное место для записи в кеш.</li>
 */
public class CacheManager extends CacheManageBase {


    private static final String TAG = CacheManager.class.getSimpleName();

    /**
     * Сингл-тон файлового менеджера кеша.
     */
    private static CacheManager instance = null;

    /**
     * Получение инстанции класса.
     */
    public static CacheManager getInstance() {
        // Created lazily on the first call. After reset() the next call builds a fresh manager.
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Обнуление инстанции класса, возвращает null.
     */
    public static CacheManager reset() {
        // Always returns null, so callers can write manager = reset(). It drops only this
        // reference. The ClearCacheTask singleton and any events already queued on it are left as
        // they are.
        instance = null;
        return instance;
    }

    /**
     * Queues user-data cleanup on ClearCacheTask and returns at once. No done callback is passed
     * for this event.
     */
    public void cleanUserDataAsync(ClearCacheEventInitiator eventInitiator) {
        ClearCacheEvent event = new ClearCacheEvent(
                eventInitiator,
                ClearCacheEventType.cacheManager_cleanUserDataAsync);
        getClearCacheTaskGetInstance().addEvent(event);
    }

    /**
     * Удаляет все данные, включая данные пользователя, и кэш.
     * Удаление происходит в отдельном потоке.
     *
     * @param eventInitiator - источник вызова метода.
     * @param doneRunnable   - что делать после выполнения.
     */
    public void cleanAllAsync(ClearCacheEventInitiator eventInitiator, RunnableWithParam<Void> doneRunnable) {
        ClearCacheEvent event = new ClearCacheEvent(
                eventInitiator,
                ClearCacheEventType.cacheManager_cleanAllAsync,
                doneRunnable);
        getClearCacheTaskGetInstance().addEvent(event);
    }

    /**
     * Runs on the calling thread. The visual-thread check comes before the provider scans the
     * folder.
     */
    public long getUsedSpace(File configGetFileCacheFolder) throws Throwable {
        ThreadType.checkNoVisualThread();
        return getClearCacheProvider().getUsedSpace(configGetFileCacheFolder);
    }

    /**
     * Ставит в очередь очистку папки кэша от мусора.
     */
    public void cleaningGarbageAsync(ClearCacheEventInitiator eventInitiator) {
        ClearCacheEvent event = new ClearCacheEvent(
                eventInitiator,
                ClearCacheEventType.dataUpdater_cleaningGarbage);
        getClearCacheTaskGetInstance().addEvent(event);
    }

    /**
     * Считает общий размер кэша. В отдельном потоке.
     */
    public void calculateUsedSpaceAsync(ClearCacheEventInitiator eventInitiator) {
        ClearCacheEvent event = new ClearCacheEvent(
                eventInitiator,
                ClearCacheEventType.cacheManager_calculateUsedSpace);
        getClearCacheTaskGetInstance().addEvent(event);
    }

    /**
     * Ставит в очередь освобождение места в кеше для скачивания заказов
     * либо основного или фонового расписания.
     *
     * @param targetCacheFolder   - папка для проверки.
     * @param thisMuchSpaceNeeded - размер, которое следует освободить для записи файлов.
     * @param actionWhenDone      - что делать когда процесс очистки кеша завершен.
     */
    public void clearSpaceToDownloadOrdersOrMainOrBackSchedules(
            File targetCacheFolder, long thisMuchSpaceNeeded, ClearCacheEventInitiator eventInitiator,
            RunnableAsSafeBool actionWhenDone, DownloadQueueTrackEnum downloadQueueTrackEnum) {
        RemoveTracksForOrdersParam param = new RemoveTracksForOrdersParam(targetCacheFolder,
                thisMuchSpaceNeeded, actionWhenDone);
        ClearCacheEvent event = null;
        // The queue type selects the event type. Orders and main or back schedules share the same
        // param.
        if (downloadQueueTrackEnum == DownloadQueueTrackEnum.ORDERS) {
            event = new ClearCacheEvent(eventInitiator,
                    ClearCacheEventType.cacheManager_removeTracksFromCacheOnly_toGetSpaceForOrders, param);
        } else if (downloadQueueTrackEnum == DownloadQueueTrackEnum.MAIN_SCHEDULE ||
                downloadQueueTrackEnum == DownloadQueueTrackEnum.BACK_SCHEDULE) {
            event = new ClearCacheEvent(eventInitiator,
                    ClearCacheEventType.cacheManager_removeTracksFromCacheOnly_toGetSpaceForMainOrBackSchedules,
                    param);
        }

        getClearCacheTaskGetInstance().addEvent(event);
    }

    /**
     * Удаляет треки только из кеша.
     *
     * @param targetCacheFolder - папка для проверки.
     * @param trackIdents       - треки, которые "планируется" удалить.
     * @param eventInitiator    - источник вызова.
     * @param actionWhenDone    - что делать когда процесс очистки кеша завершен.
     */
    public void removeTracksFromCacheOnlyAsync(File targetCacheFolder, List<String> trackIdents,
                                               ClearCacheEventInitiator eventInitiator,
                                               RunnableAsSafe actionWhenDone) {
        // Uses the same param type as fullRemoveTracksFromCacheFtDbAsync. Only the event type
        // decides whether the tracks are removed from the cache alone or from the cache and the
        // DB.
        RemoveTracksAsyncParam param = new RemoveTracksAsyncParam(targetCacheFolder, trackIdents, actionWhenDone);
        ClearCacheEvent event = new ClearCacheEvent(eventInitiator,
                ClearCacheEventType.cacheManager_removeTracksFromOnlyCacheAsync, param);
        getClearCacheTaskGetInstance().addEvent(event);
    }

    public void removeAnyFoldersFtFiles(List<String> filesToDel, ClearCacheEventInitiator eventInitiator) {
        RemoveAnyFoldersFtFilesParam param = new RemoveAnyFoldersFtFilesParam(filesToDel);
        ClearCacheEvent event = new ClearCacheEvent(eventInitiator,
                ClearCacheEventType.removeAnyFoldersFtFiles, param);
        getClearCacheTaskGetInstance().addEvent(event);
    }

    /**
     * @param targetCacheFolder     - папка для проверки.
     * @param allCachedBytes        - размер занимаемого кеша.
     * @param thisMuchSpaceToFree   - размер, которое следует освободить для записи файлов.
     * @param tracksToExcludeByDel  - треки, которые не следует удалять с целью освобождения места в кеше.
     * @param eventInitiator        - источник вызова.
     * @param runnableWhenDeleteEnd - что делать после выполнения.
     */
    public void removeTracksFromCacheOnlyAsyncExceptExcluded(
            File targetCacheFolder, long allCachedBytes, long thisMuchSpaceToFree,
            List<String> tracksToExcludeByDel, ClearCacheEventInitiator eventInitiator,
            RunnableAsSafe runnableWhenDeleteEnd) {
        RemoveTracksWoExcludeParam param = new RemoveTracksWoExcludeParam(
                targetCacheFolder, allCachedBytes, thisMuchSpaceToFree, tracksToExcludeByDel, runnableWhenDeleteEnd);
        ClearCacheEvent event = new ClearCacheEvent(eventInitiator,
                ClearCacheEventType.cacheManager_removeTracksFromCacheOnlyAsyncExceptExcluded, param);
        getClearCacheTaskGetInstance().addEvent(event);
    }

    /**
     * Удаляет из БД и из кэша треки в асинхроне.
     *
     * @param targetCacheFolder - папка для проверки.
     * @param trackIdents       - треки, которые нужно удалить.
     * @param eventInitiator    - источник вызова.
     * @param runnableWhenEnd   - что делать после выполнения.
     */
    public void fullRemoveTracksFromCacheFtDbAsync(File targetCacheFolder, List<String> trackIdents,
                                                   ClearCacheEventInitiator eventInitiator,
                                                   RunnableAsSafe runnableWhenEnd) {
        RemoveTracksAsyncParam param = new RemoveTracksAsyncParam(targetCacheFolder, trackIdents, runnableWhenEnd);
        ClearCacheEvent event = new ClearCacheEvent(eventInitiator,
                ClearCacheEventType.cacheManager_fullRemoveTracksFromCacheFtDbAsync, param);
        getClearCacheTaskGetInstance().addEvent(event);
    }

    /**
     * @return - лимит кэша в байтах из настроек.
     */
    public long getTotalSpaceWhenIdeal() {
        // This is the limit from settings, not a measured size.
        return getIConfigCC().getAvailableCacheSize();
    }

    /**
     * @return - свободное место на диске в байтах.
     */
    public long getCachedFreeSpaceInBytes() {
        return getClearCacheProvider().getCachedFreeSpaceInBytes();
    }
    /**
     * @return - свободное место в данный момент на диске в байтах.
     */
    public long getFreeSpaceInBytes() {
        // getFreeSpaceToWriteToCacheBytes uses this current value, not getCachedFreeSpaceInBytes.
        return getClearCacheProvider().getFreeSpaceInBytes();
    }

    /**
     * Получает сколько байт свободно на диске фактически и какой размер кэша еще можно использовать.
     * <li>Если <b>настройки</b> говорят нам, что кэш выделено например 1000 байт, а <b>использовано 400 байт, то
     * в этом случае можно применить для использования только разницу (1000 - 400) = 600.</b></li>
     * <li>Если <b>места факически на диске</b> меньше этой разницы, то доступно только фактическое место.</li>
     * @return - количество байт, которорые фактически можно использовать для кэширования файлов.
     * @throws Throwable
     */
    public long getFreeSpaceToWriteToCacheBytes() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Scans the configured cache folder, so this call can be slow.
        long sizeOfCache = getUsedSpace(getIConfigCC().getFileCacheFolder());
        long cacheLimit = getTotalSpaceWhenIdeal();
        // доступно меньшее из свободного места на диске и остатка лимита кэша
        long realFreeSpaceOfDiskInBytes = getFreeSpaceInBytes();
        // Example: limit 1000, used 400, free on disk 500 gives min(500, 600) = 500. When the
        // cache is above its limit, for example 1200 used, the result is negative (-200).
        long idealFreeSpaceOfDiskInBytes = cacheLimit - sizeOfCache;
        return Math.min(realFreeSpaceOfDiskInBytes, idealFreeSpaceOfDiskInBytes);
    }

    /**
     * Returns how many bytes must be freed before spaceNeedingBytes can be written, and 0 when
     * there is enough room. Example: need 700 with 500 free gives 200. With -200 free (cache over
     * its limit), needing 100 gives 300, so the overage is freed too.
     */
    public long checkCapacity(long spaceNeedingBytes) throws Throwable {
        ThreadType.checkNoVisualThread();
        long freeSpaceToWriteToCacheBytes = getFreeSpaceToWriteToCacheBytes();
        long spaceToFreeBytes = 0;
        // сколько байт не хватает для записи
        if (spaceNeedingBytes > freeSpaceToWriteToCacheBytes) {
            spaceToFreeBytes = spaceNeedingBytes - freeSpaceToWriteToCacheBytes;
        }

        return spaceToFreeBytes;
    }

    /**
     * Очистка неиспользованных треков.
     * Время жизни берется из настроек.
     */
    public Map<String, Long> cleanUnusedTracksAsync(File targetCacheFolder, ClearCacheEventInitiator eventInitiator) {
        // The lifetime comes from settings, in seconds. The map keys are the track idents to
        // remove. Removal is only queued with no done callback, so the returned tracks may still
        // exist in the DB and on disk when this method returns.
        Map<String, Long> unusedTracks = getDbApiRead().getUnusedTracks(
                getIConfigCC().getUnusedOrderTrackLifeTimeInSeconds());
        // The keys are copied into a new list, so the queued event does not hold the map's key
        // view.
        this.fullRemoveTracksFromCacheFtDbAsync(targetCacheFolder,
                new ArrayList<String>(unusedTracks.keySet()), eventInitiator, null);

        return unusedTracks;
    }

    public String getClearCacheTaskId() {
        return ClearCacheTask.getTaskId();
    }

    /**
     * Every enqueue in this class goes through here. ClearCacheTask.getInstance is looked up on
     * each call.
     */
    public ClearCacheTask getClearCacheTaskGetInstance() {
        return ClearCacheTask.getInstance();
    }

    public void clearCacheTaskStopThread() {
        long start = System.currentTimeMillis();
        ClearCacheTask.getInstance().stopThread();
        long end = System.currentTimeMillis();
        long diff = end - start;
        String message = "getCacheManager().clearCacheTaskStopThread(): exec time = " +
                String.format("%s ms", diff);
    }

    public void clearCacheTaskStartThread() {
        ClearCacheTask.getInstance().startThread();
    }

    public void clearCacheTaskWakeUp() {
        ClearCacheTask.getInstance().wakeUpToWorkAsSafe();
    }

    /**
     * Создает объект с обзором состояния кэша.
     *
     * @throws Throwable
     */
    public CacheOverviewToShow createCacheOverviewToShow() throws Throwable {
        ThreadType.checkNoVisualThread();
        CacheOverviewToShow cacheOverviewToShow = new CacheOverviewToShow();
        // путь к папке, содержащей кэш.
        cacheOverviewToShow.setPathToCacheFolder(
                getIConfigCC().getFileCacheFolder().getParentFile().getAbsolutePath());
        long sizeOfCache = getUsedSpace(getIConfigCC().getFileCacheFolder());
        StatInfo sizeStats = getDbApiRead().getCachedTracksSizeStats();
        // Cached bytes come from the disk scan, while all-track bytes and counts come from the DB.
        // The two sources need not agree.
        cacheOverviewToShow.setCachedTracksInBytes(sizeOfCache);
        cacheOverviewToShow.setAllTracksInBytes(sizeStats.total);

        StatInfo countStats = getDbApiRead().getCachedTracksStats();
        cacheOverviewToShow.setCachedTracksCount(countStats.cached);
        cacheOverviewToShow.setAllTracksCount(countStats.total);

        long cacheLimit = getTotalSpaceWhenIdeal();
        cacheOverviewToShow.setCacheSpaceLimitInBytes(cacheLimit);

        // Scans the cache folder a second time. The result is negative when the cache is above its
        // limit.
        long freeSizeToWriteToCache = getFreeSpaceToWriteToCacheBytes();
        cacheOverviewToShow.setAvailableSpaceInBytes(freeSizeToWriteToCache);
        return cacheOverviewToShow;
    }
}
