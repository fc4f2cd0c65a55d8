/*
 * Keeps per-camera records in a SQLite table keyed by camera name, plus a table of last-update
 * timestamps, both reached through a database handle obtained in open. open must succeed before
 * any other call, because every method reads the database field, which is null until then. Each
 * setter first calls hasCameraEntry, then either updates one column of the existing row or inserts
 * a new row with lss_auth set to 1, each inside its own transaction. Each getter queries by camera
 * name, keeps the values of the last row the cursor yields, and falls back to 0, false or null
 * when no row is found or an SQLException occurs. The helper creates each table in its own
 * database file, so an instance opened on one file only reaches the table created there.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * カメラデータ設定Storageクラス
 * （Android OS動作バックグラウンドから各DBにアクセスするクラス）
 */
public final class CameraAuthStore {

    // カメラ設定操作対象DB情報を受け取るクラス
    private CameraDatabaseHelper dbHelper = null;
    // カメラ設定を保存するDBデータベース（SQLite）
    private SQLiteDatabase database = null;

    // コンストラクタ
    protected  CameraAuthStore(){
    }

    /**
     * ModelNumberの新規登録及び更新を行う
     * @param cameraName(key)
     * @param number ModelNumber
     */
    public final void setProductModelNumber(String cameraName, String number) {

        // 既に登録済のKeyだったら更新する
        if (hasCameraEntry(cameraName)) {

            // Update
            ContentValues values = new ContentValues();
            // Only model_number is written, so the row's other columns keep their stored values.
            values.put("model_number", number);

            // where句
            String[] args = {cameraName};

            // endTransaction in finally commits only when setTransactionSuccessful was reached; if
            // update throws, the exception is caught and the transaction is rolled back, and the
            // caller gets no result either way.
            try {
                database.beginTransaction();
                // camera_name is the primary key, so this matches at most one row, and the bound
                // argument keeps the name out of the SQL text.
                database.update("nkl_lss_authentication_table", values, "camera_name= ?", args);

                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                database.endTransaction();
            }

        }
        // Insert
        else {
            ContentValues values = new ContentValues();
            values.put("camera_name", cameraName);
            // lss_auth is declared NOT NULL, so every insert path must supply it;
            // clm_register_result, serial_number and last_connect stay NULL in the new row.
            values.put("lss_auth", 1);
            values.put("model_number", number);

            try {
                database.beginTransaction();
                database.insert("nkl_lss_authentication_table", null, values);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * CLMregistrationResultの新規登録及び更新を行う
     * @param cameraName(key)
     * @param clmRegistrationResult CLMregistrationResult
     */
    public final void setClmRegistrationResult(String cameraName, boolean clmRegistrationResult) {
        // 既に登録済のKeyだったら更新する
        if (hasCameraEntry(cameraName)) {
            // Update
            ContentValues values = new ContentValues();
            // The column is INTEGER, so the flag is stored as 1 for true and 0 for false;
            // isClmRegistered and getUnregisteredCameraNames read it back by comparing it with 0.
            int numericValue = 0;
            if(clmRegistrationResult != false) { numericValue = 1; }
            values.put("clm_register_result", numericValue);

            // where句
            String[] args = {cameraName};

            try {
                database.beginTransaction();
                database.update("nkl_lss_authentication_table", values, "camera_name= ?", args);

                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                database.endTransaction();
            }
        }
        // Insert
        else {
            ContentValues values = new ContentValues();
            values.put("camera_name", cameraName);
            // A camera first seen here gets a row whose model_number, serial_number and
            // last_connect stay NULL until their setters run.
            values.put("lss_auth", 1);
            int numericValue = 0;
            if(clmRegistrationResult != false) { numericValue = 1; }
            values.put("clm_register_result", numericValue);

            try {
                database.beginTransaction();
                database.insert("nkl_lss_authentication_table", null, values);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                database.endTransaction();
            }
        }

    }

    /**
     * SerialNumberの新規登録及び更新を行う
     * @param cameraName(key)
     * @param serialNumber シリアルNo.
     */
    public final void setProductSerialNumber(String cameraName, String serialNumber) {
        // 既に登録済のKeyだったら更新する
        if (hasCameraEntry(cameraName)) {

            // Update
            ContentValues values = new ContentValues();
            // Same update-or-insert pattern as setProductModelNumber, touching only serial_number.
            values.put("serial_number", serialNumber);

            // where句
            String[] args = {cameraName};

            try {
                database.beginTransaction();
                database.update("nkl_lss_authentication_table", values, "camera_name= ?", args);

                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                database.endTransaction();
            }
        }
        // Insert
        else {
            ContentValues values = new ContentValues();
            values.put("camera_name", cameraName);
            values.put("lss_auth", 1);
            values.put("serial_number", serialNumber);

            try {
                database.beginTransaction();
                database.insert("nkl_lss_authentication_table", null, values);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Cameraに対するLastConnectedDateの新規登録及び更新を行う
     * @param cameraName(key)
     * @param date  Lastconnected
     */
    protected final void setLastConnectedDate(String cameraName, long date) {
        // 既に登録済のKeyだったら更新する
        if (hasCameraEntry(cameraName)) {

            // Update
            ContentValues values = new ContentValues();
            // last_connect is a TEXT column, so the epoch-millisecond value is stored as its
            // decimal string; for example, 1700000000000 becomes "1700000000000", which
            // getLastConnectedDate parses back with Long.valueOf.
            values.put("last_connect", String.valueOf(date));

            // where句
            String[] args = {cameraName};

            try {
                database.beginTransaction();
                database.update("nkl_lss_authentication_table", values, "camera_name= ?", args);

                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                database.endTransaction();
            }
        }
        // Insert
        else {
            ContentValues values = new ContentValues();
            values.put("camera_name", cameraName);
            values.put("lss_auth", 1);
            // Here the long is put directly, and the column's TEXT affinity converts it to the
            // same decimal text on storage, so both branches read back the same way.
            values.put("last_connect", date);

            try {
                database.beginTransaction();
                database.insert("nkl_lss_authentication_table", null, values);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * LastConnectedDateの取得処理
     * @param cameraName(key)
     * @return LastconnectedDate
     */
    protected final long getLastConnectedDate(String cameraName) {
        // 0 is the result for an unknown camera, a NULL last_connect, or an SQLException.
        long lastConnectedDate = 0;
        Cursor cursor = null;
        try {
            // Query
            String[] args = {cameraName};
            cursor = database.query("nkl_lss_authentication_table", null, "camera_name= ?", args, null, null, null, null);

            String localCameraName = null;
            String localLastConnectDate = null;

            if (cursor != null) {
                // Because camera_name is the primary key, the loop runs at most once, and the
                // local variables stay null when no row matches.
                while (cursor.moveToNext()) {
                    localCameraName = cursor.getString(cursor.getColumnIndexOrThrow("camera_name"));
                    localLastConnectDate = cursor.getString(cursor.getColumnIndexOrThrow("last_connect"));

                }
                if (localCameraName != null && localLastConnectDate != null) {
                    // Only SQLException is caught below, so a last_connect that is not a decimal
                    // integer makes Long.valueOf throw NumberFormatException out to the caller.
                    lastConnectedDate = Long.valueOf(localLastConnectDate);
                }
            }

        } catch (SQLException e) {
            Log.getStackTraceString(e);
            lastConnectedDate = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lastConnectedDate;
    }

    /**
     * CameraのCLM登録結果の取得処理
     * @param cameraName(key)
     * @return CLM登録結果
     */
    public final boolean isClmRegistered(String cameraName) {
        // false covers an unknown camera, a stored 0 and a query error.
        boolean isClmRegistered = false;
        Cursor cursor = null;
        try {
            // Query
            String[] args = {cameraName};
            cursor = database.query("nkl_lss_authentication_table", null, "camera_name= ?", args, null, null, null, null);

            String localCameraName = null;
            int localClmRegistered = 0;

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    localCameraName = cursor.getString(cursor.getColumnIndexOrThrow("camera_name"));
                    // A NULL clm_register_result, as left by inserts from the other setters, reads
                    // as 0 through Android's SQLite cursor and so counts as not registered.
                    localClmRegistered = cursor.getInt(cursor.getColumnIndexOrThrow("clm_register_result"));
                }
                // localCameraName is non-null only when a row matched, because camera_name is NOT
                // NULL.
                if (localCameraName != null) {
                    if(localClmRegistered != 0) isClmRegistered = true;
                }
            }

        } catch (SQLException e) {
            Log.getStackTraceString(e);
            isClmRegistered = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isClmRegistered;
    }

    /**
     * Cameraの個体情報（ModelNumber）の取得を行う
     * @param cameraName(key)
     * @return ModelNumber
     */
    public final String getModelNumber(String cameraName) {
        // Returns null for an unknown camera, for a row whose model_number was never set, or on an
        // SQLException.
        String modelNumber = null;
        Cursor cursor = null;
        try {
            // Query
            String[] args = {cameraName};
            cursor = database.query("nkl_lss_authentication_table", null, "camera_name= ?", args, null, null, null, null);

            String localCameraName = null;

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    localCameraName = cursor.getString(cursor.getColumnIndexOrThrow("camera_name"));
                    // getString returns null for a NULL column, so a row created by another setter
                    // yields null here, just as an unknown camera does.
                    modelNumber = cursor.getString(cursor.getColumnIndexOrThrow("model_number"));
                }
                if (localCameraName == null) {
                    modelNumber = null;
                }
            }

        } catch (SQLException e) {
            Log.getStackTraceString(e);
            modelNumber = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return modelNumber;
    }

    /**
     * CameraのSerialNoの取得処理
     * @param cameraName(key)
     * @return シリアルNo.
     */
    public final String getSerialNumber(String cameraName) {
        // Mirrors getModelNumber for the serial_number column and gives the same null results.
        String serialNumber = null;
        Cursor cursor = null;
        try {
            // Query
            String[] args = {cameraName};
            cursor = database.query("nkl_lss_authentication_table", null, "camera_name= ?", args, null, null, null, null);

            String localCameraName = null;

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    localCameraName = cursor.getString(cursor.getColumnIndexOrThrow("camera_name"));
                    serialNumber = cursor.getString(cursor.getColumnIndexOrThrow("serial_number"));
                }
                if (localCameraName == null) {
                    serialNumber = null;
                }
            }

        } catch (SQLException e) {
            Log.getStackTraceString(e);
            serialNumber = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return serialNumber;
    }

    /**
     * 最終更新日時の登録を行う
     * @param date 最終更新日時
     * @return true:成功 false:失敗
     */
    protected final boolean setLastUpdateDate(Date date) {
        // A null date throws NullPointerException here, before any database work begins.
        new StringBuilder().append("reqSetLastUpdateDate() date:").append(date.getTime());

        // insert
        ContentValues values = new ContentValues();
        // The timestamp is stored as epoch milliseconds in decimal text, which getLastUpdateDate
        // parses back into a Date.
        values.put("last_update_date", String.valueOf(date.getTime()));

        try {
            database.beginTransaction();
            // Each call adds a row rather than replacing one. last_update_date is the primary key,
            // and insert() reports a duplicate by returning -1 rather than throwing, so false is
            // returned in that case.
            if (database.insert("nkl_last_update_date_table", null, values) == -1) {
                // Returning before setTransactionSuccessful makes endTransaction in finally roll
                // back, so nothing is written on this path.
                return false;
            }

            // This line is only reached when insert returned a row id, so endTransaction commits
            // the new row.
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.getStackTraceString(e);
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 最終更新日時の取得を行う
     * @return 最終更新日時
     */
    protected final Date getLastUpdateDate() {
        // Stays null when the table is empty or the query fails.
        Date lastUpdateDate =  null;
        Cursor cursor = null;
        try {
            // Query
            cursor = database.query("nkl_last_update_date_table", null, null, null, null, null, null, null);

            String localLastUpdateDate = null;

            if (cursor != null) {
                // Every row is visited and only the last one the cursor returns is kept; the query
                // sets no ordering, so that row is not chosen by timestamp value.
                while (cursor.moveToNext()) {
                    localLastUpdateDate = cursor.getString(cursor.getColumnIndexOrThrow("last_update_date"));
                }
                if (localLastUpdateDate != null) {
                    lastUpdateDate = new Date(Long.valueOf(localLastUpdateDate));
                }
            }

        } catch (SQLException e) {
            Log.getStackTraceString(e);
            lastUpdateDate = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lastUpdateDate;
    }

    /**
     * CLM登録が済んでいないカメラの名前一覧の取得を行う
     * @return CLM登録が済んでいないカメラの名前一覧（取得失敗時はnull）
     */
    public final List<String> getUnregisteredCameraNames() {
        // null and an empty list mean different things: null means the query failed, while an
        // empty list means the table is empty or every row has a non-zero clm_register_result.
        List<String> names = null;
        Cursor cursor = null;
        try {
            // Query
            cursor = database.query("nkl_lss_authentication_table", null, null, null, null, null, null, null);

            if(cursor == null){
                return null;
            }

            names = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Rows whose clm_register_result is 0 or NULL (NULL reads as 0 here) are listed,
                // so a camera added by any other setter appears until setClmRegistrationResult
                // stores true for it.
                if(cursor.getInt(cursor.getColumnIndexOrThrow("clm_register_result")) == 0) {
                    names.add(cursor.getString(cursor.getColumnIndexOrThrow("camera_name")));
                }
            }
        } catch (SQLException e) {
            Log.getStackTraceString(e);
            names = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return names;
    }

    /**
     * DBオープン
     */
    protected final void open(Context context, String dbName) {
        // With a null context, an unknown dbName or a failed getWritableDatabase, database keeps
        // its previous value, which is null on a fresh instance, and nothing reports the failure.
        if (context != null) {
            dbHelper = CameraDatabaseHelper.getInstance(context, dbName);
            if (dbHelper != null) {
                try {
                    // getWritableDatabase creates the file and runs the helper's onCreate on first
                    // use, so the table exists before any query here.
                    database = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    Log.getStackTraceString(e);
                }
            }
        }
    }

    /**
     * Key（CameraName）毎に、即してあるカメラレコードがあるかを返す
     * @param cameraName
     * @return Key（CameraName）が、存在するか
     */
    protected final boolean hasCameraEntry(String cameraName) {
        // Every setter and insertCameraIfAbsent use this result to choose between update and
        // insert.
        boolean hasKey = false;
        Cursor cursor = null;
        try {
            // Query
            String[] args = {cameraName};
            cursor = database.query("nkl_lss_authentication_table", null, "camera_name= ?", args, null, null, null, null);

            String localCameraName = null;

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    localCameraName = cursor.getString(cursor.getColumnIndexOrThrow("camera_name"));

                }
                // camera_name is NOT NULL, so a non-null value read here means a matching row
                // exists.
                if (localCameraName != null) {
                    hasKey = true;
                } else {
                    hasKey = false;
                }
            }

        } catch (SQLException e) {
            Log.getStackTraceString(e);
            // A query error is reported as no entry, so a setter that follows would attempt an
            // insert.
            hasKey = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasKey;
    }

    /**
     * 未登録のカメラのデータ登録（レコード作成）を行う
     */
    protected final void insertCameraIfAbsent(String cameraName) {
        // 既に登録済のKeyの場合は登録しない
        if (hasCameraEntry(cameraName)) {
            // An existing row is left untouched, so its stored columns are not reset.
            return;
        } else {
            ContentValues values = new ContentValues();
            values.put("camera_name", cameraName);
            // Only the key and the NOT NULL lss_auth are set, so every other column starts NULL,
            // which getUnregisteredCameraNames treats as not registered.
            values.put("lss_auth", 1);

            try {
                database.beginTransaction();
                database.insert("nkl_lss_authentication_table", null, values);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                database.endTransaction();
            }
        }
    }

}
