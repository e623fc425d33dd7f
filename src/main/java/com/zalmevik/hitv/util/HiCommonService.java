/*
 * Process-wide registry of the download manager's services, built once and then shared. The
 * three-argument getInstance stores the caller's RemoteService and EnvironmentService and creates
 * the database, app, download and context objects. Every later getter returns those same objects.
 * Arguments passed to later three-argument calls are ignored. The no-argument getInstance only
 * reads the instance and fails if setup has not run.
 */
package com.zalmevik.hitv.util;

import android.content.Context;

import com.zalmevik.hitv.appmanage.service.AppService;
import com.zalmevik.hitv.appmanage.service.impl.AppServiceImpl;
import com.zalmevik.hitv.database.service.DbService;
import com.zalmevik.hitv.database.service.impl.DbServiceImpl;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.service.DownloadService;
import com.zalmevik.hitv.download.service.impl.DownloadServiceImpl;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.remoteservice.service.RemoteService;

/**
 * Holds the download manager's services. getInstance(context, remote, environment) sets it up
 * once (later calls return the same instance); getInstance() returns it afterwards.
 */
public class HiCommonService {
    /**
     * volatile, so a thread that sees a non-null reference also sees the finished construction in
     * the double-checked getInstance.
     */
    private static volatile HiCommonService sInstance;

    private final Context mContext;
    private final RemoteService mRemoteService;
    private final EnvironmentService mEnvironmentService;
    private final DbService mDbService;
    /**
     * These three are created during construction, so they exist as soon as the instance does.
     */
    private final AppService mAppService = new AppServiceImpl();
    private final DownloadService mDownloadService = new DownloadServiceImpl();
    private final DownloadContext mDownloadContext = new DownloadContext();

    private HiCommonService(Context context, RemoteService remoteService, EnvironmentService environmentService) {
        // Keeps the application context when there is one, so the singleton does not hold on to a
        // shorter-lived context passed in; otherwise it falls back to the given context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mRemoteService = remoteService;
        mEnvironmentService = environmentService;
        // The database service is built from the stored context, after mContext has been assigned.
        mDbService = new DbServiceImpl(mContext);
    }

    public static HiCommonService getInstance(Context context, RemoteService remoteService,
                                              EnvironmentService environmentService) {
        // The first check skips the lock once setup is done. The second check, inside the lock,
        // stops two racing threads from each building an instance.
        if (sInstance == null) {
            synchronized (HiCommonService.class) {
                if (sInstance == null) {
                    sInstance = new HiCommonService(context, remoteService, environmentService);
                }
            }
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException before getInstance(context, remote, environment) has run.
     */
    public static HiCommonService getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("HiCommonService is not set up");
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public RemoteService getRemoteService() {
        return mRemoteService;
    }

    public EnvironmentService getEnvironmentService() {
        return mEnvironmentService;
    }

    public DbService getDbService() {
        return mDbService;
    }

    public AppService getAppService() {
        return mAppService;
    }

    public DownloadService getDownloadService() {
        return mDownloadService;
    }

    public DownloadContext getDownloadContext() {
        return mDownloadContext;
    }
}
