/*
 * Serves SharedPreferences files to other processes through URIs of the form AUTHORITY/<prefs
 * file>/<type>/<key>, where the type segment is one of PreferencesStore's four type strings. The
 * static UriMatcher turns that segment into a type code, PreferenceKey.parse extracts the file
 * name and key, and getPreferences opens the file. query returns the value as a one-row cursor
 * with a single "value" column, update writes the value carried in ContentValues, and delete
 * removes the key. query, update, delete, getType and insert are synchronized on the provider
 * instance.
 */
package com.belvelia.snapbridge.cmruact.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belvelia.snapbridge.cmruact.app.RemoteApplication;

import java.util.List;

public class NkLPreferencesContentProvider extends ContentProvider {
    /**
     * Maps the middle path segment to a VALUE_TYPE code; an unmatched URI gives NO_MATCH.
     */
    private static final UriMatcher uriMatcher;
    /**
     * The only column of every result cursor.
     */
    private static final String[] columnNames;

    /**
     * Returns null for an empty name or while no context is attached; callers turn that into an
     * empty result.
     */
    private SharedPreferences getPreferences(String prefFileName) {
      SharedPreferences sp = null;
      if (!TextUtils.isEmpty(prefFileName)) {
        Context context = getContext();
        if (context != null) {
          sp  = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        }
      }

      return sp;
    }

    private static <T> MatrixCursor singleValueCursor(T value) {
      MatrixCursor mc = new MatrixCursor(columnNames, 1);
      mc.newRow().add(value);
      return mc;
    }

    /**
     * The file name and key taken from a URI path. The constructor rejects empty parts, so a built
     * instance always has both.
     */
    static final class PreferenceKey {
      final String preferencesName;
      final String key;

      private PreferenceKey(String preferencesName, String key) {
        if (TextUtils.isEmpty(preferencesName)) {
          throw new IllegalArgumentException("preferencesName is empty");
        }
        if (TextUtils.isEmpty(key)) {
          throw new IllegalArgumentException("key is empty");
        }

        this.preferencesName = preferencesName;
        this.key  = key;
      }

      /**
       * Needs at least three segments and skips the middle one, which the UriMatcher reads
       * instead; /settings/integer/count yields file "settings" and key "count". A short path or
       * an empty part returns null rather than throwing.
       */
      public static PreferenceKey parse(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() < 3) {
          return null;
        }

        String preferencesName = pathSegments.get(0);
        if (TextUtils.isEmpty(preferencesName)) {
          return null;
        }

