package com.belvelia.snapbridge.cmruact.app;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvelia.snapbridge.cmruact.util.NkLPreferencesContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RemoteApplication is not the declared application, yet the screens reach its store. */
@RunWith(RobolectricTestRunner.class)
public class RemoteApplicationTest {

    @Test
    public void theStoreIsThereWithoutBeingTheApplication() {
        // the system creates the manifest's providers when the process starts; Robolectric only
        // on first use, so the test starts the preferences provider itself
        Robolectric.setupContentProvider(NkLPreferencesContentProvider.class,
                "com.belvelia.snapbridge.cmruact.preferencescontentprovider");
        RemoteApplication.getInstance().getAppHelper().setSyncTimeToCamera(true);

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("act_key_sync_time_to_camera", false));
    }
}
