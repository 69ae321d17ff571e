/*
 * Bundles who started a cache clearing request, which kind of clearing it is, and an optional
 * extra argument of any type. The two-argument constructor leaves the extra argument null. The
 * three-argument constructor and the setter can supply it.
 */
package com.fm.cache.core;

import com.fm.cache.core.enums.ClearCacheEventType;
import com.fm.core.enums.ClearCacheEventInitiator;

public class ClearCacheEvent {
    private ClearCacheEventInitiator eventInitiator;
    private ClearCacheEventType eventType;
    /**
     * Untyped payload. Readers must check it for null and cast it themselves, because nothing here
     * ties its type to the event type.
     */
    private Object anyParam = null;

    public ClearCacheEvent(ClearCacheEventInitiator eventInitiator, ClearCacheEventType eventType) {
        this.eventInitiator = eventInitiator;
        this.eventType = eventType;
    }

    public ClearCacheEvent(ClearCacheEventInitiator eventInitiator, ClearCacheEventType eventType, Object anyParam) {
        this.eventInitiator = eventInitiator;
        this.eventType = eventType;
        this.anyParam = anyParam;
    }

    public ClearCacheEventInitiator getEventInitiator() {
        return eventInitiator;
    }

    public void setEventInitiator(ClearCacheEventInitiator eventInitiator) {
        this.eventInitiator = eventInitiator;
    }

    public ClearCacheEventType getEventType() {
        return eventType;
    }

    public void setEventType(ClearCacheEventType eventType) {
        this.eventType = eventType;
    }

    public Object getAnyParam() {
        return anyParam;
    }

    public void setAnyParam(Object anyParam) {
        this.anyParam = anyParam;
    }

}
