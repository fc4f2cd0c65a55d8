/*
 * Returns at once for a null prefix; otherwise it formats the throwable's stack trace with
 * android.util.Log.
 */
package com.belvelia.snapbridge.cmruact.util;

import android.util.Log;

public final class ErrorLog {
  public static void logStackTrace(String prefix, Throwable tr) {
    if (prefix == null) {
      return;
    }

    Log.getStackTraceString(tr);
  }
}
