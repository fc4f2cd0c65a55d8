package com.belvelia.snapbridge.cmruact.app;

import android.app.Application;

import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;

public final class RemoteApplication extends Application {

    private PreferenceStore appHelper;

    private static RemoteApplication instance;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized RemoteApplication getInstance() {

        return instance;
    }

    /**
     * Builds the store on first use; the lock keeps concurrent callers from creating two.
     */
    public synchronized PreferenceStore getAppHelper() {

        if (null == this.appHelper) {

            this.appHelper = new PreferenceStore(this);
        }

        return this.appHelper;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        instance = this;
    }
    @Override
    public void onTerminate() {

        super.onTerminate();
    }
}
