/*
 * Reads the stored last pairing date from the act_admiral preference store to tell whether a
 * pairing has been recorded.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import android.content.Context;

import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

/* ========================================
 * かんたん接続の履歴
 * ======================================== */
public final class PairingHistory {
    public static boolean isLastPairingDateEmpty(final Context context) {
        final PreferencesStore preferencesStore = new PreferencesStore(
                context,
                "act_admiral"
        );
        final String s = preferencesStore.getString(
                "act_key_camera_pairing_last_date",
                null
        );
        // This is true only for a stored zero-length string; a missing key yields null and
        // therefore false.
        return null != s && 0 == s.length();
    }
}
