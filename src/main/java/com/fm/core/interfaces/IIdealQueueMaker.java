/*
 * Builds the queue a schedule would play. useMainSchedule picks the main or the background
 * schedule, and durationSec and tracksLimit bound the length from startTime.
 */
package com.fm.core.interfaces;

import com.fm.core.IdealQueueTrack;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.Calendar;
import java.util.List;

/**
 * Builds the queue that the main or the background schedule would play from a start time.
 */
public interface IIdealQueueMaker {
    List<IdealQueueTrack> makeQueue(IAppLogger appLogger, boolean useMainSchedule, IRuntimeCache runtimeCache,
                                    Calendar startTime, int durationSec, int tracksLimit) throws Throwable;
}
