/*
 * Opens a PreferencesStore named act_admiral and checks the defaults for missing keys. It then
 * writes int, boolean, long and string values in one edit and reads them back. It also reads one
 * value straight from SharedPreferences and checks that another store name does not see the
 * values.
 */
package com.belvelia.snapbridge.cmruact.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The provider-backed preferences, through the provider that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
// a plain application: LSApplication writes its start defaults into the same preferences
@Config(application = android.app.Application.class)
public class PreferencesStoreTest {

    @Test
    public void valuesGoThroughTheProviderIntoSharedPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesStore store = new PreferencesStore(context, "act_admiral");
        // With no value stored, the default passed in (7) comes back.
        assertEquals(7, store.getInt("act_key_is_first_time_start", 7));
        assertFalse(store.getBoolean("key_licence_agreed"));

        // All four puts are applied in one edit, and the reads that follow must already see them.
        store.edit().putInt("act_key_is_first_time_start", 0).putBoolean("key_licence_agreed", true)
                .putLong("stamp", 1234567890123L).putString("name", "KeyMission").apply();

        assertEquals(0, store.getInt("act_key_is_first_time_start", 7));
        assertTrue(store.getBoolean("key_licence_agreed"));
        assertEquals(1234567890123L, store.getLong("stamp"));
        assertEquals("KeyMission", store.getString("name", null));
        // Reading the same file through SharedPreferences directly shows the value reached it.
        assertTrue(context.getSharedPreferences("act_admiral", Context.MODE_PRIVATE).getBoolean("key_licence_agreed", false));
        // another store name is another file
        assertEquals("none", new PreferencesStore(context, "config").getString("name", "none"));
    }
}
