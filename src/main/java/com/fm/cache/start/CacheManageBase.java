/*
 * Gives subclasses one place to reach the cache module's collaborators. Utility and provider
 * singletons come from their own getInstance calls. The database, config, alert, queue, logger and
 * app-manager services are read from the CcModuleInitializer singleton on every call. Nothing is
 * cached here, so each call sees whatever the last init stored there.
 */
package com.fm.cache.start;

import com.fm.cache.core.interfaces.IApplicationAlertsCC;
import com.fm.cache.core.interfaces.IConfigCC;
import com.fm.cache.core.interfaces.IDbApiReadCC;
import com.fm.cache.core.interfaces.IDbApiWriteCC;
import com.fm.cache.core.interfaces.IDownloadQueueCC;
import com.fm.cache.provider.ClearCacheProvider;
import com.fm.core.interfaces.IAppManager;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.EncryptUtils;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.utils.CacheUtils;

class CacheManageBase {


    protected static FilesUtilsAll getFilesUtilsAll(){
         return FilesUtilsAll.getInstance();
    }

    protected CacheUtils getCacheUtils(){
        return CacheUtils.getInstance();
    }

    protected IDbApiReadCC getDbApiRead(){
        return getCcModuleInitializer().getDbApiReadCC();
    }

    protected IDbApiWriteCC getDbApiWrite(){
        return getCcModuleInitializer().getDbApiWriteCC();
    }

    protected EncryptUtils getEncryptUtils(){
        return EncryptUtils.getInstance();
    }

    protected ClearCacheProvider getClearCacheProvider(){
        return ClearCacheProvider.getInstance();
    }

    protected IApplicationAlertsCC getIApplicationAlertsCC(){
        return getCcModuleInitializer().getApplicationAlertsCC();
    }

    /**
     * Static so that the static getAppLogger can reach it too. The service getters built on it
     * return null until CcModuleInitializer.init has stored their values.
     */
    protected static CcModuleInitializer getCcModuleInitializer(){
        return CcModuleInitializer.getInstance();
    }

    protected static IAppLogger getAppLogger(){
        return getCcModuleInitializer().getAppLogger();
    }

    protected IDownloadQueueCC getDownloadQueueCC(){
        return getCcModuleInitializer().getDownloadQueueCC();
    }

    protected IAppManager getAppManager(){
        return getCcModuleInitializer().getAppManager();
    }

    protected IConfigCC getIConfigCC(){
        return getCcModuleInitializer().getIConfigCC();
    }

}
