/*
 * Saves and restores only the account id, encrypted with CipherHelper, through a caller-supplied
 * PreferenceStore under one fixed key; userName, password and token are never read or written by
 * these methods.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import java.io.Serializable;

public final class AccountSettings implements Serializable {

    public String accountId = null;
    public String userName = null;
    public String password = null;
    public String token = null;

    public final void saveTo(PreferenceStore preferenceStore) {
        CipherHelper cipherHelper = new CipherHelper();
        // A null id writes nothing, so any value already in the store stays.
        if (this.accountId != null) {
            String encrypt = cipherHelper.encrypt(this.accountId);
            preferenceStore.putString("act_key_user_account_id", encrypt);
        }
    }

    public final void loadFrom(PreferenceStore preferenceStore) {
        CipherHelper cipherHelper = new CipherHelper();
        String string = preferenceStore.getString("act_key_user_account_id");
        // A missing or empty entry keeps the current field value, and a failed decrypt sets it to
        // null.
        if (string != null && !string.equals("")) {
            this.accountId = cipherHelper.decrypt(string);
        }
    }

    public interface PreferenceStore {
        String getString(String key);

        void putString(String key, String value);
    }
}
