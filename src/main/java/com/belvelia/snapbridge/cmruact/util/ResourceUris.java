/*
 * Builds android.resource URIs for a raw pairing resource chosen by the default locale's language:
 * Japanese, English, or a fallback for every other language.
 */
package com.belvelia.snapbridge.cmruact.util;

import android.content.Context;

import com.belvelia.snapbridge.sb360170.R;

import java.util.Locale;

public final class ResourceUris {
  private static int getPairingRawResId() {
    final Locale locale = Locale.getDefault();
    final String languageCode = locale.getLanguage();

    if (languageCode.equals(Locale.JAPAN.getLanguage())) {
      return R.raw.pairing_mv01_km170_jp;
    } else {
      if (languageCode.equals(Locale.ENGLISH.getLanguage())) {
        return R.raw.pairing_mv01_km170_en;
      } else {
        return R.raw.pairing_mv01_km170_xx;
      }
    }
  }

  public static String getLocalizedResourceUri(Context context) {
    int rawResourceId = getPairingRawResId();

    // The package name plus the numeric resource id form the URI that the resource system
    // resolves.
    return "android.resource://" + context.getPackageName() + "/" + rawResourceId;
  }

  public static String getDefaultResourceUri(Context context) {
    // Uses a fixed numeric resource id rather than an R constant, so the URI resolves only if the
    // packaged resources assign that id.
    int rawResourceId = 2131492867;

    return "android.resource://" + context.getPackageName() + "/" + rawResourceId;
  }
}
