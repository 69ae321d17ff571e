/*
 * Alert contract for the cache module: alerts are keyed by ApplicationAlertsEnum with an
 * ApplicationAlertsType, progress arrives as a ProgressEventParam or an int percentage, and a
 * cache state can be turned into an error text while alerts are refreshed.
 */
package com.fm.cache.core.interfaces;

import com.fm.cache.core.enums.CashedStateEnum;
import com.fm.core.ProgressEventParam;
import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.ApplicationAlertsType;

/**
 * Application alerts used by the cache module
 */
public interface IApplicationAlertsCC {

    void setAlert(ApplicationAlertsEnum anyEnumType, String msgTextOptional,
                  ApplicationAlertsType applicationAlertsType);

    void clearAlert(ApplicationAlertsEnum applicationAlertsEnum);

    /**
     * getCacheStateErrAndUpdateAlerts
     */
    String getCacheStateErrAndUpdateAlerts(CashedStateEnum cashedState);

    void setProgressAlert(ApplicationAlertsEnum progressEnumType, ApplicationAlertsType applicationAlertsType,
                          ProgressEventParam param);

    /**
     * May throw any Throwable, so callers must catch it.
     */
    void publishClearCacheProgress(int progress) throws Throwable;
}
