/*
 * Turns broadcasts from the background service into Handler messages for registered screens, keeps
 * cached camera directory and object handle lists, and shows toast notices. Screens register a
 * Handler, and ActionReceiver either updates a cached list, shows a notice, or forwards the
 * broadcast to every handler with the message id, result codes and payload taken from the intent.
 * onCreate starts activity visibility tracking, seeds preferences, compacts the image database and
 * starts watching the app folder, but does not call registerActions, which is what starts service
 * broadcasts flowing. The bound service in backgroundService supplies the camera label for notices
 * and the connection state, and it calls back through serviceCallback, whose progress steps reach
 * the same handlers.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.DeviceStringId;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundServiceCallback;
import com.belvelia.snapbridge.cmruact.ui.background.ProgressCounts;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryGroup;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UnknownFormatConversionException;

public class LSApplication extends Application {

    /**
     * CallBackリスナ
     */
    ActivityCallback eventListener;
    /**
     * Written only by LifecycleTracker with AppState values; it stays 0 until the first activity
     * starts, and isForeground treats 0 like background.
     */
    protected int visibilityState;
    /**
     * Null until onCreate creates and registers it.
     */
    public LifecycleTracker lifecycleTracker;

    /**
     * Values for visibilityState; isForeground relies on STATE_BACKGROUND being the lowest of the
     * three.
     */
    public static final class AppState {
        public static final int STATE_BACKGROUND = 1;
        public static final int STATE_FOREGROUND = 2;
        public static final int STATE_MULTI_ACTIVITY = 3;
    }

    /**
     * Replaces the handler that gets the BLE connect, BLE disconnect and unread-count messages
     * from ActionReceiver; until this is called, those messages go to the handler created with the
     * application.
     */
    public final void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * Counts the screens opened from the camera tab; CameraTopActivity logs the count.
     */
    public static final class Navigation {
        /**
         * Starts at 0 for each process.
         */
        public int runId = 0;

        /**
         * A plain increment without locking; after Integer.MAX_VALUE it wraps to
         * Integer.MIN_VALUE.
         */
        public final void advance() {
            runId++;
        }
    }

    /**
     * Only one instance exists per process, because the application object lives as long as the
     * process.
     */
    public final Navigation navigation = new Navigation();

    /**
     * Handlers that receive every forwarded broadcast and every service progress step; addHandler
     * keeps duplicates out, and onTerminate sets the field to null.
     */
    protected ArrayList<Handler> handlers = new ArrayList<>();
    public Handler serviceHandler = null;
    public ILSBackgroundService backgroundService = null;
    private HashMap<Integer, ArrayList<Handler>> handlerMap = new HashMap<>();
    protected int retryCount = 0;

    /**
     * Both receivers are created with the application; registerActions registers actionReceiver
     * and onCreate registers localeReceiver.
     */
    protected LSApplication.ActionReceiver actionReceiver = new LSApplication.ActionReceiver();
    protected LSApplication.LocaleReceiver localeReceiver = new LSApplication.LocaleReceiver();

    /**
     * Replaced or set to null by the directory-handle-list broadcast and emptied by the matching
     * clear broadcast, so any reader must check for null.
     */
    protected ArrayList<ValueHolder> directoryList = null;
    /**
     * Never reassigned in this class, so unlike directoryList it is never null; each
     * directory-info broadcast appends one entry.
     */
    protected ArrayList<ShootingInfo> directoryInfos = new ArrayList<>();
    /**
     * Also never reassigned and so never null; each not-empty-directory broadcast appends one
     * handle.
     */
    protected ArrayList<ValueHolder> notEmptyDirectoryHandles = new ArrayList<>();
    /**
     * Replaced by the object-handle-list broadcast, extended by the add broadcast, filtered by the
     * no-data reply with id 148, and set to null whenever a list extra is missing.
     */
    protected ArrayList<ValueHolder> objectHandles = new ArrayList<>();

    /**
     * The wrapper makes single calls synchronized, but iterating still needs a lock on the list
     * itself.
     */
    protected List<GalleryGroup> galleryItems = Collections.synchronizedList(new ArrayList<GalleryGroup>());

    protected HashSet<Object> observers = new HashSet<>();

    protected ArrayList<TransferSettings> messageListeners = new ArrayList<>();

    /**
     * Indices into objectHandles taken from file-type-check broadcasts, newest first; the no-data
     * reply with id 141 empties it and the reply with id 148 uses it to filter objectHandles.
     */
    private ArrayList<Integer> removedIndices = new ArrayList<>();
    /**
     * Built in onCreate and rebuilt on each locale change; showNotice does nothing while it is
     * null.
     */
    private ToastNotifier notifier;
    /**
     * Opened with initialize and closed with release around each use, both in onCreate and in the
     * DELETE handling of directoryObserver.
     */
    private ImageFileManager fileStore;
    /**
     * Read and written only through the synchronized setReady and isReady; ActionReceiver clears
     * it on camera connect and disconnect broadcasts.
     */
    private boolean ready = false;

    /**
     * Returns the live list rather than a copy, so the caller sees later additions and removals.
     */
    protected final ArrayList<Handler> getHandlers() {
        return handlers;
    }

    /**
     * Synchronized on the application, the same lock onStep holds while it iterates, so an
     * addition cannot interleave with a progress broadcast; adding a handler that is already
     * present does nothing.
     */
    protected final synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Removing a handler that is not in the list does nothing.
     */
    protected final synchronized void removeHandler(Handler handler) {
        if (handlers.contains(handler)) {
            handlers.remove(handler);
        }
    }

    /**
     * Registers actionReceiver for the service actions its switch handles; an action missing from
     * this filter never reaches the receiver, and one listed here without a case falls to default
     * and is dropped.
     */
    public final void registerActions() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("act_service_res_nis_signup_clm_user");
        intentFilter.addAction("act_service_res_nis_confirm_existing_nis");
        intentFilter.addAction("act_service_res_nis_signup_clm_user_with_existing_nisuser");

        intentFilter.addAction("act_service_res_nis_upload_image");
        intentFilter.addAction("act_service_res_nis_upload_cancel");

        intentFilter.addAction("act_service_res_nis_get_country_master");
        intentFilter.addAction("act_service_res_nis_get_terms_of_service");
        intentFilter.addAction("act_service_res_nis_agree_terms_of_service");
        intentFilter.addAction("act_service_res_nis_signin_clm_user_use_access_token");
        intentFilter.addAction("act_service_res_nis_signin_clm_user");
        intentFilter.addAction("act_service_res_nis_register_product");
        intentFilter.addAction("act_service_res_nis_get_latest_firmware_info");
        intentFilter.addAction("act_service_res_nis_check_password_nisuser");
        intentFilter.addAction("act_service_res_nis_confirm_existing_clm");
        intentFilter.addAction("act_service_res_start_camera_connect_list");
        intentFilter.addAction("act_service_notify_camera_list");
        intentFilter.addAction("act_service_res_end_camera_connect_list");
        intentFilter.addAction("act_service_res_connect_camera_connect");
        intentFilter.addAction("act_service_notify_ble_camera_disconnect");
        intentFilter.addAction("act_service_res_disconnect_camera");
        intentFilter.addAction("act_service_notify_manual_transfer_start");
        intentFilter.addAction("act_service_notify_manual_transfer_one_comp");
        intentFilter.addAction("act_service_notify_manual_transfer_all_comp");
        intentFilter.addAction("act_service_res_end_manual_transfer");
        intentFilter.addAction("act_service_res_stop_ptp_service");
        intentFilter.addAction("act_service_notify_auto_transfer_start");
        intentFilter.addAction("act_service_notify_auto_transfer_one_comp");
        intentFilter.addAction("act_service_notify_auto_transfer_all_comp");
        intentFilter.addAction("act_service_res_connect");
        intentFilter.addAction("act_service_res_connect_wifi");
        intentFilter.addAction("act_service_res_connect_bt");
        intentFilter.addAction("act_service_res_disconnect");
        intentFilter.addAction("act_service_notify_ptp_connect");
        intentFilter.addAction("act_service_notify_ptp_disconnect");
        intentFilter.addAction("act_service_res_bt_pairing");
        intentFilter.addAction("act_service_res_ble_read_characteristic");
        intentFilter.addAction("act_service_res_open_session");
        intentFilter.addAction("act_service_res_close_session");
        intentFilter.addAction("act_service_res_ptp_data");
        intentFilter.addAction("act_service_res_list_integer_data");
        intentFilter.addAction("act_service_res_list_handle_data");
        intentFilter.addAction("act_service_res_no_data");
        intentFilter.addAction("act_service_notify_ptp_data");
        intentFilter.addAction("act_service_notify_int_data");
        intentFilter.addAction("act_service_notify_boolean_data");
        intentFilter.addAction("act_service_notify_no_data");
        intentFilter.addAction("act_service_notify_directory_handle_list");
        intentFilter.addAction("act_service_notify_directory_info_list_add");
        intentFilter.addAction("act_service_notify_not_empty_directory_handle_list_add");
        intentFilter.addAction("act_service_notify_object_handle_list");
        intentFilter.addAction("act_service_notify_object_handle_list_add");
        intentFilter.addAction("act_service_notify_object_info_list_add");
        intentFilter.addAction("act_service_notify_thumbnail_list_add");
        intentFilter.addAction("act_service_notify_file_type_check");
        intentFilter.addAction("act_service_notify_directory_handle_list_crear");
        intentFilter.addAction("act_service_notify_directory_info_list_crear");
        intentFilter.addAction("act_service_notify_not_empty_directory_handle_list_crear");
        intentFilter.addAction("act_service_notify_object_handle_list_crear");
        intentFilter.addAction("act_service_notify_object_info_list_crear");
        intentFilter.addAction("act_service_notify_thumbnail_list_crear");
        intentFilter.addAction("act_service_notify_ble_camera_connect");
        intentFilter.addAction("act_service_notify_not_yet_read_count");
        intentFilter.addAction("act_service_notify_camera_disconnect");
        intentFilter.addAction("act_service_notify_camera_connect");
        intentFilter.addAction("act_service_notify_ble_camera_battery");
        intentFilter.addAction("act_service_notify_camera_battery");
        intentFilter.addAction("act_service_notify_camera_battery_low");
        intentFilter.addAction("act_service_notify_out_of_space");
        intentFilter.addAction("act_service_notify_storage_shortage");
        intentFilter.addAction("act_service_notify_storage_permission_deny");
        intentFilter.addAction("act_service_notify_auto_transfer_time_pass");
        intentFilter.addAction("act_service_notify_enter_time_zone");
        intentFilter.addAction("act_service_notify_get_out_of_time_zone");
        intentFilter.addAction("act_service_res_get_camera_name_use_macaddress");
        intentFilter.addAction("act_service_res_power_control");
        intentFilter.addAction("act_service_res_disconnected");
        intentFilter.addAction("act_service_notify_ble_auto_connect_state");
        intentFilter.addAction("act_service_notify_ble_auto_connect_start");
        intentFilter.addAction("act_service_notify_ble_auto_connect_end");
        intentFilter.addAction("act_service_notify_store_removed");
        intentFilter.addAction("act_service_notify_live_view_power_off");
        intentFilter.addAction("act_service_notify_file_saved");

        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps out of this
        // receiver; older versions lack the flag and use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LSApplication.this.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            LSApplication.this.registerReceiver(actionReceiver, intentFilter);
        }
    }

    /**
     * ActionReceiver
     *
     * ActionReceiverクラス.
     */
    public final class ActionReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread for each registered action. Each case updates a cache, shows a
         * notice or fills msg.obj, and sets isDoSend and isDoSend2. After the switch, when
         * isDoSend holds, every handler gets its own Message: what comes from the message-id extra
         * (21000 if absent), arg1 from the ret extra, arg2 from ret2 only when isDoSend2 is set,
         * and obj is the shared msg.obj.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // count is read once, before the switch, and both dispatch loops use that size.
            ArrayList<Handler> handlers = getHandlers();

            // Starts true, so a case that only breaks is still forwarded to every handler; cases
            // that consume the broadcast themselves set it to false.
            boolean isDoSend = true;
            // Set only by cases whose reply carries a second result code in the ret2 extra.
            boolean isDoSend2 = false;

            // Serves only as a holder for the payload; this Message is never sent itself, because
            // each handler gets a fresh one that carries msg.obj.
            Message msg = Message.obtain();
            int count = handlers.size();
            // Parameters for showNotice; both slots stay 0 unless a case fills them.
            int exres[] = new int[2];

            switch (intent.getAction()) {

                case "act_service_res_bt_pairing":
                    break;
                case "act_service_res_get_camera_name_use_macaddress":
                    // The Serializable extra is forwarded as it is.
                    msg.obj = intent.getSerializableExtra("act_service_key_camera_name_use_mac");
                    break;

                case "act_service_res_nis_signup_clm_user":
                case "act_service_res_nis_agree_terms_of_service":
                case "act_service_res_nis_register_product":
                    // Read as a plain int defaulting to 0, while the existing-user variant below
                    // reads the same key as a Serializable.
                    int duration = intent.getIntExtra("act_service_key_account_duration", 0);
                    msg.obj = duration;
                    isDoSend2 = true;
                    break;
                case "act_service_res_nis_signup_clm_user_with_existing_nisuser":
                    msg.obj = intent.getSerializableExtra("act_service_key_account_duration");
                    isDoSend2 = true;
                    break;
                case "act_service_res_nis_get_terms_of_service":
                    msg.obj = intent.getSerializableExtra("act_service_key_terms_service");
                    isDoSend2 = true;
                    break;
                case "act_service_res_nis_confirm_existing_nis":
                    msg.obj = intent.getSerializableExtra("act_service_key_confirm_exis_nis");
                    isDoSend2 = true;
                    break;
                case "act_service_res_nis_get_country_master":
                    msg.obj = intent.getSerializableExtra("act_service_key_country_master");
                    isDoSend2 = true;
                    break;
                case "act_service_res_nis_confirm_existing_clm":
                    msg.obj = intent.getSerializableExtra("act_service_key_confirm_exis_clm");
                    isDoSend2 = true;
                    break;
                case "act_service_res_nis_signin_clm_user_use_access_token":
                case "act_service_res_nis_check_password_nisuser":
                    isDoSend2 = true;
                    break;
                case "act_service_res_nis_signin_clm_user":
                    msg.obj = intent.getSerializableExtra("act_service_key_clm_user");
                    isDoSend2 = true;
                    break;
                case "act_service_res_nis_get_latest_firmware_info":
                    msg.obj = intent.getSerializableExtra("act_service_key_firmware_info");
                    isDoSend2 = true;
                    break;
                case "act_service_res_ble_read_characteristic":
                    msg.obj = intent.getSerializableExtra("act_service_key_read_characteristic");
                    isDoSend2 = true;
                    break;
                case "act_service_res_start_camera_connect_list":
                    break;
                case "act_service_notify_camera_list":
                    msg.obj = intent.getSerializableExtra("act_service_key_camera_list");
                    break;
                case "act_service_res_end_camera_connect_list":
                    break;
                case "act_service_res_connect_camera_connect":
                    break;
                case "act_service_notify_ble_camera_disconnect":
                    // Goes to uiHandler and also, since isDoSend stays true, to every registered
                    // handler; msg.obj has not been set at this point, so disconnectMsg carries no
                    // payload, and 20028 is used when the intent has no message id.
                    Message disconnectMsg = Message.obtain();
                    disconnectMsg.what = intent.getIntExtra("act_service_key_message_id", 20028);
                    disconnectMsg.arg1 = intent.getIntExtra("act_service_key_ret", 0);
                    disconnectMsg.obj = msg.obj;
                    uiHandler.sendMessage(disconnectMsg);
                    break;
                case "act_service_res_disconnect_camera":
                    break;
                case "act_service_notify_manual_transfer_start":
                    break;
                case "act_service_notify_manual_transfer_one_comp":
                    // The same extra is read twice: once cast to ProgressCounts for the null
                    // check, and once as the payload handed to the handlers.
                    ProgressCounts oneInfo15 = (ProgressCounts) intent.getSerializableExtra("act_service_key_transfer_prog");
                    msg.obj = intent.getSerializableExtra("act_service_key_transfer_prog");
                    if (oneInfo15 != null) {
                        StringBuilder builder = new StringBuilder("NKL_BROADCAST_NOTIFY_MANUAL_TRANSFER_ONE_COMP ");
                        builder.append("TotalNum:").append(oneInfo15.thirdCount).append(" ,TransferredNum:").append(oneInfo15.firstCount).append(" ,FailureNum:").append(oneInfo15.secondCount);
                    }
                    break;
                case "act_service_notify_manual_transfer_all_comp":
                    msg.obj = intent.getSerializableExtra("act_service_key_transfer_prog");
                    ProgressCounts allInfo16 = (ProgressCounts) intent.getSerializableExtra("act_service_key_transfer_prog");
                    if (allInfo16 != null) {
                        StringBuilder builder = new StringBuilder("NKL_BROADCAST_NOTIFY_MANUAL_TRANSFER_ALL_COMP ");
                        builder.append("TotalNum:").append(allInfo16.thirdCount).append(" ,TransferredNum:").append(allInfo16.firstCount).append(" ,FailureNum:").append(allInfo16.secondCount);

                        // exres becomes {transferred, total minus transferred}: thirdCount 10 with
                        // firstCount 7 gives {7, 3}, which picks the partial-result notice, while
                        // {10, 0} picks the all-success notice.
                        exres[0] = allInfo16.firstCount;
                        exres[1] = allInfo16.thirdCount - allInfo16.firstCount;
                        if (exres[1] > 0) {
                            showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_MANUAL_TRANSFER_ALL_COMP, exres);
                        } else {
                            showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_MANUAL_TRANSFER_ALLSUCCESS_COMP, exres);
                        }
                    }
                    break;
                case "act_service_res_end_manual_transfer":
                    break;
                case "act_service_res_stop_ptp_service":
                    break;
                case "act_service_res_connect":
                    break;
                case "act_service_res_connect_wifi":
                case "act_service_res_connect_bt":
                    break;
                case "act_service_notify_ble_auto_connect_start":
                case "act_service_notify_ble_auto_connect_state":
                    break;
                case "act_service_notify_ble_auto_connect_end":
                    break;
                case "act_service_res_disconnect":
                case "act_service_notify_ptp_connect":
                case "act_service_notify_ptp_disconnect":
                    break;
                case "act_service_res_open_session":
                case "act_service_res_close_session":
                    break;
                case "act_service_res_ptp_data":
                    // The Parcelable is forwarded unchanged, and each handler casts it to the type
                    // it expects.
                    Parcelable ptpData = intent.getParcelableExtra("act_service_key_controller_data");
                    msg.obj = ptpData;
                    break;
                case "act_service_res_list_integer_data":
                    // Null when the extra is missing, and the handlers then get a null payload.
                    ArrayList<Integer> dataIntegers = intent.getIntegerArrayListExtra("act_service_key_controller_data");
                    msg.obj = dataIntegers;
                    break;
                case "act_service_res_list_handle_data":
                    // Each Integer is wrapped in a ValueHolder so handlers get the same element
                    // type as the cached handle lists; the extra must be present because the loop
                    // dereferences it.
                    ArrayList<Integer> dataHandles = intent.getIntegerArrayListExtra("act_service_key_controller_data");

                    ArrayList<ValueHolder> dataWrappers = new ArrayList<ValueHolder>();
                    for (Integer integer : dataHandles) {
                        dataWrappers.add(new ValueHolder(integer.intValue()));
                    }
                    msg.obj = dataWrappers;
                    break;
                case "act_service_res_no_data":
                    msg.obj = null;
                    // Message id 141 discards the indices gathered by earlier file-type checks,
                    // and id 148 applies them; any other id is just forwarded with a null payload.
                    if (intent.getIntExtra("act_service_key_message_id", -1) == 141) {
                        if (removedIndices != null) {
                            removedIndices.clear();
                        }
                    } else if (intent.getIntExtra("act_service_key_message_id", -1) == 148) {
                        // Drop the handles whose indices were collected by the file type checks
                        if (removedIndices != null && removedIndices.size() > 0 && objectHandles != null) {
                            // The list is rebuilt rather than trimmed in place, so earlier
                            // removals cannot shift later indices: handles [a, b, c, d] with
                            // indices [2, 0] give [b, d]. contains boxes i to an Integer, so it
                            // compares values, not positions.
                            ArrayList<ValueHolder> newHandles = new ArrayList<>();
                            for (int i = 0; i < objectHandles.size(); i++) {
                                if (!removedIndices.contains(i)) {
                                    newHandles.add(objectHandles.get(i));
                                }
                            }
                            objectHandles = newHandles;
                        }
                    }
                    break;
                case "act_service_notify_ptp_data":
                    msg.obj = intent.getParcelableExtra("act_service_key_controller_data");
                    break;
                case "act_service_notify_int_data":
                    // The payload is read as a String extra.
                    msg.obj = intent.getStringExtra("act_service_key_controller_data");
                    break;
                case "act_service_notify_boolean_data":
                    // Boxed to a Boolean, and false when the extra is missing.
                    msg.obj = intent.getBooleanExtra("act_service_key_controller_data", false);
                    break;
                case "act_service_notify_no_data":
                    msg.obj = null;
                    break;
                case "act_service_notify_directory_handle_list":
                    // Only ValueHolder elements are kept, and a missing extra sets directoryList
                    // to null rather than empty; the broadcast is consumed here and the handlers
                    // are not told.
                    ArrayList<?> extra2 = intent.getParcelableArrayListExtra("act_service_key_controller_data");
                    if (extra2 != null) {
                        ArrayList<ValueHolder> handleList = new ArrayList<>();
                        for (Object object : extra2) {
                            if (object instanceof ValueHolder) {
                                handleList.add((ValueHolder) object);
                            }
                        }
                        directoryList = handleList;
                    } else {
                        directoryList = null;
                    }
                    isDoSend = false;
                    break;
                case "act_service_notify_not_empty_directory_handle_list_add":
                    ValueHolder notEmptyAddInfo = intent.getParcelableExtra("act_service_key_controller_data");
                    // Appends whatever the extra holds, null included, because nothing is checked.
                    notEmptyDirectoryHandles.add(notEmptyAddInfo);
                    isDoSend = false;
                    break;
                case "act_service_notify_object_handle_list":
                    // Replaces objectHandles and, unlike the directory list, is also forwarded to
                    // the handlers.
                    ArrayList<?> extra1 = intent.getParcelableArrayListExtra("act_service_key_controller_data");
                    if (extra1 != null) {
                        ArrayList<ValueHolder> handleList = new ArrayList<>();
                        for (Object object : extra1) {
                            if (object instanceof ValueHolder) {
                                handleList.add((ValueHolder) object);
                            }
                        }
                        objectHandles = handleList;
                    } else {
                        objectHandles = null;
                    }
                    break;
                case "act_service_notify_object_handle_list_add":
                    // Appends to the current list, so an earlier full-list broadcast must have set
                    // objectHandles; a missing extra throws away the whole list.
                    ArrayList<?> extra3 = intent.getParcelableArrayListExtra("act_service_key_controller_data");
                    if (extra3 != null) {
                        ArrayList<ValueHolder> handleList = new ArrayList<>();
                        for (Object object : extra3) {
                            if (object instanceof ValueHolder) {
                                handleList.add((ValueHolder) object);
                            }
                        }
                        objectHandles.addAll(handleList);
                    } else {
                        objectHandles = null;
                    }
                    isDoSend = false;
                    break;
                case "act_service_notify_directory_info_list_add":
                    // Appended without a null check and not forwarded.
                    ShootingInfo directoryInfo = intent.getParcelableExtra("act_service_key_controller_data");
                    directoryInfos.add(directoryInfo);
                    isDoSend = false;
                    break;
                case "act_service_notify_object_info_list_add":
                    msg.obj = intent.getParcelableExtra("act_service_key_controller_data");
                    break;
                case "act_service_notify_thumbnail_list_add":
                    msg.obj = intent.getParcelableExtra("act_service_key_controller_data");
                    break;
                case "act_service_notify_file_type_check":
                    if (removedIndices != null) {
                        // The extra must be a decimal integer string for Integer.valueOf;
                        // inserting at index 0 keeps the newest index first.
                        String index = intent.getStringExtra("act_service_key_controller_data");
                        removedIndices.add(0, Integer.valueOf(index));
                    }
                    isDoSend = false;
                    break;
                case "act_service_notify_directory_handle_list_crear":
                    if (directoryList != null) {
                        directoryList.clear();
                    }
                    isDoSend = false;
                    break;
                case "act_service_notify_not_empty_directory_handle_list_crear":
                    if (notEmptyDirectoryHandles != null) {
                        notEmptyDirectoryHandles.clear();
                    }
                    isDoSend = false;
                    break;
                case "act_service_notify_object_handle_list_crear":
                    if (objectHandles != null) {
                        objectHandles.clear();
                    }
                    isDoSend = false;
                    break;
                // Object infos and thumbnails are not cached, so their clear broadcasts are simply
                // swallowed.
                case "act_service_notify_object_info_list_crear":
                    isDoSend = false;
                    break;
                case "act_service_notify_directory_info_list_crear":
                    if (directoryInfos != null) {
                        directoryInfos.clear();
                    }
                    isDoSend = false;
                    break;
                case "act_service_notify_thumbnail_list_crear":
                    isDoSend = false;
                    break;
                case "act_service_notify_auto_transfer_start":
                    break;
                case "act_service_notify_auto_transfer_one_comp":
                    ProgressCounts oneInfo20 = (ProgressCounts) intent.getSerializableExtra("act_service_key_transfer_prog");
                    msg.obj = intent.getSerializableExtra("act_service_key_transfer_prog");
                    if (oneInfo20 != null) {
                        StringBuilder builder = new StringBuilder("NKL_BROADCAST_NOTIFY_AUTO_TRANSFER_ONE_COMP ");
                        builder.append("TotalNum:").append(oneInfo20.thirdCount).append(" ,TransferredNum:").append(oneInfo20.firstCount).append(" ,FailureNum:").append(oneInfo20.secondCount);

                    }
                    break;
                case "act_service_notify_auto_transfer_all_comp":
                    // Unlike the manual case, no notice is shown here; the progress is only
                    // forwarded.
                    ProgressCounts allInfo21 = (ProgressCounts) intent.getSerializableExtra("act_service_key_transfer_prog");
                    if (allInfo21 != null) {
                        StringBuilder builder = new StringBuilder("NKL_BROADCAST_NOTIFY_AUTO_TRANSFER_ALL_COMP ");
                        builder.append("TotalNum:").append(allInfo21.thirdCount).append(" ,TransferredNum:").append(allInfo21.firstCount).append(" ,FailureNum:").append(allInfo21.secondCount);

                    }
                    msg.obj = intent.getSerializableExtra("act_service_key_transfer_prog");
                    break;
                case "act_service_notify_ble_camera_connect":
                    // Like the BLE disconnect case, this goes to uiHandler and, with isDoSend
                    // still true, to every handler; 20029 is the fallback id.
                    Message connectMsg = Message.obtain();
                    connectMsg.what = intent.getIntExtra("act_service_key_message_id", 20029);
                    connectMsg.arg1 = intent.getIntExtra("act_service_key_ret", 0);
                    uiHandler.sendMessage(connectMsg);
                    break;
                case "act_service_notify_not_yet_read_count":
                    // The unread count goes to uiHandler alone as arg1 and, with exres still zero,
                    // to showNotice; isDoSend is cleared so the handlers are not told.
                    Message msg2 = Message.obtain();
                    msg2.what = intent.getIntExtra("act_service_key_message_id", 20038);
                    msg2.arg1 = intent.getIntExtra("act_service_key_not_yet_read_count", 0);
                    uiHandler.sendMessage(msg2);

                    showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_NOT_YET_READ, exres);
                    isDoSend = false;
                    break;
                case "act_service_notify_ble_camera_battery":
                    break;
                case "act_service_notify_camera_disconnect":
                case "act_service_notify_camera_connect":
                    // Both directions clear the ready flag before the broadcast is forwarded;
                    // nothing in this receiver sets it back to true.
                    setReady(false);
                    break;
                // The out-of-space, time-zone and battery notices are consumed here, while storage
                // shortage and permission denial also reach the handlers.
                case "act_service_notify_out_of_space":
                    showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_OUT_OF_SPACE, exres);
                    isDoSend = false;
                    break;
                case "act_service_notify_storage_shortage":
                    showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_STORAGE_SHORTAGE, exres);
                    msg.obj = null;
                    break;
                case "act_service_notify_storage_permission_deny":
                    showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_TRANSFER_NO_PERMISSION, exres);
                    break;
                case "act_service_notify_enter_time_zone":
                    showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_ENTER_TIME_ZONE, exres);
                    isDoSend = false;
                    break;
                case "act_service_notify_get_out_of_time_zone":
                    showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_GET_OUT_OF_TIME_ZONE, exres);
                    isDoSend = false;
                    break;
                case "act_service_notify_camera_battery":
                    // The battery level becomes params[0] in showNotice, and a missing extra shows
                    // 0.
                    exres[0] = intent.getIntExtra("act_service_key_battery_level", 0);
                    showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_CAMERA_BATTERY, exres);
                    isDoSend = false;
                    break;
                case "act_service_notify_camera_battery_low":
                    exres[0] = intent.getIntExtra("act_service_key_battery_level", 0);
                    showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_CAMERA_BATTERY_LOW, exres);
                    isDoSend = false;
                    break;
                case "act_service_notify_auto_transfer_time_pass":
                    // Without a bound service the broadcast is dropped completely: no notice and
                    // no forwarding.
                    if (backgroundService == null) {
                        return;
                    }
                    try {
                        // The time-pass notice needs a connection state other than 0; a
                        // RemoteException only skips that notice and is logged.
                        if (backgroundService.getConnectionState() != 0) {
                            exres[0] = intent.getIntExtra("act_service_key_transfer_comp_file", 0);
                            showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_AUTO_TRANSFER_TIME_PASS, exres);
                        }
                    } catch (RemoteException ex) {
                        ErrorLog.logStackTrace("BaseReceiver", ex);
                    }
                    // The enter-time-zone notice follows the time-pass notice
                    showNotice(LSApplication.this, ToastNotifier.NotificationMessage.MESSAGE_ENTER_TIME_ZONE, exres);
                    isDoSend = false;
                    break;

                case "act_service_res_power_control":
                    break;
                case "act_service_res_disconnected":
                    break;
                case "act_service_notify_store_removed":
                    break;
                case "act_service_notify_live_view_power_off":
                    break;
                case "act_service_notify_file_saved":
                    // Each handler gets what 67371028 with no arguments; the case then falls into
                    // default, which clears isDoSend, so no second, generic message follows.
                    for (int i = 0; i < count; ++i) {
                        Message message = Message.obtain();
                        message.what = 67371028;
                        handlers.get(i).sendMessage(message);
                    }
                default:
                    // Any other action, including the one that falls through into this case, is
                    // not forwarded.
                    isDoSend = false;
                    break;
            }

            if (isDoSend) {

                // Each handler needs its own Message because one Message cannot be queued twice,
                // but all of them share the same obj reference.
                for (int i = 0; i < count; ++i) {
                    Message send = Message.obtain();
                    send.what = intent.getIntExtra("act_service_key_message_id", 21000);
                    send.arg1 = intent.getIntExtra("act_service_key_ret", 0);
                    if (isDoSend2) {
                        send.arg2 = intent.getIntExtra("act_service_key_ret2", 0);
                    }
                    send.obj = msg.obj;

                    handlers.get(i).sendMessage(send);
                }
            }
        }

    }

    public final class LocaleReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The hash is compared first and equals confirms it, so a different action with the
            // same hash is still ignored.
            int hashCode = action.hashCode();
            switch (hashCode) {
                case -19011148:
                    if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                        // Rebuilt from the application context when the locale changes; the old
                        // notifier is dropped together with whatever it still holds.
                        notifier = new ToastNotifier(getApplicationContext());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps activityCount as the number of activities started and not yet stopped, and maps it to
     * visibilityState: 1 gives FOREGROUND, more gives MULTI_ACTIVITY, and falling to 0 gives
     * BACKGROUND. It must be registered before any activity starts, as onCreate does; otherwise a
     * stop without a counted start drives the count below zero.
     */
    public final class LifecycleTracker implements ActivityLifecycleCallbacks {

        public int activityCount = 0;
        /**
         * Records that activityCount was raised ahead of the next start, so that start does not
         * count the same activity twice.
         */
        private boolean stopIfRemove = false;

        /**
         * From 0, this makes the count 1; the next onActivityStarted takes back the early unit and
         * adds the real one, leaving 1 and FOREGROUND. Two calls before a start raise the count by
         * two, but only one unit is taken back.
         */
        public final void markPending() {
            ++activityCount;
            stopIfRemove = true;
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            if (stopIfRemove) {
                stopIfRemove = false;
                --activityCount;
            }
            ++activityCount;
            if (activityCount == 1) {
                visibilityState = AppState.STATE_FOREGROUND;
            } else if (activityCount > 1) {
                visibilityState = AppState.STATE_MULTI_ACTIVITY;
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            // Only reaching exactly 0 changes visibilityState; going from 2 to 1 leaves
            // MULTI_ACTIVITY in place until the next start.
            --activityCount;
            if (activityCount == 0) {
                visibilityState = AppState.STATE_BACKGROUND;
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }
    }

    public final boolean isForeground() {
        // Equivalent to visibilityState > STATE_BACKGROUND: FOREGROUND gives 1 > 0, which is true,
        // while BACKGROUND gives 0 > 0 and the initial 0 gives -1 > 0, both false.
        return (visibilityState - 1) > (AppState.STATE_BACKGROUND - 1);
    }

    /**
     * Synchronized so a flag written by ActionReceiver on the main thread is seen by other threads
     * that call isReady.
     */
    public final synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    public final synchronized boolean isReady() {
        return ready;
    }

    /**
     * Created while the application object is constructed on the main thread, so it posts to the
     * main looper until setUiHandler replaces it.
     */
    protected Handler uiHandler = new Handler();

    /**
     * Order matters: the lifecycle tracker is registered first so counting starts at zero, then
     * preferences are seeded, the locale receiver and notifier are set up, the image database is
     * compacted, and the folder watch starts last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        lifecycleTracker = new LifecycleTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);

        PreferencesStore tempSettings = new PreferencesStore(this, "act_admiral");
        PreferencesStore.Editor editor = tempSettings.edit();
        // Reading the first-start flag with a default of 1 and writing it straight back stores the
        // flag explicitly; 1 means the first-run defaults below have not been written yet.
        int defaultValue = tempSettings.getInt("act_key_is_first_time_start", 1);
        editor.putInt("act_key_is_first_time_start", defaultValue);
        editor.apply();

        // The resource ids below are rewritten on every launch, so the stored values match the
        // resources of the installed build; each apply queues an asynchronous write.
        editor.putInt("act_additional_param_stamp_logo_0",
                R.drawable.dummy_credit_preview_1);
        editor.apply();
        editor.putInt("act_additional_param_stamp_logo_1",
                R.drawable.stamp_logo_1);
        editor.apply();
        editor.putInt("act_additional_param_stamp_logo_2",
                R.drawable.stamp_logo_2);
        editor.apply();
        editor.putInt("act_additional_param_stamp_logo_3",
                R.drawable.stamp_logo_3);
        editor.apply();
        editor.putInt("act_additional_param_stamp_logo_4",
                R.drawable.stamp_logo_4);
        editor.apply();

        editor.putInt("act_ex_param_notify_flashing_icon",
                R.drawable.flashing_icon);
        editor.apply();
        editor.putInt("act_ex_param_notify_small_icon",
                R.drawable.mi_6);
        editor.apply();
        editor.putInt("act_ex_param_notify_large_icon",
                R.drawable.mi_5);
        editor.apply();
        editor.putInt("act_ex_param_notify_device_name_str",
                R.string.IDS_UI_C_CAMERA);
        editor.apply();
        editor.putInt("act_ex_param_notify_disconnect_device_name_str",
                R.string.IDS_NOTIFICATION_DISCONNECT);
        editor.apply();
        editor.putInt("act_ex_param_notify_connect_device_name_str",
                R.string.IDS_NOTIFICATION_CONNECT);
        editor.apply();
        editor.putInt("act_ex_param_notify_smartphone_no_capacity_str",
                R.string.IDS_NOTIFICATION_SMARTPHONE_CAPACITY_CRITICAL);
        editor.apply();
        editor.putInt("act_ex_param_notify_nis_no_capacity_str",
                R.string.IDS_NOTIFICATION_NIS_CAPACITY_CRITICAL);
        editor.apply();

        editor.putInt("act_ex_param_notify_storage_permission_deny_str",
                R.string.AM_6133);
        editor.apply();

        editor.putInt("act_ex_param_notify_camera_no_battery_str",
                R.string.IDS_NOTIFICATION_BATTERY_CRITICAL);
        editor.apply();
        editor.putInt("act_ex_param_notify_camera_battery_remaingin_str",
                R.string.IDS_NOTIFICATION_BATTERY_REMAINING);
        editor.apply();
        editor.putInt("act_ex_param_notify_stop_link_by_low_battery_str",
                R.string.IDS_NOTIFICATION_STOP_LINK_BECAUSE_OF_LOW_BATTERY);
        editor.apply();
        editor.putInt("act_ex_param_notify_transport_progress_str",
                R.string.IDS_NOTIFICATION_PROGRESS_OF_TRANSPORT_IMG);
        editor.apply();
        editor.putInt("act_ex_param_notify_num_of_img_received_str",
                R.string.IDS_NOTIFICATION_NUM_OF_IMG_RECIEVED);
        editor.apply();
        editor.putInt("act_ex_param_notify_num_of_img_failed_receive_str",
                R.string.IDS_NOTIFICATION_NUM_OF_IMG_FAILED_TO_RECIEVE);
        editor.apply();
        editor.putInt("act_ex_param_notify_receiving_img_str",
                R.string.IDS_NOTIFICATION_RECEIVING_IMG);
        editor.apply();

        editor.putInt("act_ex_param_notify_enable_credit_with_timer",
                R.string.IDS_NOTIFICATION_ENABLE_CREDIT_WITH_TIME_SETTING);
        editor.apply();
        editor.putInt("act_ex_param_notify_disable_credit_with_timer",
                R.string.IDS_NOTIFICATION_DISABLE_CREDIT_WITH_TIME_SETTING);
        editor.apply();

        editor.putString("act_ex_param_app_version",
                "1.0.0");
        editor.apply();

        editor.putInt("act_key_auto_import_picture_size", 1);
        editor.apply();

        editor.putInt("act_key_wifi_available", 1);
        editor.apply();

        // For the one model name compared here, the credit-add setting is forced to 0 on every
        // launch.
        if (tempSettings.getString("act_key_model_name", "").equals("KeyMission 360")) {
            editor.putInt("modules_creditstamp_add_credit", 0);
            editor.apply();
        }

        // Runs once: the defaults go through a second editor on the same store, and the flag is
        // set to 0 only after they are applied, so a run that stops before that point writes them
        // again next time.
        if (defaultValue == 1) {
            PreferencesStore.Editor settings = new PreferencesStore(this, "act_admiral").edit();
            settings.putBoolean("act_key_is_first_time_location_sync", true);
            settings.putInt("act_key_sync_time_to_camera", 1);
            settings.putInt("act_key_sync_position_to_camera", 0);
            settings.putInt("act_key_wifi_available", 1);
            settings.putInt("act_key_auto_import_picture_size", 1);
            settings.putInt("act_key_auto_import_picture", 0);
            settings.putInt("act_key_auto_upload_picture", 0);
            settings.putInt("act_key_auto_upload_only_wifi", 0);
            settings.putInt("act_key_auto_transfer_count", 0);
            settings.putInt("act_key_show_through_picture", 1);
            settings.putString("act_key_camera_pairing_last_date", "");
            settings.putInt("act_key_camera_pairing_count", 1);

            settings.putInt("act_key_full_screen_info_show", 1);
            settings.putInt("act_key_transfer_picture", 1);
            settings.putInt("act_key_remote_import_picture_size", 1);
            settings.putInt("act_key_camera_lss_feature", 0);
            settings.putInt("act_key_auto_transfer_guinotify_compcount", 0);

            settings.putInt("modules_creditstamp_type", 10000);
            settings.putInt("modules_creditstamp_setting1_position", 4003);

            settings.putInt("act_key_is_first_time_gallery", 0);
            settings.apply();

            editor.putInt("act_key_is_first_time_start", 0);
            editor.apply();

        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        this.registerReceiver(localeReceiver, filter);

        notifier = new ToastNotifier(this);
        // The database is compacted once per process start; release sits in finally, so it runs
        // even when compaction throws.
        this.fileStore = new ImageFileManager();
        fileStore.initialize(getApplicationContext());
        try {
            fileStore.compactDatabase();
        } finally {
            fileStore.release();
        }

        // Started last, after fileStore exists, because the DELETE handling uses it. The folder is
        // made first: a watch on a missing folder never reports anything.
        new File(TransferSettings.appDirectory).mkdirs();
        directoryObserver.startWatching();
    }

    /**
     * Watches only the app folder itself, not its subfolders, and calls back on the FileObserver
     * thread rather than the main thread, so eventListener runs there too. Events are compared
     * with ==, so only values equal to DELETE or CREATE alone are acted on.
     */
    private FileObserver directoryObserver = new FileObserver(TransferSettings.appDirectory) {

        @Override
        public final void onEvent(int event, String path) {
            if (event == FileObserver.DELETE) {
                if (fileStore != null) {
                    // Reopened for each deletion and released in finally; path is relative to the
                    // watched folder, so the folder is passed alongside it.
                    fileStore.initialize(getApplicationContext());
                    try {
                        fileStore.cleanDatabase(TransferSettings.appDirectory, path);
                        if (eventListener != null) {
                            // onOpen runs only after the database entry for the deleted file is
                            // removed; a created file triggers only onClose.
                            eventListener.onOpen();
                        }
                    } finally {
                        fileStore.release();
                    }
                }
            } else if (event == FileObserver.CREATE) {
                if (eventListener != null) {
                    eventListener.onClose();
                }
            }
        }
    };

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes and never on production devices, so
        // this cleanup cannot be counted on.
        super.onTerminate();
        directoryObserver.stopWatching();
        handlers = null;
        backgroundService = null;
        handlerMap = null;
    }

    int startCount = 0;

    public final void disableNotify() {
        if (null != notifier) {
            // Clears the notifier's ready flag directly; with no notifier, nothing happens.
            notifier.ready = false;
        }
    }

    public final void refreshNotify() {
        if (null != notifier) {
            // Calls the notifier's start; this does nothing before onCreate has built a notifier.
            notifier.start();
        }
    }

    /**
     * Forgets the cached lists of the last camera (directories, their infos and object handles),
     * after its name and date settings were reset.
     */
    public final void clearDeviceInfo() {
        // directoryList and objectHandles can be null after a broadcast without a list, so they
        // are checked; the other two lists are never reassigned and are always non-null.
        if (directoryList != null) {
            directoryList.clear();
        }
        directoryInfos.clear();
        if (objectHandles != null) {
            objectHandles.clear();
        }
        notEmptyDirectoryHandles.clear();
    }

    /**
     * Asks the bound service to drop the camera link, when the link did not close by itself.
     */
    public final void resetConnection(boolean force) {
        // Without force, or with no bound service, nothing happens; a RemoteException is logged
        // and swallowed.
        if (force && backgroundService != null) {
            try {
                backgroundService.resetConnection();
            } catch (RemoteException e) {
                ErrorLog.logStackTrace("LSApplication", e);
            }
        }
    }

    public final void resetClientId() {
        PreferencesStore.Editor editor = new PreferencesStore(this, "act_admiral").edit();
        // Stores 0 as the client id through an asynchronous apply.
        editor.putLong("act_key_client_id", 0L);
        editor.apply();
    }

    /**
     * Builds the text for the given notification and puts it at the head of the notifier's queue.
     */
    static void showNotice(LSApplication app, ToastNotifier.NotificationMessage msg, int[] params) {
        // Needs both a notifier and a bound service, because the camera label comes from the
        // service; otherwise the call does nothing.
        if (app.notifier != null && app.backgroundService != null) {
            try {
                String[] messageTable;
                DeviceStringId model = DeviceStringId.NKL_STRING_DEVICE_MODEL;
                // This remote call comes before the message table is checked; a RemoteException
                // here skips the notice and is logged by the outer catch.
                String camera = app.backgroundService.getLabel(2);
                ToastNotifier notifier = app.notifier;
                try {
                    if (null != notifier.messageTable) {
                        String message = null;
                        // Each NotificationMessage code selects an array of format strings; most
                        // messages use index 0, and the battery and partial-transfer messages also
                        // use index 1.
                        messageTable = notifier.messageTable.get(msg.code);
                        switch (msg) {
                            case MESSAGE_CAMERA_BATTERY:
                                // For a level of 40, the text is the first string formatted with
                                // the camera label, followed by the second string formatted with
                                // 40, in parentheses.
                                message = String.format(messageTable[0], camera) +
                                        "(" + String.format(messageTable[1], params[0]) + ")";
                                break;
                            case MESSAGE_CAMERA_BATTERY_LOW:
                                // The label is passed twice, as the first and third arguments,
                                // with the level between them.
                                message = String.format(messageTable[0], camera, params[0], camera);
                                break;

                            case MESSAGE_ENTER_TIME_ZONE:
                            case MESSAGE_GET_OUT_OF_TIME_ZONE:
                            case MESSAGE_NOT_YET_READ:
                            case MESSAGE_OUT_OF_SPACE:
                            case MESSAGE_STORAGE_SHORTAGE:
                            case MESSAGE_TRANSFER_NO_PERMISSION:
                                message = messageTable[0];
                                break;

                            case MESSAGE_AUTO_TRANSFER_TIME_PASS:
                                message = String.format(messageTable[0], camera, params[0]);
                                break;

                            case MESSAGE_CAMERA_DISCONNECT:
                            case MESSAGE_CAMERA_CONNECT:
                                message = String.format(messageTable[0], camera);
                                break;

                            case MESSAGE_MANUAL_TRANSFER_ALLSUCCESS_COMP:
                                message = String.format(messageTable[0], camera, params[0]);
                                break;

                            case MESSAGE_MANUAL_TRANSFER_ALL_COMP:
                                // For params {7, 3}, both lines are built and joined with a
                                // newline; {0, 10} shows only the second line and {10, 0} only the
                                // first.
                                String message1 = String.format(messageTable[0], camera, params[0]);
                                String message2 = String.format(messageTable[1], camera, params[1]);
                                message = message1;
                                if (params[0] == 0) {
                                    message = message2;
                                } else if (params[1] == 0) {
                                    message = message1;
                                } else {
                                    String lineTop = "\n";
                                    message = message1 + lineTop + message2;
                                }

                                break;

                            default:
                                break;
                        }
                        // The new toast replaces the head of the queue, or becomes the head when
                        // the queue is empty, so a pending head toast is discarded while anything
                        // behind it stays.
                        if (null != notifier.queue) {
                            ToastNotifier.ToastRunnable r = notifier.new ToastRunnable(notifier.context, message);
                            if (1 <= notifier.queue.size()) {
                                notifier.queue.set(0, r);
                            } else {
                                notifier.queue.add(0, r);
                            }
                            notifier.showNext();
                        }
                    }
                } catch (UnknownFormatConversionException e) {
                    ErrorLog.logStackTrace("NotifyMessage", e);
                }
            } catch (RemoteException e) {
                ErrorLog.logStackTrace("LSApplication", e);
            }
        }
    }

    /**
     * Binder stub handed to the service; its methods run on binder threads, not the main thread.
     */
    public ILSBackgroundServiceCallback serviceCallback = new ILSBackgroundServiceCallback.Stub() {

        @Override
        public final void onStep(final int value) {
            // Locks the application, as addHandler and removeHandler do, so the list cannot change
            // while each handler gets a 20003 message carrying the step value in arg1.
            synchronized (LSApplication.this) {
                int count = handlers.size();
                for (int i = 0; i < count; ++i) {
                    Message msg = Message.obtain();
                    msg.what = 20003;
                    msg.arg1 = value;
                    handlers.get(i).sendMessage(msg);
                }
            }
        }

        @Override
        public final void onText(final String text) {
        }

        @Override
        public final void onCode(int msg) throws RemoteException {
            LSApplication.this.backgroundService.disconnect();
        }
    };
}
