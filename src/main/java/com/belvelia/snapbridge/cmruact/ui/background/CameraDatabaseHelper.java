/*
 * Creates and caches one SQLiteOpenHelper per accepted database file name and builds that file's
 * single table when the file is first created. getInstance hands out the cached helper for
 * "nkl_lss_authentication.db" or "nkl_last_update_date.db", and null for any other name; onCreate
 * then picks the table by the stored dbName.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * SQLite DB の作成・更新を行う
 */
public final class CameraDatabaseHelper extends SQLiteOpenHelper {
    private static CameraDatabaseHelper instance;
    /**
     * Maps each accepted file name to its helper, so repeated getInstance calls share one object
     * per file.
     */
    private static HashMap<String, CameraDatabaseHelper> instances = new HashMap<>();

    private String dbName = null;

    /**
     * コンストラクタ
     * @param context:Context
     * @param dbName:String
     */
    private CameraDatabaseHelper(Context context, String dbName) {
        //  指定したDBを操作対象とする
        super(context, dbName, null, 1);
        // onCreate and onUpgrade switch on this name to decide which table belongs to the file.
        this.dbName = dbName;
    }

    /**
     * DBへのアクセスを獲得
     * @return DB名に対応するヘルパー（未対応のDB名の場合はnull）
     */
    protected static synchronized CameraDatabaseHelper getInstance(Context context, String dbName) {
        // Example: the first call with "nkl_last_update_date.db" builds and stores a helper, and a
        // second call returns that same object; unknown names are never stored and return null
        // each time.
        if (!instances.containsKey(dbName)) {
            // instance is a shared static used to hold the return value, and synchronized keeps
            // concurrent calls from interleaving on it and on the map.
            instance = null;
            switch(dbName) {
                case "nkl_lss_authentication.db":
                case "nkl_last_update_date.db":
                    instance = new CameraDatabaseHelper(context, dbName);
                    instances.put(dbName, instance);
                    break;
                default:
                    return null;
            }
        } else {
            instance = instances.get(dbName);
        }

        return instance;
    }

    /**
     * テーブル作成
     * @param db
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            switch(dbName){
            case "nkl_lss_authentication.db":
                // IF NOT EXISTS makes a repeat run harmless, and camera_name as primary key limits
                // the table to one row per camera.
                db.execSQL(
                "CREATE TABLE IF NOT EXISTS nkl_lss_authentication_table(camera_name TEXT NOT NULL PRIMARY KEY, lss_auth INTEGER NOT NULL, clm_register_result INTEGER, model_number TEXT, serial_number TEXT, last_connect TEXT);");
                break;

            case "nkl_last_update_date.db":
                db.execSQL(
                "CREATE TABLE IF NOT EXISTS nkl_last_update_date_table(last_update_date TEXT NOT NULL PRIMARY KEY);");
                break;

            default:
                break;
            }
        } catch (SQLException e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * DBバージョン更新
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // With the version fixed at 1 in the constructor, SQLiteOpenHelper does not call this
            // until that number is raised, and every branch leaves the schema unchanged.
            switch(dbName){
            case "nkl_lss_authentication.db":
                break;

            case "nkl_last_update_date.db":
                break;

            default:
                break;
            }
        }catch(SQLException e){
            Log.getStackTraceString(e);
        }
    }

}
