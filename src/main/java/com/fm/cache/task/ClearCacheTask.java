/*
 * Runs one background worker, shared as a lazily created singleton, that carries out
 * cache-cleaning jobs queued as events. Callers add events with addEvent, which also wakes the
 * worker from its 30-second sleep between passes. Each pass drains the queue one event at a time.
 * Events of some types are taken in order, while others collapse into the last queued event of
 * that type. Each event is routed by its type to a provider or executor. Once the queue is empty,
 * the pass ends with a cache-version conversion check.
 */
package com.fm.cache.task;

import com.fm.cache.core.ClearCacheEvent;
import com.fm.cache.core.RemoveAnyFoldersFtFilesParam;
import com.fm.cache.core.RemoveTracksAsyncParam;
import com.fm.cache.core.RemoveTracksForOrdersParam;
import com.fm.cache.core.RemoveTracksWoExcludeParam;
import com.fm.cache.core.enums.ClearCacheEventType;
import com.fm.cache.core.enums.RemoveTrackType;
import com.fm.cache.core.interfaces.IConfigCC;
import com.fm.cache.core.interfaces.IDownloadQueueCC;
import com.fm.cache.provider.CacheConverter;
import com.fm.cache.provider.CacheInventory;
import com.fm.cache.provider.CleanCacheExecutor;
import com.fm.cache.provider.CleanUserDataExecutor;
import com.fm.cache.provider.ClearCacheProvider;
import com.fm.cache.start.CcModuleInitializer;
import com.fm.core.interfaces.IAppManager;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithParam;
import com.fm.libcore4all.core.interfaces.ThreadSleepBreaker;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.asynctask.BaseSwingWorkerProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public abstract class ClearCacheTask extends BaseSwingWorkerProvider {

    private static final String TAG = ClearCacheTask.class.getName();
    /**
     * Returned both as the thread-name prefix and by getTaskId.
     */
    private static final String TASK_ID = "FMTHREADS.ACTION_CLEAR_CACHE";
    /**
     * Longest idle wait between passes; addEvent or wakeUpToWorkAsSafe cut it short.
     */
    private static final int CLEAR_CACHE_INTERVAL_MILLIS = 30000;

    private final ThreadSleepBreaker threadSleepBreaker = createThreadSleepBreaker();
    /**
     * Pending events in arrival order; every read and write of the list happens while synchronized
     * on this holder.
     */
    private final Model<List<ClearCacheEvent>> eventQueueModel = new Model<>(new ArrayList<>());
    /**
     * Holder for the shared instance; getInstance and reset lock on this holder object, so
     * creation and reset never interleave.
     */
    private static volatile Model<ClearCacheTask> clearCacheTaskModel = new Model<>(null);

    /**
     * The class is abstract, so the first call builds an anonymous subclass whose logger comes
     * from the module initializer; later calls return that same object until reset clears it.
     */
    public static ClearCacheTask getInstance() {
        ClearCacheTask result = null;
        synchronized (clearCacheTaskModel) {
            if (clearCacheTaskModel.getObject() == null) {
                clearCacheTaskModel.setObject(new ClearCacheTask() {
                    @Override
                    public IAppLogger getAppLogger() {
                        return CcModuleInitializer.getInstance().getAppLogger();
                    }
                });
            }
            result = clearCacheTaskModel.getObject();
        }
        return result;
    }

    /**
     * Must not run on the visual thread. Stops the current instance's thread, if any, and empties
     * the holder, so the method returns null and the next getInstance builds a fresh task.
     */
    public static ClearCacheTask reset() throws Throwable {
        ThreadType.checkNoVisualThread();
        ClearCacheTask result = null;
        synchronized (clearCacheTaskModel) {
            if (clearCacheTaskModel.getObject() != null) {
                clearCacheTaskModel.getObject().stopThread();
            }
            clearCacheTaskModel.setObject(null);
            result = clearCacheTaskModel.getObject();
        }
        return result;
    }

    private ClearCacheTask() {
    }

    //##--REQUIRED to Override
    @Override
    public String getCurrThreadNameBeginPart() {
        //need static prefix for many TASK_ID
        return TASK_ID;
    }

    //##--REQUIRED to Override
    @Override
    protected void swingWorkerProc() {
        // The latch is counted down once, before the first pass, so waiters learn the loop has
        // started.
        boolean exit = false;
        allThreadsThrustStarted.getObject().countDown();
        while (!exit) {
            try {
                // Cancellation is checked before each pass; once true, the loop ends.
                exit = needToCancelSwingWorker(swingWorker);
                if (!exit) {
                    throwHandledStopThreadExceptionIfNecessary();
                    doWork();
                    throwHandledStopThreadExceptionIfNecessary();
                    // Waits on the monitor for up to 30000 ms; a wake-up from addEvent starts the
                    // next pass at once.
                    sleepMonitor(swingWorkerMonitor, CLEAR_CACHE_INTERVAL_MILLIS);
                }
            } catch (HandledStopThreadException ex1) {
                //##--HandledStopThreadException is ok, now sleep
                waiterUntilInterrupted.getObject().countDown();
                // After a handled stop the loop does not end; it signals the interruption latch
                // and then waits up to 300000 ms before checking cancellation again.
                getAppLogger().info(TAG, "swingWorkerProc: HandledStopThreadException ex1");
                sleepMonitorForHandledStopThreadExceptionAsSafe(swingWorkerMonitor, 300000L);
            } catch (Throwable ex) {
                // Any other failure, including a bad event parameter cast, is handed to the base
                // class with a 5000 ms pause, and the loop goes on.
                processErrorAndsleepAfterThrowInMainProcedures(ex, 5000);
            }
        }
    }

    /**
     * Keeps taking and handling events, pausing 500 ms after each, until poll returns null or the
     * worker is cancelled. The null is still handled, so a pass that drains the queue always ends
     * with the conversion check. Example: queue [A, B] of one-by-one types gives A, B, then null,
     * which runs the converter.
     */
    protected void doWork() throws Throwable {
        throwHandledStopThreadExceptionIfNecessary();

        boolean exit = false;
        ClearCacheEvent event = null;
        do {
            event = poll();
            throwHandledStopThreadExceptionIfNecessary();
            processNextEventWithNullCheck(event);
            getThreadUtils().safeSleep(500);
            throwHandledStopThreadExceptionIfNecessary();
            //##--CHECK EXIT CONDITIONS
            if ((event == null) || needToCancelSwingWorker(swingWorker)) {
                exit = true;
            }
        } while (!exit);
    }

    /**
     * A null event runs only the cache conversion check. Otherwise the event type picks the
     * handler, and anyParam must be of the class cast for that type. A type not listed here is
     * only logged between BEGIN and END.
     */
    protected void processNextEventWithNullCheck(ClearCacheEvent event)
            throws Throwable {
        if (event == null) {
            getCacheConverter().convertCacheToActualVersionIfNeed(threadSleepBreaker);
        } else {
            final String debugWord = "DEBUG_CCT";
            final String eventDescr = String.format("eventInitiator = %s; eventType = %s", event.getEventInitiator(), event.getEventType());
            final String debugMessage = debugWord + " BEGIN: " + eventDescr;
            getAppLogger().infoForSpamLog(TAG, debugMessage, null);
            if (event.getEventType() == ClearCacheEventType.cacheManager_calculateUsedSpace) {
                getClearCacheProvider().calculateUsedSpaceAtBackThreadAsSafe(getAppLogger(), getConfig().getFileCacheFolder());
            } else if (event.getEventType() == ClearCacheEventType.dataUpdater_cleaningGarbage) {
                getClearCacheProvider().cleaningGarbageAtBackThread(threadSleepBreaker);
            } else if (event.getEventType() == ClearCacheEventType.cacheManager_cleanUserDataAsync) {
                // A new executor is built for each event and handed its dependencies from the
                // module initializer.
                final CleanUserDataExecutor cleanUserDataExecutor = new CleanUserDataExecutor(true, null);
                cleanUserDataExecutor.execInBackThread(getAppLogger(), getAppManager(), getConfig(),
                        getCcModuleInitializer().getLocalization(), getCcModuleInitializer().getApplicationAlertsCC(),
                        getCcModuleInitializer().getDbApiWriteCC(), getCcModuleInitializer().getIRuntimeCache(),
                        getCcModuleInitializer().getQueuesWrapperCC(), getDownloadQueueCC(),
                        getCcModuleInitializer().getFmApiClient(), getCcModuleInitializer().getCheckUpdateTask(),
                        getCcModuleInitializer().getSessionCC());
            } else if (event.getEventType() == ClearCacheEventType.cacheManager_cleanAllAsync) {
                // Unchecked cast; the runnable goes to the executor, which is built per event.
                final RunnableWithParam<Void> doneRunnable = (RunnableWithParam<Void>) event.getAnyParam();
                final CleanCacheExecutor cleanCacheExecutor = new CleanCacheExecutor(doneRunnable);
                cleanCacheExecutor.exeInBackThread(getAppLogger(), getAppManager(), getConfig(),
                        getCcModuleInitializer().getLocalization(), getCcModuleInitializer().getApplicationAlertsCC(),
                        getCcModuleInitializer().getDbApiWriteCC(), getCcModuleInitializer().getIRuntimeCache(),
                        getCcModuleInitializer().getQueuesWrapperCC(), getDownloadQueueCC(),
                        getCcModuleInitializer().getFmApiClient(), getCcModuleInitializer().getCheckUpdateTask(),
                        getCcModuleInitializer().getSessionCC(), getCcModuleInitializer().getPrivateSessionCC());
            } else if (event.getEventType() == ClearCacheEventType.cacheManager_removeTracksFromOnlyCacheAsync) {
                // This branch and the next share one parameter class and differ only in the
                // RemoveTrackType passed on.
                final RemoveTracksAsyncParam param = (RemoveTracksAsyncParam) event.getAnyParam();
                getClearCacheProvider().removeTracksCacheAtBackThread(
                        param.getConfigGetFileCacheFolder(), param.getTrackIdents(),
                        param.getActionWhenDone(), RemoveTrackType.CLEAR_CACHE_ONLY);
            } else if (event.getEventType() == ClearCacheEventType.cacheManager_fullRemoveTracksFromCacheFtDbAsync) {
                final RemoveTracksAsyncParam param = (RemoveTracksAsyncParam) event.getAnyParam();
                getClearCacheProvider().removeTracksCacheAtBackThread(
                        param.getConfigGetFileCacheFolder(), param.getTrackIdents(),
                        param.getActionWhenDone(), RemoveTrackType.FULL_REMOVE_TRACK_FROM_CACHE_FT_DB);
            } else if (event.getEventType() == ClearCacheEventType.cacheManager_removeTracksFromCacheOnlyAsyncExceptExcluded) {
                final RemoveTracksWoExcludeParam param = (RemoveTracksWoExcludeParam) event.getAnyParam();
                getClearCacheProvider().removeCacheExceptExcluded(param);
            } else if (event.getEventType() == ClearCacheEventType.cacheManager_removeTracksFromCacheOnly_toGetSpaceForOrders) {
                final RemoveTracksForOrdersParam param = (RemoveTracksForOrdersParam) event.getAnyParam();
                getClearCacheProvider().removeCacheToFreeTargetSpaceForOrders(param);
            } else if (event.getEventType() == ClearCacheEventType.cacheManager_removeTracksFromCacheOnly_toGetSpaceForMainOrBackSchedules) {
                final RemoveTracksForOrdersParam param = (RemoveTracksForOrdersParam) event.getAnyParam();
                getClearCacheProvider().removeCacheToFreeTargetSpaceForMainOrBackSchedules(param);
            } else if (event.getEventType() == ClearCacheEventType.removeAnyFoldersFtFiles) {
                final RemoveAnyFoldersFtFilesParam param = (RemoveAnyFoldersFtFilesParam) event.getAnyParam();
                getClearCacheProvider().removeAnyFoldersFtFiles(param);
            }
            getAppLogger().infoForSpamLog(TAG, debugWord + " END: " + eventDescr, null);
        }
    }

    protected IDownloadQueueCC getDownloadQueueCC() {
        return getCcModuleInitializer().getDownloadQueueCC();
    }

    protected IAppManager getAppManager() {
        return getCcModuleInitializer().getAppManager();
    }

    /**
     * Same wake-up as addEvent but without queuing anything; errors are logged, not thrown.
     */
    public void wakeUpToWorkAsSafe() {
        try {
            wakeUpSwingWorkerMonitor();
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Null events are ignored. The append happens under the queue lock, but the wake-up happens
     * after the lock is released. Only Exception is caught, so an Error still propagates to the
     * caller.
     */
    public void addEvent(ClearCacheEvent event) {
        try {
            if (event != null) {
                synchronized (eventQueueModel) {
                    eventQueueModel.getObject().add(event);
                }
                wakeUpSwingWorkerMonitor();
            }
        } catch (Exception ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Returns null when the queue is empty. Otherwise it hands the head event to
     * clearQueueFromEventsAndGetLast. The size check throws if nothing was removed, so a pass
     * cannot keep getting the same event back without shrinking the queue.
     */
    protected ClearCacheEvent poll() throws Throwable {
        ClearCacheEvent event = null;
        synchronized (eventQueueModel) {
            final List<ClearCacheEvent> events = eventQueueModel.getObject();
            if (!CollectionUtilsFm.isEmpty(events)) {
                final int size1 = events.size();
                final ClearCacheEvent firstEvent = events.get(0);
                event = clearQueueFromEventsAndGetLast(firstEvent, events);
                final int size2 = events.size();
                AnyValueCheckers.throwIfSizesIsEquals(size1, size2);
                // Puts back the same list that was just changed in place.
                eventQueueModel.setObject(events);
            }
        }
        return event;
    }

    //##--events of the listed types are taken one by one; other types collapse to the last queued event of the first event's type
    protected ClearCacheEvent clearQueueFromEventsAndGetLast(final ClearCacheEvent firstEvent, final List<ClearCacheEvent> events)
            throws Throwable {
        // Rejects the visual thread, a null head event or type, and an empty list. addEvent never
        // queues null, so the head is non-null for queues filled through it.
        ThreadType.checkNoVisualThread();
        Objects.requireNonNull(firstEvent);
        Objects.requireNonNull(firstEvent.getEventType());
        AnyValueCheckers.throwIfCollectionIsEmpty(events);
        ClearCacheEvent result = null;
        final Iterator<ClearCacheEvent> iterator = events.iterator();
        if (firstEvent.getEventType() == ClearCacheEventType.cacheManager_removeTracksFromCacheOnly_toGetSpaceForOrders
                || firstEvent.getEventType() == ClearCacheEventType.cacheManager_removeTracksFromCacheOnly_toGetSpaceForMainOrBackSchedules
                || firstEvent.getEventType() == ClearCacheEventType.cacheManager_removeTracksFromOnlyCacheAsync
                || firstEvent.getEventType() == ClearCacheEventType.removeAnyFoldersFtFiles) {
            // poll passes events.get(0) as firstEvent, so removing the iterator's first element
            // drops exactly this event.
            result = firstEvent;
            iterator.next();
            iterator.remove();
        } else {
            // Scans the whole list, dropping nulls and every event of the head's type. The last
            // match wins, and the parameters of earlier matches are discarded. Example: [A1, B1,
            // A2] returns A2 and leaves [B1].
            while (iterator.hasNext()) {
                final ClearCacheEvent nextEvent = iterator.next();
                if (nextEvent == null) {
                    iterator.remove();
                } else {
                    if (nextEvent.getEventType() == firstEvent.getEventType()) {
                        result = nextEvent;
                        iterator.remove();
                    }
                }
            }
        }
        return result;
    }

    public static String getTaskId() {
        return TASK_ID;
    }

    /**
     * The getters below look up module-wide singletons on each call rather than caching them in
     * fields.
     */
    protected CcModuleInitializer getCcModuleInitializer() {
        return CcModuleInitializer.getInstance();
    }

    protected IConfigCC getConfig() {
        return getCcModuleInitializer().getIConfigCC();
    }

    protected ClearCacheProvider getClearCacheProvider() {
        return ClearCacheProvider.getInstance();
    }

    protected CacheConverter getCacheConverter() {
        return CacheConverter.getInstance();
    }

    protected CacheInventory getCacheInventory() {
        return CacheInventory.getInstance();
    }
}
