/*
 * Reads and writes a few flags and numbers in the app-private "config" shared preferences, using
 * one editor for every setter.
 */
package com.belvelia.snapbridge.cmruact.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private String prefsName = "config";


    public PreferenceStore(Context c) {
        prefs = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Every setter commits right away, which writes synchronously on the calling thread.
        editor = prefs.edit();
    }

    public final boolean isFirstTimeStart() {
        // Reads true until some code stores false under this key; no setter here does.
        return prefs.getBoolean("act_key_is_first_time_start", true);
    }

    public final int getCreditSelectNum() {

        // Both credit numbers default to 0 when never stored, and the temp value has no setter in
        // this class.
        return prefs.getInt("credit_select_num", 0);
    }

    public final int getCreditTempSelectNum() {

        return prefs.getInt("credit_temp_select_num", 0);
    }

    public final void setCreditSelectNum(int num) {
        editor.putInt("credit_select_num", num);
        editor.commit();
    }

    public final void setSyncPositionToCamera(boolean isSync) {
        editor.putBoolean("act_key_sync_position_to_camera", isSync);
        editor.commit();
    }

    public final void setSyncTimeToCamera(boolean isSync) {
        editor.putBoolean("act_key_sync_time_to_camera", isSync);
        editor.commit();
    }

    public final void setAutoUploadPicture(boolean isAutoUpload) {
        editor.putBoolean("act_key_auto_upload_picture", isAutoUpload);
        editor.commit();
    }
}
