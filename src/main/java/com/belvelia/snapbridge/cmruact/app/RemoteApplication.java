package com.belvelia.snapbridge.cmruact.app;

import android.app.Application;
import android.content.Context;

import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;

public final class RemoteApplication extends Application {

    private PreferenceStore appHelper;

    private static RemoteApplication instance;

    /**
     * Returns null until onCreate or attach has stored the instance.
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

    /**
     * The declared application is another class, so onCreate never runs here. At start-up the
     * preferences provider calls this instead, which builds the instance on the application
     * context (again only if that context changed).
     */
    public static synchronized void attach(Context context) {

        if (null == instance || instance.getBaseContext() != context.getApplicationContext()) {

            RemoteApplication application = new RemoteApplication();
            application.attachBaseContext(context.getApplicationContext());
            instance = application;
        }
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
