/*
 * Wraps android.util.Log so that debug, info and error messages are written only while the public
 * logLevel is 1. Each method returns the Log call's result, or 0 when logging is off.
 */
package com.belvelia.snapbridge.cmruact.util;

import android.util.Log;

public final class DebugLog {
  /**
   * Switch read by isLoggable. Any value other than 1, including the default 0, silences every
   * method here.
   */
  public static int logLevel;

  public static int logDebug(String tag, String msg) {
    int ret = 0;
    if (true == isLoggable()) {
      ret = Log.d(tag, msg);
    }
    return ret;
  }

  public static int logDebugThrowable(String tag, String msg, Throwable tr) {
    int ret = 0;
    if (true == isLoggable()) {
      ret = Log.d(tag, msg, tr);
    }
    return ret;
  }

  public static int logError(String tag, String msg) {
    int ret = 0;
    if (true == isLoggable()) {
      ret = Log.e(tag, msg);
    }
    return ret;
  }

  public static int logErrorThrowable(String tag, String msg, Throwable tr) {
    int ret = 0;
    if (true == isLoggable()) {
      ret = Log.e(tag, msg, tr);
    }
    return ret;
  }

  public static int logInfo(String tag, String msg)
  {
    int ret = 0;
    if (true == isLoggable()) {
      ret = Log.i(tag, msg);
    }
    return ret;
  }

  private static boolean isLoggable() {
    return (1 == logLevel);
  }
}
