/*
 * Runs a camera session for a background service as a one-request-at-a-time state machine. Each
 * request method checks requestState, sends one command through the CommandSender and stores the
 * state whose reply it awaits. onPtpResponse matches replies against that state, walks multi-step
 * listings, frees the state back to 100 and fans results out to every registered Handler as
 * Message codes. While a connection is being made (state 122), requests are parked in
 * requestStateTmp and pending fields and replayed when the open-session reply comes.
 * requestObjectInfo and requestTransferList block on monitors that replies and disconnects notify.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ResultPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.BluetoothConnectThread;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CommandSender;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.ConnectionCallback;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.ConnectionManager;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.DisconnectThread;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.SessionHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.UuidConnectThread;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CommandEnvelope;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ListResult;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public final class BackgroundCameraController {
    /**
     * Reopened by file name before every read or write; the authentication file and the
     * last-update file share this one store object.
     */
    private CameraAuthStore authDatabase;
    /**
     * Counts object-info replies received during a bad-file check; reply n is taken to answer
     * pendingHandles position n-1.
     */
    private int badFileChecked;
    /**
     * Positions in pendingHandles whose object info marked them as bad; each new position is
     * inserted at the front.
     */
    private ArrayList<Integer> badFileIndexes;
    /**
     * Set when startBadFileCheck fails to send a request, so the next reply ends the check early.
     */
    private boolean badFileFound;
    /**
     * Number of handles startBadFileCheck sent requests for; the check ends when badFileChecked
     * reaches it.
     */
    private int badFileTotal;
    /**
     * Snapshot of isCameraConnected taken when a bad-file check starts; when true, three more
     * delay values count as bad.
     */
    private boolean bluetoothConnected;
    /**
     * Every handler in the list gets its own copy of each message; while the list is null nothing
     * is sent.
     */
    ArrayList<Handler> messageHandlers = null;
    /**
     * Built in the constructor around this controller; its responseListener is handed to each
     * connect or disconnect thread, and its cameraState becomes ptpCommander.
     */
    private CameraModelBridge ptpBridge = null;
    /**
     * imageFetchFailed and imageFetchOk are shared by the NKL_RES_GET_IMAGE reply and the save
     * tasks so that a single 121 message reports a download: requestGetImage clears both, a
     * success reply sets imageFetchOk, and a save task that finds imageFetchOk false sets
     * imageFetchFailed instead of reporting.
     */
    boolean imageFetchFailed;
    boolean imageFetchOk;
    /**
     * Object info keyed by handle value, filled by requestObjectInfo and by state-144 replies, and
     * read by requestGetImage to build image meta.
     */
    protected Hashtable<Integer, ShootingInfo> objectInfoCache;
    /**
     * The request whose reply is awaited: 100 means none and 122 means a connect is in progress.
     * Many other states carry the same number as the Message code sent when their reply comes (102
     * sends 102), while 140 ends with 148, 144 with 142 or 143, and 123 with 129 and 141.
     */
    int requestState;
    /**
     * Holds one request deferred during a connect; a second deferral overwrites the first. The
     * open-session reply replays it and sets this back to 100.
     */
    int requestStateTmp;
    /**
     * Static, so the open flag is shared by every controller instance.
     */
    static boolean sessionOpened;
    CommandSender ptpCommander;
    Context context;
    private LSBackgroundService service;
    /**
     * Per-download meta keyed by handle value. Index 0 holds the ShootingInfo, possibly null, and
     * index 1 holds the TransferMode; ImageSaveTask and MovieSaveTask read back this layout.
     */
    HashMap<Integer, ArrayList<Object>> imageMeta;

    /**
     * Image handles gathered from the second slot; startBadFileCheck appends them after the first
     * slot's handles in pendingHandles.
     */
    protected ArrayList<ValueHolder> pendingSlot2Handles;
    /**
     * requestObjectInfo waits on this monitor; a state-124 object-info reply or a disconnect
     * notification wakes it.
     */
    private final Object directoryLock;
    /**
     * requestTransferList waits on this monitor; the transfer-list reply or a disconnect
     * notification wakes it.
     */
    private final Object transferLock;
    /**
     * Model string from a successful init reply; the save tasks copy it into each saved record's
     * errorMessage field.
     */
    String userTag;

    /**
     * Turns each unsolicited camera event into a Message for every handler. Most events map to
     * codes 10001 to 10013 with the event object passed along. Direct event data goes out as 1002
     * and also frees the request state. Events not listed are dropped. A disconnect also ends the
     * session and wakes any blocked request.
     */
    public final void onCameraNotification(CameraEventType event, Object obj) {
        switch (event) {
            case NKL_NOTIFY_DISCONNECT:
                sessionOpened = false;
                requestState = 100;
                // Both monitors are notified so that a thread blocked in requestObjectInfo or
                // requestTransferList returns instead of waiting for a reply that will not come;
                // it then returns whatever pendingObjectInfo or transferList holds, possibly null.
                synchronized (directoryLock) {
                    directoryLock.notify();
                }
                synchronized (transferLock) {
                    transferLock.notify();
                }
                sendHandlerMessage(10001, obj);
                return;
            case NKL_NOTIFY_EXTERNAL_DC_IN:
                sendHandlerMessage(10002, obj);
                return;
            case NKL_NOTIFY_BATTERY_REMAINING:
                sendHandlerMessage(10003, obj);
                return;
            case NKL_NOTIFY_EXCEED_TEMPERATURE:
                sendHandlerMessage(10004, obj);
                return;
            case NKL_NOTIFY_LIVE_VIEW_STATUS:
                sendHandlerMessage(10005, obj);
                return;
            case NKL_NOTIFY_ADD_OBJECT:
                // Added objects are handled only in camera mode 1. In any other mode, or with a
                // null envelope or body, no meta is stored and no 10006 message is sent.
                if(cameraMode == 1) {
                    CommandEnvelope envelope = (CommandEnvelope) obj;
                    if (envelope != null && envelope.body != null) {
                        int delay = envelope.body.delay;
                        // Bodies with delay 12288 or 14349 get no meta entry, but the 10006
                        // message still goes out. These are the two values the bad-file check
                        // flags whatever the connection.
                        if(delay != 12288 && delay != 14349){
                            ArrayList<Object> meta = new ArrayList();
                            meta.add(envelope.body);
                            meta.add(TransferSettings.TransferMode.NKL_REMOTE);
                            // The entry is keyed by the envelope header value and marked
                            // NKL_REMOTE; the save tasks look entries up by their target's value.
                            imageMeta.put(envelope.header.value, meta);
                        }
                        sendHandlerMessage(10006, obj);
                    }
                }
                return;
            case NKL_NOTIFY_SAVE_IMAGE_TRANSFER:
                sendHandlerMessage(10007, obj);
                return;
            case NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER:
                sendHandlerMessage(10008, obj);
                return;
            case NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE:
                sendHandlerMessage(10009, obj);
                return;
            case NOTIFY_START_TRANSFER:
                sendHandlerMessage(10010, obj);
                return;
            case NOTIFY_END_TRANSFER:
                sendHandlerMessage(10011, obj);
                return;
            case NKL_NOTIFY_STORE_REMOVED:
                sendHandlerMessage(10012, obj);
                return;
            case NKL_NOTIFY_DIRECT_EVNET_DATA:
                requestState = 100;
                sendHandlerMessage(1002, obj);
                return;
            case NKL_NOTIFY_LIVE_VIEW_POWER_OFF:
                sendHandlerMessage(10013, obj);
                return;
            default:
                return;
        }
    }

    /**
     * Image bytes of a download: saved into the app's storage and image table by an ImageSaveTask.
     */
    final void onThumbnail(RawDataBlock data, ValueHolder target, int which) {
        // run() is called directly, so the save happens on the calling thread before this method
        // returns.
        new ImageSaveTask(this, target, which, data).run();
    }

    /**
     * A movie the link wrote to a file: moved into the app's storage by a MovieSaveTask.
     */
    final void onImage(String path, ValueHolder target) {
        // Also run on the calling thread; the movie is handed over by file path rather than as
        // bytes.
        new MovieSaveTask(this, target, path).run();
    }

    /**
     * Passes a PTP transaction of the screens to the camera (direct PTP command, 41).
     */
    final boolean sendTransaction(Transaction transaction) {
        CommandSender commander = ptpCommander;
        // Any isAvailable result other than 1 fails the call before a payload is built. Otherwise
        // the result is whether the dispatcher queued the payload. requestState is left alone.
        if (commander == null || 1 != commander.dispatcher.isAvailable(41)) {
            return false;
        }
        Operation operation = commander.dispatcher.getCommandCode(41);
        return commander.dispatcher.enqueue(new CommandPayload(commander.sessionId, 41, operation, transaction));
    }

    /**
     * True when the session offers this command now.
     */
    final boolean isOperationSupported(int command) {
        return ptpCommander != null && 1 == ptpCommander.dispatcher.isAvailable(command);
    }

    /**
     * cameraMode changes when requestCameraMode sends or defers successfully. It is set back to 0
     * after live view ends and mode 0 is sent.
     */
    final int getCameraMode() {
        return cameraMode;
    }

    /**
     * pendingAfMode is only written when requestChangeAfMode is deferred during a connect, so this
     * returns the last deferred AF mode, which is false by default.
     */
    final boolean getAfMode() {
        return pendingAfMode;
    }

    /**
     * Handlers get message 131 before the list is emptied; a null list stays null.
     */
    private void clearDirectoryList() {
        sendHandlerMessage(131, null);
        if (directoryList != null)
            directoryList.clear();
    }

    /**
     * Message 134 announces the reset, then both the first-slot and the second-slot handle lists
     * are emptied.
     */
    private void clearHandleLists() {
        sendHandlerMessage(134, null);
        if (pendingHandles != null)
            pendingHandles.clear();
        if (pendingSlot2Handles != null)
            pendingSlot2Handles.clear();
    }

    /**
     * Message 135 goes out, then the handle-keyed info cache is emptied.
     */
    private void clearObjectInfoCache() {
        sendHandlerMessage(135, null);
        if (objectInfoCache != null) {
            objectInfoCache.clear();
        }
    }

    /**
     * Message 132 goes out, then the per-object info list built by requestObjectList is emptied.
     */
    private void clearObjectInfoList() {
        sendHandlerMessage(132, null);
        if (objectInfoList != null) {
            objectInfoList.clear();
        }
    }

    /**
     * When the activity is alive, the denial goes out as a broadcast carrying message id 20064 and
     * result 1; otherwise it is passed to the service for the activity. In both cases auto-import
     * is switched off by storing 0.
     */
    private void notifyStoragePermissionDenied() {
        if (service.isActivityAlive()) {
            Intent intent = new Intent("act_service_notify_storage_permission_deny");
            intent.putExtra("act_service_key_message_id", 20064);
            intent.putExtra("act_service_key_ret", 1);
            context.sendBroadcast(intent);

        } else {
            service.notifyActivity("act_service_notify_storage_permission_deny", (Object) null);
        }
        service.putSetting("act_key_auto_import_picture", 0);
    }

    /**
     * Starts a Bluetooth connect only from state 100 with a session holder present. It sets state
     * 122 first, so requests made meanwhile are deferred. It returns true once the state is set,
     * even if no callback exists or the thread fails to start. Otherwise it returns false without
     * changing anything.
     */
    public final boolean connectBluetooth(BluetoothDevice device, int value0, int value1, byte[] array) {
        boolean result = true;
        if (requestState == 100) {
            if (ConnectionManager.getInstance().sessionHolder != null) {
                requestState = 122;
                ConnectionCallback callback = ptpBridge.responseListener;
                if (callback != null) {
                    try {
                        new BluetoothConnectThread(SessionHolder.cameraLink, callback, device, value0, value1, array).start();
                    } catch (IllegalThreadStateException e) {
                        Log.getStackTraceString(e);
                    }
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Blocks the calling thread while it polls the DHCP server address, then starts a connect
     * thread to that address and returns true. Like connectBluetooth, it needs state 100 and a
     * session holder, and it sets state 122 before waiting.
     */
    public final boolean connectWifi() {
        if (requestState != 100 || ConnectionManager.getInstance().sessionHolder == null)
            return false;
        requestState = 122;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        int serverIp = dhcp.serverAddress;
        int[] serverParts = new int[4];
        int retryCount = 0;
        int loopCount = 0;
        // Wait until DHCP reports a usable (non-zero, non-loopback) server address
        while (serverIp == 0 || ((serverIp & 0x000000FF) == 0x0000007F && retryCount < 10)) {
            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
            }
            dhcp = wifiManager.getDhcpInfo();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
            }
            serverIp = dhcp.serverAddress;
            // The bytes are split high to low only for the break test. That test leaves the loop
            // once the address is neither zero in every byte nor 127 in every byte.
            serverParts[0] = (serverIp >> 24) & 0x000000FF;
            serverParts[1] = (serverIp >> 16) & 0x000000FF;
            serverParts[2] = (serverIp >> 8) & 0x000000FF;
            serverParts[3] = serverIp & 0x000000FF;
            String.format("%d.%d.%d.%d", serverParts[3], serverParts[2], serverParts[1], serverParts[0]);
            if ((serverParts[0] != 0 || serverParts[1] != 0 || serverParts[2] != 0 || serverParts[3] != 0) &&
                    (serverParts[0] != 127 || serverParts[1] != 127 || serverParts[2] != 127 || serverParts[3] != 127))
                break;
            retryCount++;
            loopCount++;
            // This counter caps the loop at 16 polls of about 3.5 seconds each, so an address that
            // stays zero still ends the wait; the zero address is then formatted and used.
            if (loopCount > 15)
                break;
        }
        // DhcpInfo keeps the first octet in the low byte, so the bytes are printed low to high:
        // serverIp 0x0101A8C0 gives 192.168.1.1.
        String ipAddress = String.format(Locale.US, "%d.%d.%d.%d", serverIp & 0x000000FF, (serverIp >> 8) & 0x000000FF, (serverIp >> 16) & 0x000000FF, (serverIp >> 24) & 0x000000FF);
        UUID guid = UUID.fromString("00112233-4455-6677-8899-AABBCCDDEEFF");
        // The connect thread gets the address together with a fixed UUID and name string; its
        // results come back through the bridge's response listener.
        ConnectionCallback callback = ptpBridge.responseListener;
        if (callback != null) {
            try {
                new UuidConnectThread(SessionHolder.cameraLink, callback, ipAddress, guid, "iOS Device").start();
            } catch (IllegalThreadStateException e) {
                Log.getStackTraceString(e);
            }
        }
        return true;
    }

    /**
     * Reopens the authentication database and returns whether the key's registration flag is set;
     * nothing is written.
     */
    protected final boolean deleteDbKey(String key) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        return authDatabase.isClmRegistered(key);
    }

    /**
     * True only when a session holder, camera link and transport all exist and the transport
     * reports busy; false when any of them is missing.
     */
    public static boolean isCameraConnected() {
        ConnectionManager manager = ConnectionManager.getInstance();
        boolean connected = false;
        if (manager.sessionHolder != null && SessionHolder.cameraLink != null) {
            CameraSession session = SessionHolder.cameraLink;
            if ((session.transport != null)) {
                connected = session.transport.isBusy();
            }
        }
        return connected;
    }

    /**
     * True only when the transport's channel exists and reports itself open.
     */
    public static boolean isCameraLinkReady() {
        ConnectionManager manager = ConnectionManager.getInstance();
        boolean ready = false;
        if ((manager.sessionHolder != null) && (SessionHolder.cameraLink != null)) {
            CameraSession session = SessionHolder.cameraLink;
            if (session.transport != null) {
                if (session.transport.channel != null) {
                    ready = session.transport.channel.isOpen();
                }
            }
        }
        return ready;
    }

    /**
     * Handles each command reply; notan is the result code, with 1 meaning success. Most replies
     * free the state to 100 and forward (code, notan, object) to the handlers. The listing replies
     * (slot list, directory list, image list, object count and object info) check requestState to
     * decide which running flow they advance. They may send the next command instead of finishing.
     */
    public final void onPtpResponse(CameraEventType notal, int notan, Object noobj) {
        switch (notal) {

            case NKL_RES_CONNECT:
                // With the session already open, openSession only reports success. During a
                // connect (state 122), command 0 is queued and the state stays 122. If that
                // command is unavailable or refused, the state is freed and openSession is tried
                // directly. A failed connect frees the state and reports 122 with the failure
                // code.
                if (notan == 1 && sessionOpened) {
                    openSession();
                } else if (notan == 1 && !sessionOpened) {
                    if (requestState == 122) {
                        ConnectionManager.getInstance();
                        if (SessionHolder.cameraLink != null && SessionHolder.cameraLink.isConnected()) {
                            CommandSender commander = ptpCommander;
                            int result = commander.dispatcher.isAvailable(0);
                            if (1 == result) {
                                Operation operation = commander.dispatcher.getCommandCode(0);
                                CommandPayload payload = new CommandPayload(commander.sessionId, 0, operation, null);
                                if (!commander.dispatcher.enqueue(payload)) {
                                    result = 0;
                                }
                            }
                            if (result != 1) {
                                requestState = 100;
                                openSession();
                            }
                        }
                    }
                } else {
                    requestState = 100;
                    sendHandlerMessageWithArg(122, notan, noobj);
                }
                break;

            case NKL_RES_DISCONNECT:
                sessionOpened = false;
                requestState = 100;
                sendHandlerMessageWithArg(146, notan, noobj);
                break;

            // On success the model from the payload is kept and the session is opened; on failure
            // the connect ends with message 122.
            case NKL_RES_INIT:
                if (notan == 1) {
                    // the connected camera's model labels the images it sends
                    if (noobj instanceof ResultPayload) {
                        userTag = ((ResultPayload) noobj).model;
                    }
                    openSession();
                } else {
                    requestState = 100;
                    sendHandlerMessageWithArg(122, notan, noobj);
                }
                break;

            case NKL_RES_OPEN_SESSION:
                // The state is freed before the replay so the replayed request takes the normal
                // send path. If the session did not open, sessionOpened is false and each replayed
                // request returns false without sending. Replays that need arguments read them
                // from the pending fields stored at deferral.
                sessionOpened = notan == 1;
                requestState = 100;
                sendHandlerMessageWithArg(122, notan, noobj);

                // Replay the request that was deferred while the session was opening
                if (requestStateTmp == 103) {
                    requestSlotList();
                }else if (requestStateTmp == 140) {
                    requestObjectHandles();
                }else if (requestStateTmp == 123) {
                    requestDirectoryThumbnail(pendingHandle);
                }
                switch (requestStateTmp) {
                    case 102:
                        requestCameraMode(cameraMode);
                        break;
                    case 104:
                        requestDirectoryList(pendingIntParam);
                        break;
                    case 105:
                        requestObjectList(pendingIntParam);
                        break;
                    case 106:
                        requestLargeThumbnail(pendingHandle);
                        break;
                    case 107:
                        requestImageDownloads(pendingHandleList, pendingWhich);
                        break;
                    case 108:
                        requestLiveViewOn();
                        break;
                    case 109:
                        requestGetDscCondition();
                        break;
                    case 110:
                        requestStartLiveView();
                        break;
                    case 111:
                        requestSetShootMode(pendingFocusMode);
                        break;
                    case 112:
                        requestExecuteRelease(pendingWhich, pendingShootType);
                        break;
                    case 113:
                        requestChangeAfArea(pendingAfArea1, pendingAfArea2);
                        break;
                    case 114:
                        requestChangeAfMode(pendingAfMode);
                        break;
                    case 115:
                        requestChangeZoomRatio(pendingWhich, pendingZoomRatio);
                        break;
                    case 116:
                        requestStopLiveView();
                        break;
                    case 117:
                        requestCaptureStatus();
                        break;
                    case 118:
                        requestStartLiveViewCheck();
                        break;
                    case 120:
                        requestDscInfo();
                        break;
                    case 121:
                        requestGetImage(pendingImageWhich, pendingHandle, pendingWhich, pendingImageType);
                        break;
                    case 137:
                        requestStartTransfer();
                        break;
                    case 138:
                        requestEndTransfer();
                        break;
                    default:
                        break;
                }
                // Cleared after the replay so a later open-session reply does not repeat it.
                requestStateTmp = 100;
                break;

            case NKL_RES_CLOSE_SESSION:
                requestState = 100;
                sendHandlerMessageWithArg(145, notan, noobj);
                break;

            case NKL_RES_CHANGE_CAMERA_MODE:
                requestState = 100;
                sendHandlerMessageWithArg(102, notan, noobj);
                break;

            case NKL_RES_GET_DSC_INFO:
                requestState = 100;
                sendHandlerMessageWithArg(120, notan, noobj);
                break;

            case NKL_RES_START_LIVE_VIEW:
                requestState = 100;
                sendHandlerMessageWithArg(110, notan, noobj);
                break;

            case NKL_RES_END_LIVE_VIEW:
                // Unlike the other replies, this one leaves requestState as it is. After 119 goes
                // out, mode 0 is sent, and cameraMode becomes 0 only if that send returns 1.
                sendHandlerMessageWithArg(119, notan, noobj);
                if (ptpCommander.setMode(0) == 1) {
                    cameraMode = 0;
                }
                break;

            case NKL_RES_EXECUTE_RELEASE:
                requestState = 100;
                sendHandlerMessageWithArg(112, notan, noobj);
                break;

            case NKL_RES_CHANGE_AF_AREA:
                requestState = 100;
                sendHandlerMessageWithArg(113, notan, noobj);
                break;

            case NKL_RES_CHANGE_AF_MODE:
                requestState = 100;
                sendHandlerMessageWithArg(114, notan, noobj);
                break;

            case NKL_RES_CHANGE_ZOOM_RATIO:
                requestState = 100;
                sendHandlerMessageWithArg(115, notan, noobj);
                break;

            case NKL_RES_TERMINATE_CAPTURE:
                requestState = 100;
                sendHandlerMessageWithArg(150, notan, noobj);
                break;

            case NKL_RES_CHECK_RELEASE_MODE:
                requestState = 100;
                sendHandlerMessageWithArg(149, notan, noobj);
                break;
            case NKL_RES_GET_SLOT_LIST:
                // A fresh slot list resets the walk flags and the first/last order check before
                // anything else.
                slot1Listed = false;
                slot2Listed = false;
                imageListPending = false;
                sortCounter = 0;
                sortAnchor = null;
                sortCurrent = null;
                // State 140 means this reply starts the full handle walk from
                // requestObjectHandles; any other state means a plain requestSlotList, and the
                // reply is just forwarded as 103. The walk lists the slots, then each slot's
                // directories, then each directory's images, then runs the bad-file check, and
                // ends with message 148.
                if (requestState == 140) {
                    slotIdList.clear();
                    slot1Listed = false;
                    slot2Listed = false;
                    ArrayList<Integer> slots = null;
                    if (noobj instanceof ArrayList) {
                        ArrayList slotValues = (ArrayList) noobj;
                        // An empty slot list ends the walk at once with 148 and 1. slots then
                        // stays null and the state is already 100, so the check below sends
                        // nothing more.
                        if (slotValues != null && slotValues.size() == 0) {
                            requestState = 100;
                            sendHandlerMessageWithArg(148, 1, null);
                        } else {
                            slots = new ArrayList<>();
                            for (Object value : slotValues) {
                                if (value instanceof Integer) {
                                    slots.add((Integer) value);
                                }
                            }
                        }
                    }

                    // 0x00010001 and 0x00020001 are the storage IDs of card slot 1 and slot 2
                    if (slots != null) {
                        // Slot 1 is recognised only in the first position. When it is found, its
                        // directory list is requested and slot 2, if present, waits. For
                        // [0x00010001, 0x00020001], both IDs enter slotIdList but only the slot 1
                        // request is sent.
                        if ((slots.size() == 1 && ((Integer) slots.get(0)) == 0x00010001) ||
                                (slots.size() == 2 && (Integer) slots.get(0) == 0x00010001)) {
                            slot1Listed = true;
                            if ((slots.size() == 1 && ((Integer) slots.get(0)) == 0x00010001) ||
                                    (slots.size() == 2 && (Integer) slots.get(0) == 0x00010001)) {
                                slotIdList.add(slots.get(0));
                            } else if (slots.size() == 2 && (Integer) slots.get(1) == 0x00010001) {
                                slotIdList.add(slots.get(1));
                            }

                            // A failed send ends the walk at once with 148 and 1.
                            if (ptpCommander.sendValue(0x00010001) != 1) {
                                requestState = 100;
                                sendHandlerMessageWithArg(148, 1, null);
                            }
                        }
                        if ((slots.size() == 1 && ((Integer) slots.get(0)) == 0x00020001) ||
                                (slots.size() == 2 && ((Integer) slots.get(1)) == 0x00020001)) {

                            if (slots.size() == 1 && ((Integer) slots.get(0)) == 0x00020001) {
                                slotIdList.add(slots.get(0));
                            } else if (slots.size() == 2 && (Integer) slots.get(1) == 0x00020001) {
                                slotIdList.add(slots.get(1));
                            }
                            // Slot 2 is walked now only when slot 1 is absent; otherwise its ID
                            // waits in slotIdList until slot 1 is done.
                            if (!slot1Listed) {
                                slot2Listed = true;
                                if (ptpCommander.sendValue(0x00020001) != 1) {
                                    requestState = 100;
                                    sendHandlerMessageWithArg(148, 1, null);
                                }
                            }
                        }
                    }
                    // Neither flag set means the list held no known slot ID, so the walk ends with
                    // the reply's own code.
                    if (requestState == 140 && !slot1Listed && !slot2Listed) {
                        requestState = 100;
                        sendHandlerMessageWithArg(148, notan, null);
                    }
                } else {
                    requestState = 100;
                    sendHandlerMessageWithArg(103, notan, noobj);
                }
                break;

            case NKL_RES_GET_OBJECT_INFO:
                // Object-info replies serve several flows, told apart by requestState. State 105
                // collects per-directory info, 140 confirms list order during the walk, 123
                // confirms thumbnail order, 124 wakes requestObjectInfo, 147 checks for bad files
                // and 144 caches one thumbnail's info.
                if (requestState != 105) {
                    if (requestState == 140) {
                        if (imageListPending) {
                            // While a directory's image list waits on its order check, two replies
                            // arrive, for its first and last handles. The first is kept as the
                            // anchor and the second decides. This relies on the replies coming
                            // back in the order the requests were sent.
                            if (slot1Listed) {
                                sortCounter++;
                                if (sortCounter == 1) {
                                    sortAnchor = (ShootingInfo) noobj;
                                } else {
                                    if (notan != 1) {
                                        requestState = 100;
                                        sendHandlerMessageWithArg(148, notan, null);
                                    } else {
                                        sortCounter = 0;
                                        imageListPending = false;
                                        sortCurrent = (ShootingInfo) noobj;
                                        if (sortAnchor != null && sortCurrent != null) {
                                            // If the anchor's note sorts before the last entry's
                                            // note, the list is reversed, so the entry whose note
                                            // sorts last comes first. Notes 'a' and 'b' give
                                            // 'a'.compareTo('b') < 0 and a reversed list.
                                            if (sortAnchor.note.compareTo(sortCurrent.note) < 0) {
                                                Collections.reverse(slotImageList);
                                            } else {
                                                new StringBuilder("slot1 image list in directory sort confirm date1:").append(sortAnchor.note).append(" date2:").append(sortCurrent.note).append(" No reverse");
                                            }
                                        }
                                        sendHandlerMessage(130, slotImageList);
                                        // The confirmed list joins the first slot's handles. The
                                        // next directory is then requested if any remain, as
                                        // counted by directoryIndex, which each image-list reply
                                        // advances.
                                        pendingHandles.addAll(slotImageList);
                                        if (directoryIndex < directoryCount) {
                                            // A failed send ends the walk early: handlers get 141
                                            // with 0, and the bad-file check runs over the handles
                                            // gathered so far.
                                            if (ptpCommander.sendValueHolder(directoryList.get(directoryIndex)) != 1) {
                                                sendHandlerMessageWithArg(141, 0, null);
                                                startBadFileCheck();
                                            }
                                        } else {
                                            slot1Listed = false;
                                            directoryIndex++;
                                            // After slot 1's last directory, slot 2 is listed if a
                                            // second ID was found; otherwise the handle walk is
                                            // complete.
                                            if (slotIdList.size() > 1) {
                                                slot2Listed = true;
                                                if (ptpCommander.sendValue(((Integer) slotIdList.get(1))) != 1) {
                                                    requestState = 100;
                                                    sendHandlerMessageWithArg(148, 1, null);
                                                }
                                            } else {
                                                sendHandlerMessageWithArg(141, notan, null);
                                                startBadFileCheck();
                                            }
                                        }
                                    }
                                }
                            } else if (slot2Listed) {
                                // The same order check runs for a second-slot directory; its
                                // handles go to pendingSlot2Handles, and its last directory
                                // completes the walk.
                                sortCounter++;
                                if (sortCounter == 1) {
                                    sortAnchor = (ShootingInfo) noobj;
                                } else {
                                    if (notan != 1) {
                                        requestState = 100;
                                        sendHandlerMessageWithArg(148, notan, null);
                                    } else {
                                        sortCounter = 0;
                                        imageListPending = false;
                                        sortCurrent = (ShootingInfo) noobj;
                                        if (sortAnchor != null && sortCurrent != null) {
                                            if (sortAnchor.note.compareTo(sortCurrent.note) < 0) {
                                                Collections.reverse(slotImageList);
                                            } else {
                                                new StringBuilder("slot2 image list in directory sort confirm date1:").append(sortAnchor.note).append(" date2:").append(sortCurrent.note).append(" No reverse");
                                            }
                                        }
                                        sendHandlerMessage(130, slotImageList);
                                        pendingSlot2Handles.addAll(slotImageList);
                                        if (directoryIndex < directoryCount) {
                                            if (ptpCommander.sendValueHolder(directoryList.get(directoryIndex)) != 1) {
                                                sendHandlerMessageWithArg(141, 0, null);
                                                startBadFileCheck();
                                            }
                                        } else {
                                            directoryIndex++;
                                            sendHandlerMessageWithArg(141, notan, null);
                                            startBadFileCheck();
                                        }
                                    }
                                }
                            }
                        } else {
                            sortCounter++;
                            if (sortCounter == 1) {
                                sortAnchor = (ShootingInfo) noobj;
                            } else {
                                if (notan != 1) {
                                    requestState = 100;
                                    sendHandlerMessageWithArg(148, notan, null);
                                } else {
                                    sortCounter = 0;
                                    directoryIndex = 0;
                                    sortCurrent = (ShootingInfo) noobj;
                                    if (sortAnchor != null && sortCurrent != null) {
                                        if (sortAnchor.note.compareTo(sortCurrent.note) < 0) {
                                            Collections.reverse(directoryList);
                                        } else {
                                            new StringBuilder("directory in slot sort confirm date1:").append(sortAnchor.note).append(" date2:").append(sortCurrent.note).append(" No reverse");
                                        }
                                    }
                                    if (ptpCommander.sendValueHolder(directoryList.get(directoryIndex)) != 1) {
                                        sendHandlerMessageWithArg(141, 0, null);
                                        startBadFileCheck();
                                    }
                                }
                            }
                        }
                    } else if (requestState == 123) {
                        // In the directory-thumbnail flow, the two replies confirm the order of
                        // pendingHandles. Handlers then get 129 with the list and 141, and the
                        // bad-file check runs. The result code is not checked here.
                        sortCounter++;
                        if (sortCounter == 1) {
                            sortAnchor = (ShootingInfo) noobj;
                        } else {
                            sortCounter = 0;
                            sortCurrent = (ShootingInfo) noobj;
                            if (sortAnchor != null && sortCurrent != null) {
                                if (sortAnchor.note.compareTo(sortCurrent.note) < 0) {
                                    Collections.reverse(pendingHandles);
                                } else {
                                    new StringBuilder("Directory thumbnail sort confirm date1:").append(sortAnchor.note).append(" date2:").append(sortCurrent.note).append(" No reverse");
                                }
                            }
                            sendHandlerMessage(129, pendingHandles);
                            sendHandlerMessageWithArg(141, notan, null);
                            startBadFileCheck();
                        }
                    } else if (requestState == 124) {
                        // Stored before notify so that requestObjectInfo reads it once woken; the
                        // state stays 124 until that method frees it.
                        pendingObjectInfo = (ShootingInfo) noobj;
                        synchronized (directoryLock) {
                            directoryLock.notify();
                        }
                    } else if (requestState == 147) {
                        // Reply n is taken to answer pendingHandles position n-1. Delays 12288 and
                        // 14349 are flagged in every case; three more values are flagged when
                        // isCameraConnected was true at the start. Each flagged position goes to
                        // the handlers as 147.
                        badFileChecked++;
                        ShootingInfo info = (ShootingInfo) noobj;
                        if (info != null) {
                            int delay = info.delay;
                            if (delay == 12288 || delay == 14349
                                    || (bluetoothConnected && (delay == 12301 || delay == 12299 || delay == -18046))) {
                                badFileIndexes.add(0, badFileChecked - 1);
                                sendHandlerMessage(147, badFileChecked - 1);
                            }
                        }
                        // The check ends after the last reply, or after the first reply that
                        // follows a failed send. For example, three handles with the second
                        // flagged give badFileIndexes [1], and pendingHandles keeps positions 0
                        // and 2 before 148 with 1 goes out.
                        if (badFileFound || badFileChecked == badFileTotal) {
                            badFileChecked++;
                            if (badFileIndexes != null && badFileIndexes.size() > 0) {
                                ArrayList<ValueHolder> goodHandles = new ArrayList();
                                for (int i = 0; i < pendingHandles.size(); ++i) {
                                    if (!(badFileIndexes.contains(i))) {
                                        goodHandles.add(pendingHandles.get(i));
                                    }
                                }
                                pendingHandles = goodHandles;
                            }
                            requestState = 100;
                            sendHandlerMessageWithArg(148, 1, null);
                        }

                    } else if (requestState == 144) {
                        // thumbnailHandle was set by requestThumbnailInfo, so a successful reply
                        // is cached under that handle before 142 goes out with the info.
                        requestState = 100;
                        if (notan == 1) {
                            objectInfoCache.put(thumbnailHandle, (ShootingInfo) noobj);
                        }
                        sendHandlerMessageWithArg(142, notan, noobj);
                    } else if (requestState == 142) {
                        requestState = 100;
                        sendHandlerMessageWithArg(142, notan, noobj);
                    }
                } else {
                    // Each reply adds one entry, null on failure, so objectInfoList holds one
                    // entry per directory that reported objects. When the count reaches
                    // expectedObjectCount, 105 goes out.
                    receivedObjectCount++;
                    if (notan == 1) {
                        sendHandlerMessage(127, noobj);
                        objectInfoList.add((ShootingInfo) noobj);
                    } else {
                        sendHandlerMessage(127, null);
                        objectInfoList.add(null);
                    }
                    if (receivedObjectCount == expectedObjectCount) {
                        // Bumping the counter past the expected total keeps a late extra reply
                        // from sending 105 a second time.
                        receivedObjectCount++;
                        requestState = 100;
                        sendHandlerMessageWithArg(105, notan, null);
                    }
                }
                break;

            case NKL_RES_GET_NUM_OBJECT:
                // Count replies matter only to requestObjectList's flow. They are taken in the
                // order the count requests were queued, one per directory in directoryList.
                if (requestState != 105)
                    break;

                if (notan == 1 && noobj != null) {

                    // Each directory that holds objects adds one expected info reply and has its
                    // own info requested; its handle is announced as 128 and copied into
                    // completedDirectories. For example, counts 0, 4 and 0 over three directories
                    // give one info request, for the second directory.
                    if ((int) noobj > 0) {
                        expectedObjectCount++;
                        if (ptpCommander.setValue(directoryList.get(objectIndex)) != 1) {
                            requestState = 100;
                            sendHandlerMessageWithArg(105, 0, null);
                        } else {
                            sendHandlerMessage(128, directoryList.get(objectIndex));
                            completedDirectories.add(new ValueHolder((directoryList.get(objectIndex)).value));
                        }
                    }
                } else {
                    requestState = 100;
                    sendHandlerMessageWithArg(105, notan, null);
                }
                // Every count reply advances objectIndex. Once all directories have answered with
                // no objects found, 105 ends the listing; otherwise the info replies end it.
                objectIndex++;
                if (objectIndex == directoryList.size() && expectedObjectCount == 0) {
                    requestState = 100;
                    sendHandlerMessageWithArg(105, notan, null);
                }
                break;
            case NKL_RES_GET_IMAGE_LIST:
                ArrayList images = null;
                slotImageList = null;
                // In state 123 the list answers requestDirectoryThumbnail. With two or more
                // handles, the first and last are sent for an order check that finishes in the
                // object-info case. With fewer, the raw list is forwarded as 129 at once and the
                // bad-file check runs.
                if (requestState == 123) {
                    pendingHandles = new ArrayList();
                    if (noobj instanceof ArrayList) {
                        ArrayList<ValueHolder> imageValues = (ArrayList) noobj;
                        for (Object obj : imageValues) {
                            if (obj instanceof ValueHolder) {
                                pendingHandles.add((ValueHolder) obj);
                            }
                        }
                    }
                    if (pendingHandles.size() > 1) {
                        sortCounter = 0;
                        if (ptpCommander.setValue(pendingHandles.get(0)) != 1) {
                            sendHandlerMessageWithArg(141, 0, null);
                            startBadFileCheck();
                        } else if (ptpCommander.setValue(pendingHandles.get(pendingHandles.size() - 1)) != 1) {
                            sendHandlerMessageWithArg(141, 0, null);
                            startBadFileCheck();
                        }
                    } else {
                        sendHandlerMessage(129, noobj);
                        sendHandlerMessageWithArg(141, notan, null);
                        startBadFileCheck();
                    }
                } else if (requestState == 140) {
                    // The directory counts as answered before the reply is examined; the later
                    // directoryIndex < directoryCount tests compare against this count.
                    directoryIndex++;
                    if (notan == 1) {
                        if (noobj instanceof ArrayList) {
                            ArrayList<ValueHolder> imageValues = (ArrayList) noobj;
                            // An empty image list in a slot with a single directory skips straight
                            // to slot 2 when one is waiting, or else ends the walk.
                            if (1 == directoryCount && imageValues.size() == 0) {
                                if (slot1Listed && slotIdList.size() > 1) {
                                    slot1Listed = false;
                                    slot2Listed = true;
                                    if (ptpCommander.sendValue(slotIdList.get(1)) != 1) {
                                        requestState = 100;
                                        sendHandlerMessageWithArg(148, 1, null);
                                    }
                                } else {
                                    requestState = 100;
                                    sendHandlerMessageWithArg(148, notan, null);
                                }
                            } else {
                                slotImageList = new ArrayList();
                                for (Object obj : imageValues) {
                                    if (obj instanceof ValueHolder) {
                                        slotImageList.add((ValueHolder) obj);
                                    }
                                }
                                imageListPending = true;
                                // Two or more images need the first/last order check before they
                                // are stored. A single image, or an empty list from a slot with
                                // several directories, is stored as is and the walk moves on.
                                if (slotImageList.size() > 1) {
                                    if (ptpCommander.setValue(slotImageList.get(0)) != 1) {
                                        sendHandlerMessageWithArg(141, 0, null);
                                        startBadFileCheck();
                                    } else if (ptpCommander.setValue(slotImageList.get(slotImageList.size() - 1)) != 1) {
                                        sendHandlerMessageWithArg(141, 0, null);
                                        startBadFileCheck();
                                    }
                                } else {
                                    if (slot1Listed) {
                                        pendingHandles.addAll(slotImageList);
                                    } else if (slot2Listed) {
                                        pendingSlot2Handles.addAll(slotImageList);
                                    }
                                    sendHandlerMessage(130, noobj);
                                    if (directoryIndex < directoryCount) {
                                        if (ptpCommander.sendValueHolder(directoryList.get(directoryIndex)) != 1) {
                                            sendHandlerMessageWithArg(141, 0, null);
                                            startBadFileCheck();
                                        }
                                    } else {
                                        directoryIndex++;
                                        if (slot1Listed && slotIdList.size() > 1) {
                                            slot1Listed = false;
                                            slot2Listed = true;
                                            if (ptpCommander.sendValue(slotIdList.get(1)) != 1) {
                                                requestState = 100;
                                                sendHandlerMessageWithArg(148, 1, null);
                                            }
                                        } else {
                                            sendHandlerMessageWithArg(141, notan, null);
                                            startBadFileCheck();
                                        }
                                    }
                                }
                            }
                        } else {
                            sendHandlerMessageWithArg(141, notan, null);
                            startBadFileCheck();
                        }
                    } else {
                        // A failed image-list reply in a single-directory slot that still carries
                        // an empty list ends the walk with 148 and 1. Any other failure reports
                        // 141 with the code and runs the bad-file check on what was gathered.
                        if (noobj instanceof ArrayList) {
                            images = (ArrayList) noobj;
                        } else {
                            images = null;
                        }
                        if (1 == directoryCount && images != null && images.size() == 0) {
                            requestState = 100;
                            sendHandlerMessageWithArg(148, 1, null);
                        } else {
                            sendHandlerMessageWithArg(141, notan, null);
                            startBadFileCheck();
                        }
                    }
                }
                break;

            case NKL_RES_GET_DSC_CONDITION:
                requestState = 100;
                sendHandlerMessageWithArg(109, notan, noobj);
                break;

            case NKL_RES_GET_IMAGE:

                if (imageFetchFailed) {
                    requestState = 100;
                    sendHandlerMessageWithArg(121, notan, noobj);
                } else if (notan != 1) {
                    requestState = 100;
                    sendHandlerMessageWithArg(121, notan, noobj);
                    imageFetchFailed = true;
                } else {
                    imageFetchOk = true;
                }
                break;

            case NKL_RES_GET_THUMBNAIL:
                // Only states 144 and 106 take a thumbnail. The handlers get the packet's data
                // bytes, or null when the reply carried no packet.
                if (requestState == 144) {
                    requestState = 100;
                    if (noobj != null) {
                        sendHandlerMessageWithArg(143, notan, ((DataPacket) noobj).data);
                    } else {
                        sendHandlerMessageWithArg(143, notan, null);
                    }
                } else if (requestState == 106) {
                    requestState = 100;
                    if (noobj != null) {
                        sendHandlerMessageWithArg(106, notan, ((DataPacket) noobj).data);
                    } else {
                        sendHandlerMessageWithArg(106, notan, null);
                    }
                }
                break;

            case NKL_RES_GET_DIRECTORY_LIST:
                // State 104 answers requestDirectoryList: the stored list is replaced and
                // forwarded as 126, then 104 reports the result.
                if (requestState == 104) {
                    requestState = 100;
                    clearDirectoryList();
                    sendHandlerMessage(126, noobj);
                    directoryList = new ArrayList();
                    if (noobj instanceof ArrayList) {
                        for (Object obj : (ArrayList) noobj) {
                            if (obj instanceof ValueHolder) {
                                directoryList.add((ValueHolder) obj);
                            }
                        }
                    }
                    sendHandlerMessageWithArg(104, notan, noobj);
                } else if (requestState == 105) {
                    // State 105 answers requestObjectList: earlier results are cleared, the
                    // directories are kept in reverse of the reply's order, and a count request
                    // (command 29) is queued for each. For example, [d1, d2, d3] is stored as [d3,
                    // d2, d1], and count replies are matched to it through objectIndex.
                    if (notan == 1 && noobj != null && noobj instanceof ArrayList) {
                        clearObjectInfoList();
                        sendHandlerMessage(133, null);
                        if (completedDirectories != null) {
                            completedDirectories.clear();
                        }
                        sendHandlerMessage(126, noobj);
                        directoryList = new ArrayList();
                        for (Object obj : (ArrayList) noobj) {
                            if (obj instanceof ValueHolder) {
                                directoryList.add((ValueHolder) obj);
                            }
                        }
                        Collections.reverse(directoryList);
                        objectIndex = 0;
                        expectedObjectCount = 0;
                        receivedObjectCount = 0;
                        int size = directoryList.size();
                        if (size != 0) {
                            // Ask the camera for the number of objects in every directory
                            for (int count = 0; count < size; ++count) {
                                CommandSender commander = ptpCommander;
                                ValueHolder directory = directoryList.get(count);
                                int result;
                                if (directory != null) {
                                    result = commander.dispatcher.isAvailable(29);
                                    if (1 == result) {
                                        Operation operation = commander.dispatcher.getCommandCode(29);
                                        CommandPayload payload = new CommandPayload(commander.sessionId, 29, operation, directory);
                                        if (!commander.dispatcher.enqueue(payload)) {
                                            result = 0;
                                        }
                                    }
                                } else {
                                    result = 0;
                                }
                                // The first directory whose count request cannot be queued ends
                                // the listing with 105 and 0; requests already queued are not
                                // withdrawn.
                                if (result != 1) {
                                    requestState = 100;
                                    sendHandlerMessageWithArg(105, 0, null);
                                    break;
                                }
                            }
                            // Both exits leave the switch here, so the fallback below runs only
                            // for an empty, failed or non-list reply.
                            break;
                        }
                    }
                    requestState = 100;
                    sendHandlerMessageWithArg(105, notan, null);
                } else if (requestState == 140) {
                    // In state 140 the reply is a slot's directory list during the handle walk.
                    if (notan == 1 && noobj != null && noobj instanceof ArrayList) {
                        ArrayList<ValueHolder> directories = new ArrayList<>();
                        for (Object obj : (ArrayList) noobj) {
                            if (obj instanceof ValueHolder) {
                                directories.add(((ValueHolder) obj));
                            }
                        }
                        // Lists are cleared when slot 1 starts, or when slot 2 starts as the only
                        // slot. When slot 2 follows slot 1, what slot 1 gathered is kept.
                        if (slot1Listed || (slot2Listed && slotIdList.size() == 1)) {
                            clearAllLists();
                        }
                        directoryList = directories;
                        directoryCount = directoryList.size();
                        directoryIndex = 0;
                        sortCounter = 0;
                        imageListPending = false;
                        // A slot with no directories ends the walk when it is the only slot, hands
                        // over to slot 2 after slot 1, or runs the bad-file check after slot 2.
                        if (directoryCount == 0) {
                            if (slotIdList.size() == 1) {
                                requestState = 100;
                                sendHandlerMessageWithArg(148, notan, null);
                            } else if (slot1Listed) {
                                slot1Listed = false;
                                slot2Listed = true;
                                if (ptpCommander.sendValue(slotIdList.get(1)) != 1) {
                                    requestState = 100;
                                    sendHandlerMessageWithArg(148, 1, null);
                                }
                            } else if (slot2Listed) {
                                sendHandlerMessageWithArg(141, notan, null);
                                startBadFileCheck();
                            }
                        } else {
                            // Several directories need the first/last order check, which the
                            // object-info case finishes while imageListPending is false. A single
                            // directory has its images requested straight away.
                            if (directoryCount > 1) {
                                if (ptpCommander.setValue(directoryList.get(0)) != 1) {
                                    sendHandlerMessageWithArg(141, 0, null);
                                    startBadFileCheck();
                                } else if (ptpCommander.setValue(directoryList.get(directoryList.size() - 1)) != 1) {
                                    sendHandlerMessageWithArg(141, 0, null);
                                    startBadFileCheck();
                                }
                            } else {
                                if (ptpCommander.sendValueHolder(directoryList.get(directoryIndex)) != 1) {
                                    sendHandlerMessageWithArg(141, 0, null);
                                    startBadFileCheck();
                                }
                            }
                        }
                    } else {
                        requestState = 100;
                        sendHandlerMessageWithArg(148, notan, null);
                    }
                }
                break;

            case NKL_RES_START_TRANSFER:
                requestState = 100;
                sendHandlerMessageWithArg(137, notan, noobj);
                break;

            case NKL_RES_END_TRANSFER:
                requestState = 100;
                sendHandlerMessageWithArg(138, notan, noobj);
                break;

            case NKL_RES_GET_TRANSFER_LIST:
                // A missing list becomes an empty ListResult, so the woken requestTransferList
                // returns a non-null result; notan is written into total either way.
                if (noobj != null) {
                    transferList = (ListResult) noobj;
                } else {
                    transferList = null;
                    transferList = new ListResult();
                }
                transferList.total = notan;
                synchronized (transferLock) {
                    transferLock.notify();
                }
                break;

            case NKL_RES_DIRECT_PTP_COMMAND:
                // States 140 and 123 are left alone so that a direct command answered in the
                // middle of a handle walk or thumbnail listing does not end it.
                if (requestState != 140 && requestState != 123) {
                    requestState = 100;
                }
                sendHandlerMessageWithArg(1001, notan, noobj);
                break;
        }
    }

    /**
     * Stores the date's epoch milliseconds as the device's last connection time; returns 0
     * whatever the store does.
     */
    protected final int saveDbEntry(String deviceId, Date date) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        authDatabase.setLastConnectedDate(deviceId, date.getTime());
        return 0;
    }
    /**
     * The request methods share one pattern. In state 100 with an open session they send and,
     * mostly, set the state that awaits the reply. In state 122 they store their arguments and
     * requestStateTmp for replay and return true. Otherwise they return false. This one sends the
     * list without changing requestState, so other requests may follow at once.
     */
    protected final boolean requestImageDownloads(ArrayList<ValueHolder> handleList, int which) {
        if (requestState == 100) {
            if (sessionOpened) {
                return ptpCommander.setItemList(handleList, which) == 1;
            }
            return false;
        } else if (requestState == 122) {
            requestStateTmp = 107;
            pendingHandleList = handleList;
            pendingWhich = which;
            return true;
        }
        return false;
    }

    /**
     * which is kept only for replay; the direct path sends shootType alone.
     */
    protected final boolean requestExecuteRelease(int which, int shootType) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 112;
                if (ptpCommander.releaseShutter(shootType) != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
            return false;
        } else if (requestState == 122) {
            requestStateTmp = 112;
            pendingWhich = which;
            pendingShootType = shootType;
            return true;
        }
        return false;
    }

    /**
     * Starts one download. With position >= 0, a meta entry [cached info, transfer mode] is stored
     * for the save tasks; shootType 1, 2 and 3 choose NKL_AUTO, NKL_MANUAL and NKL_REMOTE, and
     * other values add no mode. With a negative position, any meta left by an add-object event
     * stays.
     */
    protected final boolean requestGetImage(int position, ValueHolder handle, int which, int shootType) {
        if (requestState == 100) {
            // Both flags are cleared before sending so the reply and the save task pair up for
            // this download only.
            imageFetchOk = false;
            imageFetchFailed = false;

            if (sessionOpened) {
                requestState = 121;
                ArrayList<Object> meta = new ArrayList();
                // Null when the handle's info was never cached; the meta entry then holds null at
                // index 0.
                ShootingInfo cacheInfo = objectInfoCache.get(handle.value);

                if (position >= 0) {
                    meta.add(cacheInfo);
                    switch (shootType) {
                        case 1:
                            meta.add(TransferSettings.TransferMode.NKL_AUTO);
                            break;
                        case 2:
                            meta.add(TransferSettings.TransferMode.NKL_MANUAL);
                            break;
                        case 3:
                            meta.add(TransferSettings.TransferMode.NKL_REMOTE);
                            break;
                        default:
                            break;
                    }
                    imageMeta.put(handle.value, meta);
                }

                // Cached info with one of the three delays that ImageSaveTask treats as movies
                // replaces which with 0x10.
                if (cacheInfo != null && (cacheInfo.delay == 12301 || cacheInfo.delay == 12299 || cacheInfo.delay == -18046)) {
                    which = 0x10;
                }

                int result = ptpCommander.setItemState(handle, which);

                if (result != 1) {
                    requestState = 100;
                    return false;
                }

                return true;
            }

            return false;
        } else if (requestState == 122) {
            requestStateTmp = 121;
            pendingImageWhich = position;
            pendingHandle = handle;
            pendingWhich = which;
            pendingImageType = shootType;
            return true;
        }
        return false;
    }

    public final void storeString(String key, String value) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        authDatabase.setProductModelNumber(key, value);
    }
    public final void storeBoolean(String key, boolean result) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        authDatabase.setClmRegistrationResult(key, result);
    }

    /**
     * cameraMode changes only after a successful send, or at once when deferred, so getCameraMode
     * reflects the mode a replay will ask for.
     */
    protected final boolean requestCameraMode(int mode) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 102;
                if (ptpCommander.setMode(mode) != 1) {
                    requestState = 100;
                    return  false;
                }
                cameraMode = mode;
                return true;
            }
            return false;
        } else if (requestState == 122) {
            requestStateTmp = 102;
            cameraMode = mode;
            return true;
        }
        return false;
    }

    /**
     * Uses the separate last-update database file.
     */
    protected final boolean storeLastUpdate(Date time) {
        authDatabase.open(context, "nkl_last_update_date.db");
        return authDatabase.setLastUpdateDate(time);
    }

    /**
     * With state 100 but no open session, this falls through to false.
     */
    protected final boolean requestChangeAfArea(int area1, int area2) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 113;
                if (ptpCommander.setPair(area1, area2) != 1) {
                    requestState = 100;
                    return  false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 113;
            pendingAfArea1 = area1;
            pendingAfArea2 = area2;
            return true;
        }
        return false;
    }

    protected final boolean requestChangeAfMode(boolean afMode) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 114;
                if (ptpCommander.setFlag(afMode) != 1) {
                    requestState = 100;
                    return  false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 114;
            pendingAfMode = afMode;
            return true;
        }
        return false;
    }

    /**
     * Adds a record for the device only if none exists; returns 0 whatever the store does.
     */
    protected final int removeDbEntry(String deviceId) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        authDatabase.insertCameraIfAbsent(deviceId);
        return 0;
    }

    /**
     * Starts a DisconnectThread on the shared camera link. Returns true whenever a session holder
     * exists, even if no thread starts. requestState is not changed.
     */
    public final boolean startListening() {
        if (ConnectionManager.getInstance().sessionHolder != null) {
            ConnectionCallback callback = ptpBridge.responseListener;
            if (callback != null) {
                try {
                    new DisconnectThread(SessionHolder.cameraLink, callback).start();
                } catch (IllegalThreadStateException e) {
                    Log.getStackTraceString(e);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * which and ratio are stored together for replay and sent as one pair.
     */
    protected final boolean requestChangeZoomRatio(int which, int ratio) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 115;
                if(ptpCommander.setIndexPair(which, ratio) != 1) {
                    requestState = 100;
                    return  false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 115;
            pendingWhich = which;
            pendingZoomRatio = ratio;
            return true;
        }
        return false;
    }

    /**
     * Handlers receive 131, 134, 135 and 132, in that order, each before its list is emptied.
     */
    protected final void clearAllLists() {
        clearDirectoryList();
        clearHandleLists();
        clearObjectInfoCache();
        clearObjectInfoList();
    }

    /**
     * Blocks until the object-info reply for the handle arrives, so it must run on a thread other
     * than the one that delivers replies. It sets state 124 whatever the current state. It returns
     * null when the send fails, the wait is interrupted or a disconnect wakes it.
     */
    protected final ShootingInfo requestObjectInfo(ValueHolder handle) {
        int result = 0;
        ShootingInfo object = null;
        pendingObjectInfo = null;
        // State and lock come before the request, so a quick response finds state 124 and can
        // only notify once this thread waits.
        requestState = 124;
        synchronized (directoryLock) {
            result = ptpCommander.setValue(handle);
            if (result != 1) {
                requestState = 100;
                return null;
            }
            // Wait until the object info response arrives
            try {
                directoryLock.wait();
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
            }
        }
        // A successful result is cached by handle value for requestGetImage; the state is freed in
        // every outcome.
        object = pendingObjectInfo;
        if (object != null)
            objectInfoCache.put(handle.value, object);
        requestState = 100;
        return object;
    }

    /**
     * Returns the names of the cameras the store lists as unregistered.
     */
    public final List<String> getDbKeys() {
        authDatabase.open(context, "nkl_lss_authentication.db");
        return authDatabase.getUnregisteredCameraNames();
    }

    /**
     * Returns the model number stored for the key.
     */
    public final String getDbString(String key) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        return authDatabase.getModelNumber(key);
    }

    public final String getDbValue(String deviceId) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        return authDatabase.getSerialNumber(deviceId);
    }

    public final boolean hasDbEntry(String deviceId) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        return authDatabase.hasCameraEntry(deviceId);
    }

    /**
     * Below API 23 the permission is granted at install time; from 23 on, a result of 0 is
     * PackageManager.PERMISSION_GRANTED.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        int perm = android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (perm == 0) {
            return true;
        }
        return false;
    }

    /**
     * Asks for the thumbnail of pendingHandles[bitmap] at position 0, while requestLargeThumbnail
     * uses 1; the reply goes out as 143. There is no deferral during a connect.
     */
    protected final boolean requestThumbnailBody(int bitmap) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 144;
                int result = ptpCommander.setItemPosition(pendingHandles.get(bitmap), 0);
                if (result != 1) {
                    requestState = 100;
                    return  false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * thumbnailHandle records the handle value so the state-144 object-info reply can be cached
     * under it.
     */
    protected final boolean requestThumbnailInfo(int index) {
        if (requestState == 100 && sessionOpened) {
            requestState = 144;
            thumbnailHandle = pendingHandles.get(index).value;
            int result = ptpCommander.setValue(pendingHandles.get(index));
            if (result != 1) {
                requestState = 100;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The stored milliseconds are wrapped in a Date as they are.
     */
    protected final Date getDbDate(String deviceId) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        long time = authDatabase.getLastConnectedDate(deviceId);
        return new Date(time);
    }

    /**
     * Sends without checking or setting requestState and has no deferral.
     */
    protected final boolean requestCaptureStatus() {
        if (sessionOpened) {
            return ptpCommander.sendAutoFocus() == 1;
        }
        return false;
    }

    protected final Date getLastUpdateDate() {
        authDatabase.open(context, "nkl_last_update_date.db");
        return authDatabase.getLastUpdateDate();
    }

    /**
     * The reply is handled by the state-104 branch of the directory-list case.
     */
    protected final boolean requestDirectoryList(int which) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 104;
                if (ptpCommander.sendValue(which) != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 104;
            pendingIntParam = which;
            return true;
        }
        return false;
    }

    /**
     * The directory handle is sent, and the reply is its image list, handled in state 123.
     */
    protected final boolean requestDirectoryThumbnail(ValueHolder handle) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 123;
                if (ptpCommander.sendValueHolder(handle) != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
            return false;
        } else if (requestState == 122) {
            requestStateTmp = 123;
            pendingHandle = handle;
            return true;
        }

        return false;
    }

    /**
     * Sends the commander's halfPressShutter command and awaits the reply in state 120, which the
     * NKL_RES_GET_DSC_INFO case forwards as 120.
     */
    protected final boolean requestDscInfo() {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 120;
                if (ptpCommander.halfPressShutter() != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 120;
            return true;
        }
        return false;
    }

    protected final boolean requestEndTransfer() {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 138;
                if (ptpCommander.endTransfer() != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 138;
            return true;
        }
        return false;
    }

    /**
     * Sends the commander's stopMovieRecording command and awaits the NKL_RES_GET_DSC_CONDITION
     * reply in state 109.
     */
    protected final boolean requestGetDscCondition() {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 109;
                if (ptpCommander.stopMovieRecording() != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 109;
            return true;
        }
        return false;
    }

    /**
     * Position 1 asks for the large thumbnail; the reply goes out as 106.
     */
    protected final boolean requestLargeThumbnail(ValueHolder handle) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 106;
                if (ptpCommander.setItemPosition(handle, 1) != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 106;
            pendingHandle = handle;
            return true;
        }
        return false;
    }

    /**
     * If the commander is already connected, the session is marked open and 122 with 1 is sent at
     * once. Otherwise, from state 100 or 122, the state becomes 122 and a connect command is sent,
     * so true means only that the command went out. Any other state returns false.
     */
    protected final boolean openSession() {
        if (ptpCommander.isConnected()) {
            requestState = 100;
            sessionOpened = true;
            sendHandlerMessageWithArg(122, 1, null);
            return true;
        } else if (requestState == 100 || requestState == 122) {
            requestState = 122;
            if (ptpCommander.connect() != 1) {
                requestState = 100;
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sends the same command as requestSlotList, but state 140 instead of 103 makes the slot-list
     * reply start the full handle walk rather than just being forwarded.
     */
    protected final boolean requestObjectHandles() {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 140;
                if (ptpCommander.startMovieRecording() != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 140;
            return true;
        }
        return false;
    }

    /**
     * objectInfoList is emptied, with message 132, before the directory list is requested.
     */
    protected final boolean requestObjectList(int which) {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 105;
                clearObjectInfoList();
                if (ptpCommander.sendValue(which) != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 105;
            pendingIntParam = which;
            return true;
        }
        return false;
    }

    /**
     * Sends without setting requestState; a failed send returns false and leaves the state
     * untouched.
     */
    protected final boolean requestSetShootMode(int focusMode) {
        if (requestState == 100) {
            if (sessionOpened) {
                if (ptpCommander.requestData(focusMode) != 1) {
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 111;
            pendingFocusMode = focusMode;
            return true;
        }
        return false;
    }

    /**
     * Queues command 2 in state 145, and the reply is forwarded as 145. With no open session, 145
     * with 1 is sent at once and true is returned. With an open session but another request
     * running, the call returns false.
     */
    protected final boolean closeSession() {
        if (sessionOpened) {
            if (requestState == 100) {
                requestState = 145;
                CommandSender commander = ptpCommander;
                int result = commander.dispatcher.isAvailable(2);
                if (1 == result) {
                    Operation operation = commander.dispatcher.getCommandCode(2);
                    CommandPayload payload = new CommandPayload(commander.sessionId, 2, operation, null);
                    if (!commander.dispatcher.enqueue(payload)) {
                        result = 0;
                    }
                }
                if (result != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else {
            sendHandlerMessageWithArg(145, 1, null);
            return true;
        }
        return false;
    }

    /**
     * Sends the commander's reset command in state 108.
     */
    protected final boolean requestLiveViewOn() {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 108;
                if (ptpCommander.sendReset() != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 108;
            return true;
        }
        return false;
    }

    /**
     * State 103 makes the slot-list reply a plain 103 message.
     */
    protected final boolean requestSlotList() {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 103;
                if (ptpCommander.startMovieRecording() != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 103;
            return true;
        }
        return false;
    }

    protected final boolean requestStartLiveView() {
        if (requestState == 100) {
            if (sessionOpened) {
                requestState = 110;
                if (ptpCommander.startLiveView() != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 110;
            return true;
        }
        return false;
    }

    /**
     * The storage permission is checked first. Without it, the denial is announced, auto-import is
     * turned off and false is returned with the state unchanged.
     */
    protected final boolean requestStartTransfer() {
        if (requestState == 100) {
            if (sessionOpened) {
                if (!hasStoragePermission()) {
                    notifyStoragePermissionDenied();
                    return false;
                }
                requestState = 137;
                if (ptpCommander.startTransfer() != 1) {
                    requestState = 100;
                    return false;
                }
                return true;
            }
        } else if (requestState == 122) {
            requestStateTmp = 137;
            return true;
        }
        return false;
    }

    /**
     * Sends without setting requestState.
     */
    protected final boolean requestStartLiveViewCheck() {
        if (requestState == 100) {
            if (sessionOpened) {
                return ptpCommander.sendSetting() == 1;
            }
        } else if (requestState == 122) {
            requestStateTmp = 118;
            return true;
        }
        return false;
    }

    protected final boolean requestStopLiveView() {
        if (requestState == 100) {
            if (sessionOpened) {
                return ptpCommander.stopLiveView() == 1;
            }
        } else if (requestState == 122) {
            requestStateTmp = 116;
            return true;
        }
        return false;
    }

    /**
     * Blocks until the transfer-list reply arrives and returns it. Returns null when another
     * request is running or the command cannot be queued. imageMessage.arg1 receives the send
     * result: 1 on success, 0 when the dispatcher refuses the payload, or whatever other value
     * isAvailable returned.
     */
    protected final ListResult requestTransferList(Message imageMessage) {
        int result = 0;
        imageMessage.arg1 = 0;
        if (requestState == 100) {
            requestState = 139;
            transferList = null;
            CommandSender commander = ptpCommander;
            int check = commander.dispatcher.isAvailable(22);
            if (1 == check) {
                Operation operation = commander.dispatcher.getCommandCode(22);
                CommandPayload payload = new CommandPayload(commander.sessionId, 22, operation, null);
                if (commander.dispatcher.enqueue(payload)) {
                    result = check;
                }
            } else {
                result = check;
            }
            imageMessage.arg1 = result;
            if (imageMessage.arg1 != 1) {
                requestState = 100;
                return null;
            }
            // Wait until the transfer list response arrives (unless it already has: it sets
            // transferList before it notifies under the lock)
            synchronized (transferLock) {
                try {
                    if (transferList == null) transferLock.wait();
                } catch (InterruptedException e) {
                    Log.getStackTraceString(e);
                }
            }
            requestState = 100;
            return transferList;
        }
        return null;
    }

    public final void updateDbString(String key, String value) {
        authDatabase.open(context, "nkl_lss_authentication.db");
        authDatabase.setProductSerialNumber(key, value);
    }

    /**
     * Parses text of the form year-month-day hour:minute:second as GMT and returns epoch
     * milliseconds. Splitting on ':', '-' or whitespace must give exactly six parts; any other
     * count returns 0. A non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    public static long parseTimestampMillis(String timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        String[] parts = Pattern.compile(":|-|\\s").split(timestamp, 0);
        if (parts.length == 6) {
            // Months are 1-based in the text and 0-based in Calendar, so 3 becomes 2. Milliseconds
            // are set to 0.
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5]));
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }
        return 0L;
    }

    /**
     * Puts the slot-2 handles after slot 1's in pendingHandles and asks for object info on each in
     * state 147; the object-info case judges the replies. An empty list ends at once with 148. The
     * sending loop stops at the first failed send: if that is the first handle, the state is
     * freed; otherwise badFileFound lets the next reply end the check.
     */
    private void startBadFileCheck() {
        int i;
        requestState = 147;
        pendingHandles.addAll(pendingSlot2Handles);
        if (pendingHandles.size() == 0) {
            requestState = 100;
            sendHandlerMessageWithArg(148, 1, null);
        }
        badFileTotal = 0;
        badFileChecked = 0;
        badFileFound = false;
        bluetoothConnected = false;
        if (badFileIndexes != null) {
            badFileIndexes.clear();
        }
        if (pendingHandles != null) {
            badFileTotal = pendingHandles.size();
            bluetoothConnected = isCameraConnected();
            for (i = 0; i < badFileTotal; i++) {
                int result = ptpCommander.setValue(pendingHandles.get(i));
                if (result == 1) {
                    continue;
                } else {
                    badFileFound = true;
                    if (i == 0) {
                        requestState = 100;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Each handler gets its own Message from the pool, because a Message that is already queued
     * cannot be sent again.
     */
    private void sendHandlerMessage(int which, Object object) {
        if (messageHandlers != null) {
            int size = messageHandlers.size();
            for (int i = 0; i < size; i++) {
                Message message = Message.obtain();
                message.what = which;
                message.obj = object;
                messageHandlers.get(i).sendMessage(message);
            }
        }
    }
    void sendHandlerMessageWithArg(int which, int arg, Object object) {
        if (messageHandlers != null) {
            int size = messageHandlers.size();
            for (int i = 0; i < size; i++) {
                Message message = Message.obtain();
                message.what = which;
                message.arg1 = arg;
                message.obj =object;
                messageHandlers.get(i).sendMessage(message);
            }
        }
    }
    /**
     * The camera mode last sent or deferred; read by the add-object notification and by
     * getCameraMode.
     */
    private int cameraMode;
    /**
     * The pending fields hold the arguments of a request deferred during a connect until the
     * open-session reply replays it.
     */
    private int pendingIntParam;
    private ValueHolder pendingHandle;
    private ArrayList<ValueHolder> pendingHandleList;
    private int pendingWhich;
    private int pendingShootType;
    private int pendingAfArea1;
    private int pendingAfArea2;
    private boolean pendingAfMode;
    private int pendingZoomRatio;
    private int pendingFocusMode;
    private int pendingImageWhich;
    private int pendingImageType;
    /**
     * Reply slot for requestTransferList, set by the transfer-list reply before it notifies.
     */
    private ListResult transferList;
    /**
     * Reply slot for requestObjectInfo, cleared before each request.
     */
    private ShootingInfo pendingObjectInfo;
    /**
     * Images of the directory being walked, held while their first/last order check runs.
     */
    private ArrayList<ValueHolder> slotImageList;
    /**
     * slot1Listed and slot2Listed mark which slot the handle walk is currently listing.
     */
    private boolean slot1Listed;
    private boolean slot2Listed;
    /**
     * True while a directory's image list awaits its order check; false means that object-info
     * replies during the walk belong to the directory-list order check.
     */
    private boolean imageListPending;
    /**
     * Counts the two object-info replies of an order check; sortAnchor holds the first and
     * sortCurrent the second.
     */
    private int sortCounter;
    private ShootingInfo sortAnchor;
    private ShootingInfo sortCurrent;
    /**
     * Handle value of the thumbnail whose info was requested; it is the cache key for the
     * state-144 reply.
     */
    private int thumbnailHandle;
    /**
     * Storage IDs found in the slot list: slot 1's first when present, then slot 2's.
     */
    private ArrayList<Integer> slotIdList;

    /**
     * The service doubles as the Context. The bridge is built with this controller before
     * ptpCommander is read from it, so that order has to stay. Both lock objects are final and are
     * built last.
     */
    public BackgroundCameraController(LSBackgroundService service) {
        messageHandlers = null;
        ptpCommander = null;
        requestState = 100;
        context = null;

        this.service = null;
        objectInfoList = new ArrayList<>();
        completedDirectories = new ArrayList<>();
        pendingHandles = new ArrayList<>();
        pendingSlot2Handles = new ArrayList<>();
        objectInfoCache = new Hashtable<>();
        objectIndex = 0;
        transferCount = 0;
        directoryCount = 0;
        directoryIndex = 0;
        expectedObjectCount = 0;
        receivedObjectCount = 0;
        requestStateTmp = 100;
        cameraMode = 0;
        pendingIntParam = 0;
        pendingHandle = null;
        pendingHandleList = null;
        pendingWhich = 0;
        pendingShootType = 0;
        pendingAfArea1 = 0;
        pendingAfArea2 = 0;
        pendingAfMode = false;
        pendingZoomRatio = 0;
        pendingFocusMode = 0;
        pendingImageWhich = 0;
        pendingImageType = 0;
        imageMeta = new HashMap<>();
        transferList = null;
        pendingObjectInfo = null;
        authDatabase = null;
        imageFetchOk = false;
        imageFetchFailed = false;
        badFileIndexes = new ArrayList<>();
        badFileTotal = 0;
        badFileChecked = 0;
        badFileFound = false;
        bluetoothConnected = false;
        userTag = "";
        slotIdList = new ArrayList<>();
        this.service = service;
        this.context = service;
        ptpBridge = new CameraModelBridge(this);
        ptpCommander = ptpBridge.cameraState;
        authDatabase = new CameraAuthStore();
        directoryLock = new Object();
        transferLock = new Object();
    }

    private int transferCount;
    /**
     * directoryCount and directoryIndex track the directories of the slot being walked; each
     * image-list reply advances the index.
     */
    private int directoryCount;
    private int directoryIndex;
    /**
     * expectedObjectCount and receivedObjectCount pair up the object-info replies in
     * requestObjectList's flow.
     */
    private int expectedObjectCount;
    private int receivedObjectCount;
    /**
     * Position in directoryList that the next count reply answers.
     */
    private int objectIndex;
    /**
     * Directories from the latest directory-list reply; requestObjectList's flow keeps them in
     * reverse order.
     */
    protected ArrayList<ValueHolder> directoryList;
    /**
     * One entry per object-info reply in requestObjectList's flow, null for a failed reply.
     */
    protected ArrayList<ShootingInfo> objectInfoList;
    /**
     * Copies of the directories that reported objects in requestObjectList's flow.
     */
    protected ArrayList<ValueHolder> completedDirectories;
    /**
     * Image handles collected by the walk or by the thumbnail listing; requestThumbnailInfo and
     * requestThumbnailBody index into it.
     */
    protected ArrayList<ValueHolder> pendingHandles;
}
