/*
 * Runs camera connection, disconnection, Wi-Fi network changes and NFC-started connections through
 * the bound backgroundService, as a base activity whose subclasses react through overridable
 * hooks. Each request is a synchronous remote call whose int result is compared with 20001 (or 0),
 * and progress then arrives asynchronously in onServiceNotify, which switches on the command code
 * and on connectState. connectState is set to 1 by startConnectCamera and markConnectingState, to
 * 2 by startDisconnectCamera and to 3 by startChangingWiFi, while 4 routes results to
 * onReconnectComplete. Most notification branches act only while bkReceiveEnabled is set,
 * connectListOpen tracks whether a camera search is running, and the static sNfcInProgress guard
 * lets only one NFC lookup run at a time across all instances. onStart registers a Bluetooth state
 * receiver and starts searching, and onStop undoes both and aborts any connection in progress.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.ui.background.LabelPair;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses override onCameraListUpdated, onConnectPrepared, onConnectCameraCompletion,
 * completeRequest and onReconnectComplete to react, since those hooks here only reset state or do
 * nothing.
 */
public class NkLConnectCameraActivity extends NkLBackgroundServiceNotifyActivity
{
    // Name of the camera to connect to
    protected String cameraName;
    // Are we retrieving the camera list?
    public Boolean connectListOpen = Boolean.FALSE;
    // Is searching for cameras allowed?
    protected Boolean searchEnabled = Boolean.TRUE;
    // Is BackGroundService Notify receive enabled?
    private Boolean bkReceiveEnabled = Boolean.FALSE;

    /**
     * Camera name chosen in the NFC dialog, held until notification 20028 or the state-1 branch of
     * handleConnectState consumes the pending flag and copies it into cameraName.
     */
    private String pendingCameraName = "";
    /**
     * Set only by the NFC dialog's OK button after a successful disconnect, cleared when the
     * pending connection starts and in onStart, so a stale request is not resumed after the
     * activity returns.
     */
    private Boolean pendingNfcConnect = Boolean.FALSE;
    /**
     * Sub-step of a connection: 1 means startConnectCamera had to disconnect first and must
     * connect afterwards, 2 means the camera list was restarted so the next 20024 success finishes
     * the connection, and 0 otherwise.
     */
    int connectStep = 0;
    /**
     * Selects how onServiceNotify and handleConnectState treat each notification, and 0 makes most
     * connection branches do nothing.
     */
    protected int connectState = 0;
    /**
     * Held so onStart and onStop can unregister the exact receiver they registered.
     */
    private BroadcastReceiver stateReceiver = null;
    // A connection request has been sent in response to an NFC event
    static Boolean sNfcInProgress = Boolean.FALSE;
    // Mutex object for sNfcInProgress
    static final Boolean sLock = Boolean.TRUE;

    /*---------------------------- End Members ----------------------------*/

