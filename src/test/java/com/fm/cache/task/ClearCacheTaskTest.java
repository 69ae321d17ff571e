/*
 * Checks how the clear-cache task queues events while its worker is not running, so poll returns
 * them in the order the worker would take them. Events of the used-space calculation kind keep a
 * single entry, which holds the latest event at the first one's place. Path-removal events are
 * kept one by one, a null is dropped, and poll gives null once the queue is empty.
 */
package com.fm.cache.task;

import com.fm.cache.CacheTestBase;
import com.fm.cache.core.ClearCacheEvent;
import com.fm.cache.core.enums.ClearCacheEventType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class ClearCacheTaskTest extends CacheTestBase {

    private static ClearCacheEvent event(ClearCacheEventType type) {
        return new ClearCacheEvent(INITIATOR, type);
    }

    @Test
    void eventsOfOneKindCollapseListedKindsGoOneByOneNullIsIgnored() throws Throwable {
        ClearCacheTask task = ClearCacheTask.getInstance();
        ClearCacheEvent calc1 = event(ClearCacheEventType.cacheManager_calculateUsedSpace);
        ClearCacheEvent garbage = event(ClearCacheEventType.dataUpdater_cleaningGarbage);
        ClearCacheEvent calc2 = event(ClearCacheEventType.cacheManager_calculateUsedSpace);
        ClearCacheEvent remove1 = event(ClearCacheEventType.removeAnyFoldersFtFiles);
        ClearCacheEvent remove2 = event(ClearCacheEventType.removeAnyFoldersFtFiles);
        for (ClearCacheEvent event : new ClearCacheEvent[]{calc1, garbage, null, calc2, remove1, remove2}) {
            task.addEvent(event);
        }

        // calc2 has replaced calc1 at the head, ahead of garbage, which was queued between them.
        assertSame(calc2, task.poll());
        assertSame(garbage, task.poll());
        assertSame(remove1, task.poll());
        assertSame(remove2, task.poll());
        assertNull(task.poll());
    }
}