        String key = pathSegments.get(2);
        if (TextUtils.isEmpty(key)) {
          return null;
        }
        return new PreferenceKey(preferencesName, key);
      }
    }

    /**
     * The inverse of the matcher table: a type code becomes its path segment, and any other code
     * throws IllegalStateException.
     */
    private static String getTypeString(int typeConstant) {
      switch (typeConstant) {
        case PreferencesStore.VALUE_TYPE_BOOL:    return PreferencesStore.VALUE_TYPE_BOOL_STRING;
        case PreferencesStore.VALUE_TYPE_INT:     return PreferencesStore.VALUE_TYPE_INT_STRING;
        case PreferencesStore.VALUE_TYPE_LONG:    return PreferencesStore.VALUE_TYPE_LONG_STRING;
        case PreferencesStore.VALUE_TYPE_STRING:  return PreferencesStore.VALUE_TYPE_STRING_STRING;
        default:
          throw new IllegalStateException("getTypeString: Unsupported type = " + typeConstant);
      }
    }

    /**
     * For example, ("settings", VALUE_TYPE_INT, "count") gives
     * AUTHORITY_URI/settings/integer/count. The parts are concatenated as given, without encoding.
     */
    public static Uri buildUri(String preferencesName, int valueType, String key) {
      return Uri.parse(PreferencesStore.AUTHORITY_URI + "/" + preferencesName + "/" + getTypeString(valueType) + "/" + key);
    }

    @Override
    public boolean onCreate() {
      // Providers start with the process, so this also hands the application context to
      // RemoteApplication, which is not the declared application.
      if (getContext() != null) RemoteApplication.attach(getContext());
      return (getContext() != null);
    }

    /**
     * Neither MIME types nor inserts are offered; writes go through update.
     */
    @Override
    public synchronized String getType(Uri uri) {
      return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      PreferenceKey preferenceKey = PreferenceKey.parse(uri);
      if (preferenceKey == null) {
        return null;
      }

      SharedPreferences sp = getPreferences(preferenceKey.preferencesName);
      if (sp == null) {
        return null;
      }

      // A missing key returns null rather than a cursor, so PreferencesStore's getters fall back
      // to their own defaults.
      if (!sp.contains(preferenceKey.key)) {
        return null;
      }

      MatrixCursor result = null;
      switch (uriMatcher.match(uri)) {
        // Booleans are sent as 1 or 0 so that the cursor can carry them as integers.
        case PreferencesStore.VALUE_TYPE_BOOL:    result = singleValueCursor(sp.getBoolean(preferenceKey.key, false) ? 1 : 0);   break;
        case PreferencesStore.VALUE_TYPE_INT:     result = singleValueCursor(sp.getInt(preferenceKey.key, -1));                  break;
        case PreferencesStore.VALUE_TYPE_LONG:    result = singleValueCursor(sp.getLong(preferenceKey.key, -1));                 break;
        case PreferencesStore.VALUE_TYPE_STRING:  result = singleValueCursor(sp.getString(preferenceKey.key, ""));               break;
        default:
          //  Unknown URI notification
          result = null;
      }

      return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      PreferenceKey preferenceKey = PreferenceKey.parse(uri);
      if (preferenceKey == null) {
        return 0;
      }

      SharedPreferences sp = getPreferences(preferenceKey.preferencesName);
      if (sp == null) {
        return 0;
      }

      SharedPreferences.Editor spe;
      String key;
      // The key that is written comes from the "key" entry of values, not from the URI path, which
      // only selects the file and the type. For the boolean, integer and long cases, a missing
      // "value" entry unboxes null and throws.
      switch (uriMatcher.match(uri)) {
        case PreferencesStore.VALUE_TYPE_BOOL:
          key = values.getAsString("key");
          spe = sp.edit().putBoolean(key, values.getAsBoolean("value"));
          break;
        case PreferencesStore.VALUE_TYPE_INT:
          key = values.getAsString("key");
          spe = sp.edit().putInt(key,     values.getAsInteger("value"));
          break;
        case PreferencesStore.VALUE_TYPE_LONG:
          key = values.getAsString("key");
          spe = sp.edit().putLong(key,    values.getAsLong("value"));
          break;
        case PreferencesStore.VALUE_TYPE_STRING:
          key = values.getAsString("key");
          spe = sp.edit().putString(key,  values.getAsString("value"));
          break;
        default:
          //  Unknown URI notification
          return 0;
      }

      //  spe must not be null
      spe.apply();

      // Returns 0 even after a write, so callers cannot tell from the count whether anything was
      // stored.
      return 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
      // All four types share one branch because removal does not depend on the value type; an
      // unmatched URI throws instead of returning 0.
      switch (uriMatcher.match(uri)) {
        case PreferencesStore.VALUE_TYPE_BOOL:    // through
        case PreferencesStore.VALUE_TYPE_INT:     // through
        case PreferencesStore.VALUE_TYPE_LONG:    // through
        case PreferencesStore.VALUE_TYPE_STRING:  {
          PreferenceKey preferenceKey = PreferenceKey.parse(uri);
          if (preferenceKey != null) {
            SharedPreferences sp = getPreferences(preferenceKey.preferencesName);
            if (sp != null) {
              sp.edit().remove(preferenceKey.key).apply();
            }
          }
        } break;

        default:
          throw new IllegalStateException("Unsupported URI = " + uri);
      }

      return 0;
    }

    static {
      // Each pattern is <any>/<type>/<any>, so a URI matches only with exactly three path
      // segments, and its code is the VALUE_TYPE constant itself.
      uriMatcher  = new UriMatcher(UriMatcher.NO_MATCH);
      uriMatcher.addURI(PreferencesStore.AUTHORITY, "*/" + PreferencesStore.VALUE_TYPE_BOOL_STRING + "/*",   PreferencesStore.VALUE_TYPE_BOOL);
      uriMatcher.addURI(PreferencesStore.AUTHORITY, "*/" + PreferencesStore.VALUE_TYPE_INT_STRING + "/*",    PreferencesStore.VALUE_TYPE_INT);
      uriMatcher.addURI(PreferencesStore.AUTHORITY, "*/" + PreferencesStore.VALUE_TYPE_LONG_STRING + "/*",   PreferencesStore.VALUE_TYPE_LONG);
      uriMatcher.addURI(PreferencesStore.AUTHORITY, "*/" + PreferencesStore.VALUE_TYPE_STRING_STRING + "/*", PreferencesStore.VALUE_TYPE_STRING);
      columnNames = new String[] { "value" };
    }
}