    /*---------------------------- Start Request Send ----------------------------*/
    /**
     * [WiFi] Connect WiFi request
     */
    private boolean reqConnectWiFi()
    {
        // Success here only means the service reports the network as available, and it is false
        // when the service is unbound or the remote call throws.
        boolean isSuccess;
        if (backgroundService != null)
        {
            try
            {
                isSuccess = backgroundService.isNetworkAvailable();
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
                isSuccess = false;
            }
        }
        else
        {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * [PTP] Close session request
     */
    private boolean reqCloseSession()
    {
        boolean isSuccess;
        if (backgroundService != null)
        {
            try
            {
                // Result comes straight from the service, and is false on an unbound service or
                // RemoteException; the Wi-Fi change path calls this after notification 20019.
                isSuccess = backgroundService.closeSession();
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
                isSuccess = false;
            }
        }
        else
        {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * [PTP] Disconnect PTP request
     */
    private Boolean reqDisconnectPTP()
    {
        // Returns TRUE only when the service reports it is paired, and FALSE when unbound, not
        // paired or when the call throws.
        Boolean isSuccess = Boolean.FALSE;
        if (backgroundService != null)
        {
            try
            {
                if (backgroundService.isPaired())
                {
                    isSuccess = Boolean.TRUE;
                }
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        return isSuccess;
    }

    /**
     * [PTP] PTP Service suspension request
     */
    private boolean reqStopPtpService()
    {
        boolean isSuccess = false;
        if (backgroundService != null)
        {
            try
            {
                // Gate for startChangingWiFi: only a 20001 result from getLimit counts as success.
                isSuccess = backgroundService.getLimit() == 20001;
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        return isSuccess;
    }

    /**
     * [PTP] PTP Service resume request
     */
    private boolean reqResumePtpService()
    {
        boolean isSuccess = false;
        if (backgroundService != null)
        {
            try
            {
                // Called as the last step of the Wi-Fi change on notification 20040, and succeeds
                // only when getConnectionStatus returns 20001.
                isSuccess = backgroundService.getConnectionStatus() == 20001;
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        return isSuccess;
    }

    /**
     * [PTP] Connection retain setting request
     */
    private boolean setConnectRetain(boolean isOff)
    {
        boolean isSuccess = false;
        if (backgroundService != null)
        {
            try
            {
                // isOff goes through as the first option and the second is always false, so
                // success only means the remote call did not throw.
                backgroundService.setOptions(isOff, false);
                isSuccess = true;
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        return isSuccess;
    }

    /**
     * [PTP] Camera re-connection request
     */
    private Boolean reqReConnectCamera()
    {
        Boolean isSuccess = Boolean.FALSE;
        if (backgroundService != null)
        {
            try
            {
                // Used by the 20023/20057 branch in states 1 and 4, and a result other than 20001
                // makes that branch end the connection or reconnection with a failure.
                int serviceResultCode = backgroundService.getTotal();
                isSuccess = serviceResultCode == 20001;
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        return isSuccess;
    }

    /**
     * [PTP] Camera list retrieval restart request
     */
    private Boolean reqReStartCameraConnectList()
    {
        Boolean isSuccess = Boolean.FALSE;
        if (backgroundService != null)
        {
            // Skipped while a search is already open so a second list request is never sent, and
            // marking it open on success lets endCameraSearch close it later.
            if (! connectListOpen)
            {
                try
                {
                    int serviceResultCode = backgroundService.getProgress();
                    isSuccess = serviceResultCode == 20001;
                    if (isSuccess)
                    {
                        connectListOpen = Boolean.TRUE;
                    }
                }
                catch (RemoteException e)
                {
                    Log.getStackTraceString(e);
                }
            }
        }
        return isSuccess;
    }

    /**
     * [Common] Camera disconnection request
     */
    private Boolean reqDisconnectCamera()
    {
        Boolean isSuccess = Boolean.FALSE;
        if (backgroundService != null)
        {
            try
            {
                // Success requires 20001 from getStorageCount, and the disconnect result arrives
                // later as a notification that handleConnectState or the 20024 branch continues.
                int serviceResultCode = backgroundService.getStorageCount();
                isSuccess = serviceResultCode == 20001;
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        return isSuccess;
    }

    /**
     * [BT] Pairing request
     */
    private Boolean reqBTPairing()
    {
        Boolean isSuccess = Boolean.FALSE;
        if (backgroundService != null)
        {
            try
            {
                // Last request in the state-1 branch of handleConnectState when no disconnect
                // preceded the connection, and it succeeds only on 20001.
                int serviceResultCode = backgroundService.getPowerState();
                isSuccess = serviceResultCode == 20001;
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        return isSuccess;
    }

    /**
     * [Common] Camera connection request (displays Progress dialog)
     */
    private Boolean connectCamera(final String name)
    {
        Boolean isSuccess = Boolean.TRUE;
        // The progress dialog appears at once and the method always returns TRUE, so callers never
        // see failure here; the actual formatAddress request runs on the main looper 2000 ms
        // later.
        showTitledProgressDialog(R.string.IDS_COMMON_CONNECTING_CAMERA, false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Boolean isSuccess = formatAddress(name);
                // Only a failed request is handled here, by hiding the dialog and ending the
                // connection; success waits for a later notification.
                if (!isSuccess) {
                    hideProgressSilently();
                    onConnectCamera(isSuccess);
                }
            }
        }, 2000L);
        return isSuccess;
    }
    /*---------------------------- End Request Send ----------------------------*/

    @Override
    public void onServiceNotify(int command, int resultCode, int protocol, Object obj)
    {
        // The superclass sees every notification first, before this class dispatches on the
        // command code.
        super.onServiceNotify(command, resultCode, protocol, obj);
        Boolean isSuccess;
        switch (command)
        {
            case 201:
                isSuccess = resultCode == 0;
                // Acts only when no NFC camera name is registered: it turns retain off, and on
                // result 0 it starts the MAC-address lookup only if it wins the static guard,
                // which 20053, the NFC dialogs or a permission failure later release.
                if (!hasNfcCameraName()) {
                    setRetainConnection(false);
                    if (isSuccess && tryAcquireNfcGuard()) {
                        forwardToService(nfcAddress);
                    }
                }
                break;
            case 20017:
                // Stores the result for the current camera, then finishes the connection with TRUE
                // whatever the result; this completes what onConnectCamera deferred when putValues
                // returned 20001.
                isSuccess = resultCode == 0;
                saveBoolSetting(cameraName, isSuccess);
                onConnectCameraCompletion(Boolean.TRUE);
                break;
            case 20019:
                if (bkReceiveEnabled)
                {
                    isSuccess = resultCode == 0;
                    // Second Wi-Fi change step: after a success it sets retain on and closes the
                    // session, and any failure ends the change through completeRequest(false).
                    if (connectState == 3)
                    {
                        if (!isSuccess)
                        {
                            completeRequest(false);
                            break;
                        }
                        if (!setConnectRetain(true))
                        {
                            completeRequest(false);
                            break;
                        }
                        if (!reqCloseSession())
                        {
                            completeRequest(false);
                        }
                    }
                }
                break;
            case 20028:
                // Continue a connection that was started from NFC
                synchronized (pendingNfcConnect) {
                    if (pendingNfcConnect) {
                        String objCameraName = getNfcCameraName();
                        setCameraName(objCameraName);
                        setDateSetting(objCameraName, new Date());
                        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("devInfoPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.clear();
                        prefsEditor.apply();
                        if (app != null) {
                            app.clearDeviceInfo();
                        }
                        cameraName = pendingCameraName;
                        startConnectCamera();
                        pendingNfcConnect = Boolean.FALSE;
                    }
                }
                break;
            case 20040:
                if (bkReceiveEnabled)
                {
                    isSuccess = resultCode == 0;
                    // Final Wi-Fi change step: it turns retain off, resumes the service and
                    // reports success, and a failure at any point reports false instead.
                    if (connectState == 3)
                    {
                        if (!isSuccess)
                        {
                            completeRequest(false);
                            break;
                        }
                        if (!setConnectRetain(false))
                        {
                            completeRequest(false);
                            break;
                        }
                        if (!reqResumePtpService())
                        {
                            completeRequest(false);
                            break;
                        }
                        completeRequest(true);
                    }
                }
                break;
            case 20023:
            case 20057:
                // In states 1 and 4 a success asks the service to reconnect and a failure ends the
                // matching flow; in any other state the notification goes to the onConnectPrepared
                // hook.
                if (connectState == 1)
                {
                    isSuccess = resultCode == 0;
                    if (isSuccess)
                    {
                        isSuccess = reqReConnectCamera();
                    }
                    if (!isSuccess)
                    {
                        onConnectCamera(Boolean.FALSE);
                    }
                }
                else if (connectState == 4)
                {
                    isSuccess = resultCode == 0;
                    if (isSuccess)
                    {
                        isSuccess = reqReConnectCamera();
                    }
                    if (!isSuccess)
                    {
                        onReconnectComplete(false);
                    }
                }
                else
                {
                    onConnectPrepared();
                }
                break;
            case 145:
                if (bkReceiveEnabled)
                {
                    // Success is a resultCode of 1 for commands 145 and 146, unlike the 0 used by
                    // most other commands.
                    isSuccess = resultCode == 1;
                    if (connectState == 3)
                    {
                        if (!isSuccess)
                        {
                            completeRequest(false);
                            break;
                        }
                        if (!reqDisconnectPTP())
                        {
                            completeRequest(false);
                        }
                    }
                }
                break;
            case 146:
                if (bkReceiveEnabled)
                {
                    isSuccess = resultCode == 1;
                    if (connectState == 3)
                    {
                        if (!isSuccess)
                        {
                            completeRequest(false);
                            break;
                        }
                        try
                        {
                            // Waits one second on the thread delivering this notification before
                            // the Wi-Fi availability check, and this blocks that thread for the
                            // whole delay.
                            Thread.sleep(1000L);
                        }
                        catch (Exception e)
                        {
                            ErrorLog.logStackTrace("ConnectCameraActivity", e);
                        }
                        if (!reqConnectWiFi())
                        {
                            completeRequest(false);
                        }
                    }
                    else if (connectState != 0)
                    {
                        if (isSuccess)
                        {
                            isSuccess = reqDisconnectCamera();
                        }
                        if (!isSuccess)
                        {
                            onConnectCamera(isSuccess);
                        }
                    }
                }
                break;
            case 20021:
                break;
            case 20022:
                handleServiceResult(resultCode, obj);
                break;
            case 20024:
                if (bkReceiveEnabled)
                {
                    isSuccess = resultCode == 0;
                    // A reconnection reports its result directly; otherwise connectStep 2 (set by
                    // 20053) finishes the connection, and any other step first asks the service to
                    // disconnect the camera.
                    if (connectState == 4)
                    {
                        onReconnectComplete(isSuccess);
                        break;
                    }
                    if (isSuccess)
                    {
                        if (connectStep == 2)
                        {
                            onConnectCamera(Boolean.TRUE);
                        }
                        else
                        {
                            isSuccess = reqDisconnectCamera();
                        }
                    }
                    if (!isSuccess)
                    {
                        onConnectCamera(isSuccess);
                    }
                }
                break;
            case 20025:
                if (bkReceiveEnabled)
                {
                    // Every active state is handled in handleConnectState, with resultCode 0
                    // meaning success.
                    handleConnectState(resultCode == 0);
                }
                break;
            case 20053:
                if (bkReceiveEnabled)
                {
                    isSuccess = resultCode == 0;
                    if (isSuccess)
                    {
                        // Marks that the next 20024 success completes the connection, then reopens
                        // the camera list.
                        connectStep = 2;
                        isSuccess = reqReStartCameraConnectList();
                    }
                    if (!isSuccess)
                    {
                        onConnectCamera(isSuccess);
                    }
                }
                // Release the lock so we can try again if necessary.
                releaseNfcGuard();
                break;
            case 20054:
                // Result of the lookup started in forwardToService, where obj carries the camera
                // name.
                onNFCCameraNameCompletion(resultCode == 0, (String) obj);
                break;
            default:
                break;
        }
    }

    /**
     * In states 1 and 4 a success only closes the running search and a failure ends the flow; in
     * any other state the notification is a camera list update.
     */
    private void handleServiceResult(int resultCode, Object obj)
    {
        if (connectState == 1)
        {
            if (resultCode == 0)
            {
                endCameraSearch();
            }
            else
            {
                onConnectCamera(Boolean.FALSE);
            }
        }
        else
        if (connectState == 4)
        {
            if (resultCode == 0)
            {
                endCameraSearch();
            }
            else
            {
                onReconnectComplete(false);
            }
        }
        else
        {
            // Keeps only the String elements, so a list of "A", 5 and "B" becomes "A" and "B", and
            // a non-list obj passes null to the hook.
            List<String> data = null;
            if (obj instanceof List<?>)
            {
                // noinspection unchecked
                List<Object> objList = (List<Object>) obj;

                data = new ArrayList<>();
                for (Object obj1 : objList)
                    if (obj1 instanceof String)
                        data.add((String)obj1);
            }
            onCameraListUpdated(data);
        }
    }

    /**
     * Called when the camera list has been updated
     */
    protected void onCameraListUpdated(List<String> cameraList)
    {
    }

    /**
     * Ask the service to start searching for cameras (if not already searching)
     */
    private Boolean startCameraSearch()
    {
        Boolean isSuccess = Boolean.FALSE;
        if (backgroundService != null)
        {
            // Never asks twice while a search is open, and the flag is set only when
            // getSignalStrength returns 20001.
            if (!connectListOpen)
            {
                try
                {
                    int serviceResultCode = backgroundService.getSignalStrength();
                    if (serviceResultCode == 20001)
                    {
                        connectListOpen = Boolean.TRUE;
                        isSuccess = Boolean.TRUE;
                    }
                }
                catch (RemoteException e)
                {
                    Log.getStackTraceString(e);
                }
            }
        }
        return isSuccess;
    }

    /**
     * If the service allows camera search, then ask it to start searching
     */
    public final void maybeStartCameraSearch()
    {
        // postNfcTagEvent is evaluated first, so it runs even when search is disabled or Bluetooth
        // is off, and the start result is not used.
        if (postNfcTagEvent() && searchEnabled && isBluetoothEnabled())
        {
            startCameraSearch();
        }
    }

    /**
     * Ask the service to stop searching for cameras (if we are currently searching)
     */
    public final void endCameraSearch()
    {
        if (backgroundService != null)
        {
            if (connectListOpen)
            {
                try
                {
                    // The flag is cleared only when the remote call returns, so a RemoteException
                    // leaves the search marked open.
                    int returnValue = backgroundService.getFirmwareVersion();
                    connectListOpen = Boolean.FALSE;
                }
                catch (RemoteException e)
                {
                    Log.getStackTraceString(e);
                }
            }
        }
    }

    /**
     * Start the process of changing Wi-Fi network in response to user action
     */
    public final boolean startChangingWiFi()
    {
        // State 3 and notification handling are set only after the service accepts the first step;
        // the 20019, 20040, 145 and 146 branches then carry the change forward.
        if (!reqStopPtpService())
        {
            return false;
        }
        connectState = 3;
        bkReceiveEnabled = Boolean.TRUE;
        return true;
    }

    /**
     * Unregister the Bluetooth state change receiver
     */
    private void unregisterStateReceiver()
    {
        // Nulling the field lets onStart tell whether a receiver is still registered.
        unregisterReceiver(stateReceiver);
        stateReceiver = null;
    }

    /**
     * Returns the camera name registered from NFC, or null if there is none
     */
    protected final String getNfcCameraName()
    {
        String cameraName = getServiceString(8);
        // An empty name from the service is treated as no name, so hasNfcCameraName and the 201
        // branch see it as absent.
        return cameraName != null && cameraName.length() == 0 ? null : cameraName;
    }

    /**
     * Attempt to set the global NFC flag. Returns true if successful. On success,
     * the caller MUST call releaseNfcGuard after use.
     *
     * @return true if the global flag was not already set when this completes
     */
    private static boolean tryAcquireNfcGuard()
    {
        // The test and the set happen together under sLock, so two concurrent callers cannot both
        // get true.
        synchronized (sLock) {
            if (sNfcInProgress)
                return false;

            sNfcInProgress = Boolean.TRUE;
            return true;
        }
    }

    /**
     * Clear the global NFC connection flag.
     */
    protected static void releaseNfcGuard()
    {
        synchronized (sLock) {
            sNfcInProgress = Boolean.FALSE;
        }
    }


    /** Returns true if an NFC camera name has been registered */
    public boolean hasNfcCameraName()
    {
        return getNfcCameraName() != null;
    }

    /**
     * Called when the camera connection process has finished
     *
     * @param isSuccess true if the connection succeeded
     */
    protected void onConnectCameraCompletion(Boolean isSuccess)
    {
        // When onConnectCamera calls this, connectState is already 0, so handleConnectState(false)
        // takes its default branch; subclasses override this to act on the result.
        dismissProgressDialog();
        handleConnectState(false);
    }


    /**
     * Is a connection or re-connection in progress?
     */
    protected boolean isReconnecting()
    {
        return connectState == 1 || connectState == 4;
    }

    /**
     * Aborts a connection in progress
     * @param isConnectList true if the camera list is being retrieved
     */
    public void onPtpDisconnected(boolean isConnectList)
    {
        // A running search is closed, and otherwise the service is asked to disconnect the camera,
        // before the connect or reconnect flow is reported as failed.
        if (isConnectList)
            endCameraSearch();
        else
            reqDisconnectCamera();

        cameraName = null;

        if (connectState == 1)
            onConnectCamera(Boolean.FALSE);
        else if (connectState == 4)
            onReconnectComplete(false);
    }

    /**
     * Continues the current connection or disconnection step
     */
    protected void handleConnectState(Boolean connectStateValue)
    {
        // Only states 1 and 2 do anything: state 1 carries a connection forward and state 2
        // finishes a disconnection.
        switch (connectState)
        {
            case 1:
            {
                boolean handledPending = false;
                Boolean value = connectStateValue;
                // A pending NFC connection takes priority: it resets the saved device info,
                // switches to the pending camera and connects if the step succeeded, otherwise it
                // reports failure.
                synchronized (pendingNfcConnect) {
                    if (pendingNfcConnect) {
                        handledPending = true;
                        String objCameraName = getNfcCameraName();
                        setCameraName(objCameraName);

                        setDateSetting(objCameraName, new Date());

                        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("devInfoPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.clear();
                        prefsEditor.apply();
                        if (null != app) {
                            app.clearDeviceInfo();
                        }

                        cameraName = pendingCameraName;
                        if (value) {
                            connectStep = 0;
                            value = connectCamera(cameraName);
                        }
                        if (!value) {
                            onConnectCamera(value);
                        }
                        pendingNfcConnect = Boolean.FALSE;
                    }
                }

                // Skips the normal branch so the pending connection is not started a second time.
                if (handledPending) {
                    break;
                }

                // Step 1 means startConnectCamera disconnected first, so a successful disconnect
                // now starts the real connection; otherwise the next step is Bluetooth pairing.
                if (connectStep == 1)
                {
                    if (value) {
                        connectStep = 0;
                        value = connectCamera(cameraName);
                    }
                    if (!value)
                        onConnectCamera(value);
                } else {
                    if (value) {
                        value = reqBTPairing();
                    }
                    if (!value) {
                        onConnectCamera(value);
                    }
                }
                break;
            }
            case 2:
                // End of a disconnection: it clears the service cache and stops handling
                // notifications, while connectState keeps its value.
                if (null != backgroundService) {
                    try {
                        backgroundService.clearCache();
                    } catch (RemoteException e) {
                        Log.getStackTraceString(e);
                    }
                }
                bkReceiveEnabled = Boolean.FALSE;
                break;
            default:
                break;
        }
    }

    /**
     * Disconnects the current camera
     *
     * @return true on success
     */
    public final Boolean startDisconnectCamera()
    {
        Boolean isSuccess = Boolean.FALSE;
        if (backgroundService != null)
        {
            try {
                // Notifications are enabled and state 2 is set before the query, so disconnect
                // notifications are handled even when they arrive quickly.
                bkReceiveEnabled = Boolean.TRUE;
                connectState = 2;
                int state = backgroundService.getConnectionState();
                // Service states 3 and 4 go through reqDisconnectPTP, and every other state
                // through reqDisconnectCamera.
                if (state == 3 || state == 4)
                {
                    isSuccess = reqDisconnectPTP();
                }
                else
                {
                    isSuccess = reqDisconnectCamera();
                }
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }

        // Clear current camera on success. Does not wait
        // for the connection to actually be closed
        if (isSuccess)
        {
            cameraName = null;
            if (null != app)
                app.clearDeviceInfo();
        }

        return isSuccess;
    }

    // Sets the connection 'retain' option to the given value
    protected final Boolean setRetainConnection(boolean retain)
    {
        Boolean ok = Boolean.FALSE;
        if (backgroundService != null)
        {
            try {
                // Success only means the remote call did not throw; the service's own outcome is
                // not checked.
                backgroundService.setAutoMode(retain);
                ok = Boolean.TRUE;
            }
            catch (RemoteException e)
            {
                ErrorLog.logStackTrace("ConnectCameraActivity", e);
            }
        }
        return ok;
    }


    /**
     * Starts the process of connecting to the current camera.
     *
     * @return true on success
     */
    protected Boolean startConnectCamera()
    {
        Boolean isSuccess = Boolean.FALSE;
        bkReceiveEnabled = Boolean.TRUE;
        if (null != backgroundService)
        {
            try
            {
                // For example, a service state of 2 sets connectStep to 1 and disconnects first;
                // the later 20025 success reaches handleConnectState, which sees step 1 and calls
                // connectCamera.
                connectState = 1;
                int state = backgroundService.getConnectionState();
                // State 0 connects at once, states 1 and 2 disconnect the camera first, and any
                // other state goes through reqDisconnectPTP.
                if (state == 0)
                {
                    isSuccess = connectCamera(cameraName);
                }
                else
                {
                    connectStep = 1;
                    if (state == 1 || state == 2)
                    {
                        isSuccess = reqDisconnectCamera();
                    }
                    else
                    {
                        isSuccess = reqDisconnectPTP();
                    }
                }
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        // Any failure, including an unbound service, ends the flow through onConnectCamera(FALSE),
        // which also resets the state fields.
        if (!isSuccess) {
            onConnectCamera(Boolean.FALSE);
        }
        return isSuccess;
    }

    // Called when a notification arrives while no connection is in progress
    protected void onConnectPrepared()
    {
    }

    /**
     * Connect to a camera
     *
     * @param name Name of camera to connect to
     */
    protected final Boolean formatAddress(String name)
    {
        Boolean isSuccess = Boolean.FALSE;
        if (backgroundService != null)
        {
            try
            {
                // Success requires 20001 from findId, and this is the delayed request issued by
                // connectCamera.
                int serviceResultCode = backgroundService.findId(name);
                isSuccess = serviceResultCode == 20001;
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        return isSuccess;
    }

    /**
     * Asks the service for the name of the camera with the given MAC address
     *
     * @param name MAC address of the camera
     */
    protected final Boolean reqGetCameraNameUseMacAddress(String name)
    {
        Boolean isSuccess = Boolean.FALSE;
        // A null address returns FALSE without calling the service.
        if (backgroundService != null && name != null)
        {
            try
            {
                int serviceResultCode = backgroundService.getOffset(name);
                // Success here is 0, not the 20001 used by most other requests.
                isSuccess = serviceResultCode == 0;
            }
            catch (RemoteException e)
            {
                Log.getStackTraceString(e);
            }
        }
        return isSuccess;
    }

    // Returns the current connection state
    protected final int getConnectState()
    {
        return connectState;
    }

    // Returns the name of the current camera if one is selected
    protected final String getCameraName()
    {
        return cameraName;
    }

    // Set camera name without connecting
    protected final void setCameraName2(String name)
    {
        cameraName = name;
    }

    // When camera connection completes
    protected void onConnectCamera(Boolean success)
    {
        Boolean complete = Boolean.TRUE;
        // Resetting state and step first makes later connection notifications fall through and
        // isReconnecting return false, even on success.
        bkReceiveEnabled = Boolean.FALSE;
        connectState = connectStep = 0;
        if (success)
        {
            if (null != backgroundService) {
                try {
                    backgroundService.resetConnection();
                } catch (RemoteException e) {
                    Log.getStackTraceString(e);
                }
            }

            // Set the default auto-import settings
            if (!isCapabilityFlagSet()) {
                putIntPref("act_key_auto_import_picture_size", 1);
                putIntPref("act_key_wifi_available", 0);
            }

            // Send a firmware request
            sendFirmwareRequest();

            // CLM update
            Boolean hasClmData = Boolean.FALSE;
            String mData = getStringPrefOrNull("act_key_clm_mdata");
            String aData = getStringPrefOrNull("act_key_clm_adata");
            if (mData != null && aData != null)
            {
                hasClmData = Boolean.TRUE;
            }

            if (hasClmData)
            {
                // When both CLM values are stored and the camera is not yet key-supported, the
                // name is split at underscores: "ABC_123" gives the pair ABC and 123, while a name
                // without an underscore sends nothing and completion proceeds.
                String savedCameraName = cameraName;
                boolean isKeySupported = isKeySupported(savedCameraName);
                if (!isKeySupported)
                {
                    try
                    {
                        String[] splitCnameData = savedCameraName.split("_", 0);
                        if (splitCnameData.length >= 2)
                        {
                            LabelPair nikonKeyFigureEntry = new LabelPair(splitCnameData[0], splitCnameData[1]);
                            Map<String, LabelPair> nikonKeyFigure = new HashMap<String, LabelPair>();
                            nikonKeyFigure.put("act_NkLNISParameterRegisterProduct", nikonKeyFigureEntry);
                            int result2 = backgroundService.putValues(nikonKeyFigure);
                            // A 20001 result defers completion until notification 20017 stores the
                            // outcome; any other result or an exception stores false for the
                            // camera immediately.
                            if (result2 == 20001)
                            {
                                complete = Boolean.FALSE;
                            }
                            else
                            {
                                saveBoolSetting(savedCameraName, false);
                            }
                        }
                    }
                    catch (RemoteException e)
                    {
                        Log.getStackTraceString(e);
                        saveBoolSetting(savedCameraName, false);
                    }
                }
            }
        }
        if (complete)
        {
            onConnectCameraCompletion(success);
        }
    }

    /**
     * Called when changing the Wi-Fi network has finished
     */
    protected void completeRequest(boolean success)
    {
        // The success value is ignored here; subclasses override this to act on it.
        bkReceiveEnabled = Boolean.FALSE;
        connectState = 0;
        dismissProgressDialog();
    }

    /**
     * Called when a re-connection has finished
     * @param success success
     */
    protected void onReconnectComplete(boolean success)
    {
        // Like completeRequest, this only resets state and the dialog, and subclasses decide what
        // success means.
        bkReceiveEnabled = Boolean.FALSE;
        connectState = 0;
        dismissProgressDialog();
    }

    /**
     * Looks up the camera name for an address read from NFC
     *
     * @param nfcAddress MAC address read from NFC
     */
    protected final void forwardToService(final String nfcAddress)
    {
        // Returns at once when a name is already registered, so no lookup starts.
        if (hasNfcCameraName())
            return;

        requestLocationPermission(new ResultCallback()
        {
            @Override
            public void onSuccess()
            {
                // On a successful request a cancelable progress dialog waits for notification
                // 20054; a failed request shows the error dialog at once.
                if (reqGetCameraNameUseMacAddress(nfcAddress)) {
                    showTitledProgressDialog(R.string.IDS_COMMON_CONNECTING_CAMERA, true);
                    return;
                }
                onNFCCameraNameCompletion(Boolean.FALSE, null);
            }

            @Override
            public void onFailure()
            {
                // Without permission no lookup runs, so the guard taken in case 201 is freed here.
                releaseNfcGuard();
            }
        });
    }

    /**
     * Called when the camera name for an NFC address has been retrieved
     *
     * @param cameraNameFromNfc Name of camera, or null if it isn't known
     */
    protected final void onNFCCameraNameCompletion(Boolean isSuccess, final String cameraNameFromNfc)
    {
        dismissProgressDialog();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final Dialog dialog;
        DialogInterface.OnCancelListener cancelListener;
        // On success it first runs the current state's step with true, then fills cameraName from
        // the lookup only when no NFC name is registered; the message depends on whether one is.
        if (isSuccess)
        {
            // Prepare for the camera connection
            handleConnectState(true);

            // If we don't already know the name, set it
            if (!hasNfcCameraName())
                cameraName = cameraNameFromNfc;

            alertDialog.setMessage(hasNfcCameraName() ? R.string.IDS_ALERT_CONNECT_CAMERA_NFC : R.string.M_741);

            alertDialog.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // With a registered name, OK disconnects the current camera and then forces
                    // state 1 with a pending request, so the later disconnect notification starts
                    // the connection to the looked-up camera; otherwise it connects to cameraName
                    // directly.
                    if (hasNfcCameraName()) {
                        // Disconnect the current camera to start connection
                        if (startDisconnectCamera()) {
                            // Cause state-change arrivals to start the connection
                            markConnectingState();
                            // Set only after the disconnect request succeeds, and the guard stays
                            // held until notification 20053 releases it.
                            synchronized (pendingNfcConnect) {
                                pendingNfcConnect = Boolean.TRUE;
                                pendingCameraName = cameraNameFromNfc;
                            }
                        }
                    } else {
                        startConnectCamera();
                    }
                }
            });
            alertDialog.setNegativeButton(R.string.IDS_COMMON_CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel resets the step and the state-1 flow with false, and frees the guard
                    // so a later NFC event can start a new lookup.
                    connectStep = 0;
                    handleConnectState(false);
                    releaseNfcGuard();
                }
            });

            dialog = alertDialog.create();
            DialogOrientationLock.lockDialog(dialog, this);
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Dismissing the dialog undoes the flow the same way as Cancel, except that
                    // connectStep is left as it is.
                    handleConnectState(false);
                    releaseNfcGuard();
                }
            };
        }
        else
        {
            // The camera cannot be connected; show an error and reset step
            alertDialog.setMessage(R.string.IDS_ALERT_CANT_CONNECT_CAMERA_NFC);
            alertDialog.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    releaseNfcGuard();
                }
            });

            // On failure the step is reset and both OK and dismissal free the NFC guard.
            connectStep = 0;

            dialog = alertDialog.create();
            DialogOrientationLock.lockDialog(dialog, this);
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    releaseNfcGuard();
                }
            };
        }

        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    protected final void markConnectingState()
    {
        // Used after startDisconnectCamera has set state 2, so the disconnect notifications go to
        // the state-1 branch where the pending flag is checked.
        connectState = 1;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        proceedWithLocation();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A receiver still registered from an earlier start is removed first so it is never
        // registered twice.
        if (stateReceiver != null)
        {
            unregisterStateReceiver();
        }
        stateReceiver = new BroadcastReceiver()
        {
            // A bluetooth adapter has been switched on/off
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The key equals BluetoothAdapter.EXTRA_STATE, and the -1 default falls through to
                // the default branch.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                switch (state)
                {
                    case BluetoothAdapter.STATE_ON:
                        // A search starts only when Bluetooth is fully on and the service is
                        // bound.
                        if (backgroundService != null)
                        {
                            maybeStartCameraSearch();
                        }
                        break;

                    // Off and both transitional states close any open search.
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_TURNING_ON:
                        endCameraSearch();
                        break;

                    default:
                        break;
                }
            }
        };
        // register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, intentFilter);
        // Clears any NFC connection left pending before the activity stopped.
        pendingNfcConnect = Boolean.FALSE;
        maybeStartCameraSearch();
    }

    @Override
    public void onStop()
    {
        // Read before endCameraSearch clears connectListOpen, so onPtpDisconnected still knows
        // whether a list was open.
        boolean closeCMRUList = connectListOpen;
        unregisterStateReceiver();
        endCameraSearch();
        super.onStop();

        // A connect or reconnect still running when the activity stops is aborted and reported as
        // failed.
        if (isReconnecting())
        {
            onPtpDisconnected(closeCMRUList);
        }
    }

}
