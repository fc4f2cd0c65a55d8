/*
 * SQLite helper for the live_view_db database at schema version 2, holding one save_photo table
 * with an autoincrement id, a file name and blob data.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LiveViewDatabaseHelper extends SQLiteOpenHelper
{
  public LiveViewDatabaseHelper(Context context)
  {
    super(context, "live_view_db", null, 2);
  }

  @Override
  public final void onCreate(SQLiteDatabase database)
  {
    database.execSQL("create table save_photo(_id integer primary key autoincrement, file_name text, bdata blob)");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    // Runs the same create statement as onCreate, whatever the old and new versions are.
    database.execSQL("create table save_photo(_id integer primary key autoincrement, file_name text, bdata blob)");
  }
}
