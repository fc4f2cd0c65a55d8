/*
 * Callback contract through which NisResponseHandler passes the outcome of each account, terms,
 * presence, master-data, firmware and upload request to the app. Every method starts with a
 * success flag. On failure, NisResponseHandler sends placeholders such as empty strings, 0, false
 * or null in place of server data. onAuthError carries the upload result, with NKL_ERROR_NONE on
 * success.
 */
package com.belvelia.snapbridge.cmruact.communication.nis;

import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.FirmwareInfo;

public interface CommunicationListener {
    void onNisSignIn(boolean success, int statusCode, int i);
    void onProductsNew(boolean success, int statusCode, int i);
    void onSignUp(boolean success, int statusCode, int i);
    void onTermsAgree(boolean success, int statusCode, int i);
    void onTermsResult(boolean success, int statusCode, String s1, String s2, String s3, String s4, String s5);
    void onLogIn(boolean success, int statusCode, boolean resultSucceeded, String clmMData, String clmAData, int clmIdStatus, DeviceIdentity[] deviceIdentityArr);
    void onCheckPassword(boolean success, int statusCode);
    void onPresence(boolean success, int statusCode, boolean retry, boolean clmPresence);
    void onFirmwareInfo(boolean success, FirmwareInfo[] firmwareInfoArr);
    void onClmPresence(boolean success, int statusCode, boolean retry, boolean clmPresence);
    void onMaster(boolean success, int statusCode, String[] telephoneNumbers, String[] masterLabels, String[] clmMasterIds);
    void onAuthError(boolean success, NisResponseHandler.ErrorCode errorCode);
}
