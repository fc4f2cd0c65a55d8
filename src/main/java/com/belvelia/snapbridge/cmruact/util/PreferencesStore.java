/*
 * Gives client-side access to one named preferences file kept by NkLPreferencesContentProvider;
 * every read and write goes through the ContentResolver. Getters build a typed URI with buildUri,
 * query it and read the single "value" column, returning a default when no row comes back. edit()
 * returns an Editor that buffers values in a map until apply(), which sends one update or delete
 * per entry. The type constants and strings at the bottom are shared with the provider's URI
 * matcher, so both sides depend on the same values.
 */
package com.belvelia.snapbridge.cmruact.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.Map;

public final class PreferencesStore {
    private final Context context;
    private final String name;

    /**
     * Fails fast on a null context or an empty name, since every URI built later embeds the name
     * and goes through this context's resolver.
     */
    public PreferencesStore(Context context, String name) {
      if (context == null) {
        throw new IllegalArgumentException("context is null");
      }
      if (TextUtils.isEmpty(name)) {
        throw new IllegalArgumentException("name is empty");
      }

      this.context  = context;
      this.name     = name;
    }

    /**
     * Collects changes for this store. Puts lock the Editor, while apply holds the outer store's
     * lock so that its updates do not interleave with reads made through the same store.
     */
    public final class Editor {
      /**
       * A later put of the same key replaces the earlier value, so only the last value is sent.
       */
      private final Map<String, Object> values = new ArrayMap<String, Object>();

      public final synchronized Editor putInt(String key, int value) {
        values.put(key, value);
        return this;
      }

      public final synchronized Editor putLong(String key, long value) {
        values.put(key, value);
        return this;
      }

      public final synchronized Editor putString(String key, String value) {
        values.put(key, value);
        return this;
      }

      public final synchronized Editor putBoolean(String key, boolean value) {
        values.put(key, value);
        return this;
      }

      /**
       * Dispatches on each value's runtime type to the matching typed URI, because the provider
       * chooses how to store the value from the URI's type segment.
       */
      public final void apply() {
        synchronized (PreferencesStore.this) {
          for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object unknownValue = entry.getValue();
            if (unknownValue instanceof String) {
              Uri uri = NkLPreferencesContentProvider.buildUri(name, VALUE_TYPE_STRING, key);
              ContentValues cv = new ContentValues();
              cv.put("key", key);
              cv.put("value", (String) unknownValue);
              context.getContentResolver().update(uri, cv, null, null);
            } else if (unknownValue instanceof Integer) {
              Uri uri = NkLPreferencesContentProvider.buildUri(name, VALUE_TYPE_INT, key);
              ContentValues cv = new ContentValues();
              cv.put("key", key);
              cv.put("value", (Integer) unknownValue);
              context.getContentResolver().update(uri, cv, null, null);
            } else if (unknownValue instanceof Long) {
              Uri uri = NkLPreferencesContentProvider.buildUri(name, VALUE_TYPE_LONG, key);
              ContentValues cv = new ContentValues();
              cv.put("key", key);
              cv.put("value", (Long) unknownValue);
              context.getContentResolver().update(uri, cv, null, null);
            } else if (unknownValue instanceof Float) {
              // Floats have no provider type and throw. A throw here, like the one for unknown
              // types, leaves earlier entries already sent and the map not cleared.
              throw new UnsupportedOperationException("Unsupported operation");
            } else if (unknownValue instanceof Boolean) {
              Uri uri = NkLPreferencesContentProvider.buildUri(name, VALUE_TYPE_BOOL, key);
              ContentValues cv = new ContentValues();
              cv.put("key", key);
              cv.put("value", (Boolean) unknownValue);
              context.getContentResolver().update(uri, cv, null, null);
            } else if (unknownValue == this) {
              Uri uri = NkLPreferencesContentProvider.buildUri(name, VALUE_TYPE_STRING, key);
              context.getContentResolver().delete(uri, null, null);
            } else {
              throw new IllegalStateException("Unsupported type");
            }
          }
        }

        // Clearing after sending lets the same Editor be reused for a new batch.
        values.clear();
      }
    }

    private static void closeQuietly(Cursor cursor) {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

    /**
     * Returns defaultValue when the provider gives no cursor or no row, for instance when the key
     * is absent.
     */
    public final synchronized int getInt(String key, int defaultValue) {

      Uri uri = NkLPreferencesContentProvider.buildUri(name, VALUE_TYPE_INT, key);
      Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

      int value = defaultValue;
      if (cursor != null && cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndex("value");
        value = cursor.getInt(columnIndex);
      }

      closeQuietly(cursor);

      return value;
    }

    /**
     * Returns 0 when the key is absent; this getter takes no default.
     */
    public final synchronized long getLong(String key) {
      Uri uri = NkLPreferencesContentProvider.buildUri(name, VALUE_TYPE_LONG, key);
      Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

      long value = 0;
      if (cursor != null && cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndex("value");
        value = cursor.getLong(columnIndex);
      }

      closeQuietly(cursor);

      return value;
    }

    /**
     * Each call makes a new, empty Editor bound to this store.
     */
    public final Editor edit() {
      return new Editor();
    }

    public final synchronized String getString(String key, String defaultValue) {
      Uri uri = NkLPreferencesContentProvider.buildUri(name, VALUE_TYPE_STRING, key);
      Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

      String value = defaultValue;
      if (cursor != null && cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndex("value");
        value = cursor.getString(columnIndex);
      }

      closeQuietly(cursor);

      return value;
    }

    /**
     * The provider sends booleans as 1 or 0, so only 1 reads as true and an absent key reads as
     * false.
     */
    public final synchronized boolean getBoolean(String key) {
      Uri uri = NkLPreferencesContentProvider.buildUri(name, VALUE_TYPE_BOOL, key);

      Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

      int value = 0;
      if (cursor != null && cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndex("value");
        value = cursor.getInt(columnIndex);
      }

      closeQuietly(cursor);

      return value == 1;
    }

    static final String AUTHORITY                       = "com.belvelia.snapbridge.cmruact.preferencescontentprovider";
    static final String AUTHORITY_URI                   = "content://com.belvelia.snapbridge.cmruact.preferencescontentprovider";
    /**
     * The type codes double as the provider's UriMatcher codes, and the strings below are the
     * matching path segments, so changing either changes which URIs parse.
     */
    static final int    VALUE_TYPE_BOOL                 = 0x01;
    static final int    VALUE_TYPE_INT                  = 0x02;
    static final int    VALUE_TYPE_LONG                 = 0x03;
    static final int    VALUE_TYPE_STRING               = 0x04;
    static final String VALUE_TYPE_BOOL_STRING          = "boolean";
    static final String VALUE_TYPE_INT_STRING           = "integer";
    static final String VALUE_TYPE_LONG_STRING          = "long";
    static final String VALUE_TYPE_STRING_STRING        = "string";
}
