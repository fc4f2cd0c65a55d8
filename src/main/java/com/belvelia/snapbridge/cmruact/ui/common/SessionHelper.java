package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value store of a screen's session settings, kept in the private preferences file
 * "session". Opened by initialize; until then reads give their defaults.
 */
public final class SessionHelper {
    private SharedPreferences store = null;

    public final void initialize(final Context context) {
        this.store = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * True when the value stored under key equals value.
     */
    public final boolean compare(final String key, final String value) {
        return this.store != null && value != null && value.equals(this.store.getString(key, null));
    }

    public final int getInt(final String key, final int defaultValue) {
        return this.store != null ? this.store.getInt(key, defaultValue) : defaultValue;
    }
}
