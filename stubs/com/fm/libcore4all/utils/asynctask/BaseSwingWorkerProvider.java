/*
 * A small replacement of the maker's utility library (libcore4all), written from its callers in the
 * cache module; not the maker's code.
 */
package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.ThreadSleepBreaker;
import com.fm.libcore4all.utils.ThreadUtils;

import javax.swing.SwingWorker;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs swingWorkerProc on one background SwingWorker. The worker sleeps on swingWorkerMonitor
 * between its passes; a wake-up ends that sleep at once, and one that comes while the worker is
 * busy ends its next sleep. A stop makes throwHandledStopThreadExceptionIfNecessary throw, then
 * cancels the worker.
 */
public abstract class BaseSwingWorkerProvider {

    private static final String TAG = BaseSwingWorkerProvider.class.getName();
    private static final long STANDARD_INTERVAL_MILLIS = 100;
    private static final long START_WAIT_MILLIS = 5000;
    private static final long STOP_WAIT_MILLIS = 10000;

    protected volatile SwingWorker<Void, Void> swingWorker = null;
    protected final Object swingWorkerMonitor = new Object();
    protected final Model<CountDownLatch> allThreadsThrustStarted = new Model<>(new CountDownLatch(1));
    protected final Model<CountDownLatch> waiterUntilInterrupted = new Model<>(new CountDownLatch(1));

    private volatile boolean stopRequested = false;
    private volatile CountDownLatch workerEnded = new CountDownLatch(0);
    /**
     * Guarded by swingWorkerMonitor.
     */
    private boolean wakeUpPending = false;

    /**
     * The beginning of the worker thread's name.
     */
    public abstract String getCurrThreadNameBeginPart();

    /**
     * The worker's whole run; it counts allThreadsThrustStarted down once it has begun.
     */
    protected abstract void swingWorkerProc();

    public abstract IAppLogger getAppLogger();

    /**
     * Starts the worker unless one runs, and waits a bounded time for it to begin.
     */
    public synchronized void startThread() {
        if (swingWorker != null && !swingWorker.isDone()) {
            return;
        }
        stopRequested = false;
        allThreadsThrustStarted.setObject(new CountDownLatch(1));
        waiterUntilInterrupted.setObject(new CountDownLatch(1));
        final CountDownLatch ended = new CountDownLatch(1);
        workerEnded = ended;
        swingWorker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                Thread thread = Thread.currentThread();
                String poolThreadName = thread.getName();
                thread.setName(getCurrThreadNameBeginPart() + " " + poolThreadName);
                try {
                    swingWorkerProc();
                } finally {
                    thread.setName(poolThreadName);
                    ended.countDown();
                }
                return null;
            }
        };
        swingWorker.execute();
        await(allThreadsThrustStarted.getObject(), START_WAIT_MILLIS);
    }

    /**
     * Asks the stop, waits a bounded time for the worker to take it, cancels the worker and waits
     * a bounded time for it to end.
     */
    public synchronized void stopThread() {
        SwingWorker<Void, Void> worker = swingWorker;
        if (worker == null || worker.isDone()) {
            return;
        }
        stopRequested = true;
        wakeUpSwingWorkerMonitor();
        await(waiterUntilInterrupted.getObject(), STOP_WAIT_MILLIS);
        worker.cancel(false);
        wakeUpSwingWorkerMonitor();
        await(workerEnded, STOP_WAIT_MILLIS);
    }

    public void wakeUpSwingWorkerMonitor() {
        synchronized (swingWorkerMonitor) {
            wakeUpPending = true;
            swingWorkerMonitor.notifyAll();
        }
    }

    /**
     * True when there is no worker or it was cancelled.
     */
    protected boolean needToCancelSwingWorker(SwingWorker<?, ?> worker) {
        return worker == null || worker.isCancelled();
    }

    protected void throwHandledStopThreadExceptionIfNecessary() throws HandledStopThreadException {
        if (stopRequested) {
            throw new HandledStopThreadException(getCurrThreadNameBeginPart() + ": stop was asked");
        }
    }

    /**
     * Waits on swingWorkerMonitor up to millis, or until a wake-up.
     */
    protected void sleepMonitor(Object monitor, long millis) throws InterruptedException {
        synchronized (monitor) {
            long end = System.currentTimeMillis() + millis;
            long left = millis;
            while (!wakeUpPending && left > 0) {
                monitor.wait(left);
                left = end - System.currentTimeMillis();
            }
            wakeUpPending = false;
        }
    }

    protected void sleepMonitorForHandledStopThreadExceptionAsSafe(Object monitor, long millis) {
        try {
            sleepMonitor(monitor, millis);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "sleepMonitorForHandledStopThreadExceptionAsSafe", ex);
        }
    }

    protected void processErrorAndsleepAfterThrowInMainProcedures(Throwable ex, long millis) {
        getAppLogger().logError(TAG, getCurrThreadNameBeginPart(), ex);
        sleepMonitorForHandledStopThreadExceptionAsSafe(swingWorkerMonitor, millis);
    }

    protected ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected ThreadSleepBreaker createThreadSleepBreaker() {
        return new ThreadSleepBreaker() {
            @Override
            public void throwHandledStopThreadExceptionIfNecessary() throws HandledStopThreadException {
                BaseSwingWorkerProvider.this.throwHandledStopThreadExceptionIfNecessary();
            }

            @Override
            public void sleepForStandardInterval() {
                getThreadUtils().safeSleep(STANDARD_INTERVAL_MILLIS);
            }
        };
    }

    private static void await(CountDownLatch latch, long millis) {
        try {
            latch.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
