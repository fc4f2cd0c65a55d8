/*
 * Writes and reads a boolean intent extra that marks a first pairing: one screen sets it on an
 * outgoing intent, and the receiving activity reads it back.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import android.app.Activity;
import android.content.Intent;

/* ========================================
 * Helper for the first pairing flag extra of an intent
 * ======================================== */

public final class FirstPairingExtra {
  public static void setFirstPairingFlag(final Intent intent, final boolean flag) {
    intent.putExtra(
        "nkl_key_is_first_pairing",
        flag
    );
  }
  public static boolean isFirstPairing(final Activity activity) {
    final Intent i = activity.getIntent();
    // A missing intent or a missing extra both read as false.
    return (null == i) ? false : i.getBooleanExtra(
        "nkl_key_is_first_pairing",
        false
    );
  }
}
