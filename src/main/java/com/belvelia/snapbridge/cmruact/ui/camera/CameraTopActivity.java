package com.belvelia.snapbridge.cmruact.ui.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.UuidDataPacket;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.background.ProgressCounts;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.TimeoutBroadcastTask;
import com.belvelia.snapbridge.cmruact.ui.common.SlidingTabFragment;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionSettingsActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.T2_5ConnectCameraSettingActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.T2_6RemoteSettingsActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.pairing.FirstPairingExtra;
import com.belvelia.snapbridge.cmruact.ui.connection.pairing.PairingCameraSelectActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.EtcTopActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryActivity;
import com.belvelia.snapbridge.cmruact.ui.init.NkLConnectFinishActivity;
import com.belvelia.snapbridge.cmruact.ui.remote.CS1RmtRecActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.codec.TransferSettings;
import com.belvelia.snapbridge.cmruact.utils.views.ViewVisibilityUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class CameraTopActivity
  extends BaseActivity
{
  /**
   * Receives service messages once onStart passes it to setHandler; it holds the activity only
   * weakly.
   */
  private CameraTopActivity.ActivityHandler messageHandler = null;
  // 1 remote photo, 2 photo transfer, 3 camera settings, 4 remote settings
  private int selectedItem = 0;
  /**
   * Next step queued for after the camera replies: 2 is set by the confirm dialog and
   * onSetupComplete, 3 by startCameraSetting, 4 by startPhotoTransfer, and 0 means none. Read by
   * CharacteristicReceiver and by messages 20019 and 20061.
   */
  private int pendingAction = 0;
  /**
   * Set only by message 122 with arg1 1; openImageTransfer, openConnectSettings and
   * openRemoteRecording refuse to proceed until it is true, and onResume clears it when no connect
   * is running.
   */
  private boolean wifiReady = false;
  /**
   * Status read from the service; forwardToService labels the progress as video when it is 2 and
   * as images otherwise.
   */
  private int cameraState = 0;
  /**
   * Connection state last read from the service by a tile method or the reconnect poll; message
   * 146 uses it to choose between an immediate sendDisconnect and the reconnect poll (value 2).
   */
  private int connectState = 0;
  private boolean pendingFlag = false;
  private int spareCount = 0;
  /**
   * True from connectForSession or connectForCamera until message 20040 or 20041 or the timeout;
   * those two messages open or close screens only while it is set.
   */
  private boolean wifiConnectPending = false;
  /**
   * Failed steps of the reconnect poll; message 20062 gives up once it passes 120.
   */
  private int retryCount = 0;
  /**
   * Built with the no-argument Handler, so it posts to the looper of the thread that creates the
   * activity; startReconnectWait uses it to get back from its worker thread.
   */
  private Handler uiHandler = new Handler();
  /**
   * Set by message 146 when the reconnect poll starts; message 20062 does nothing unless it is
   * set, and clears it once the state is 1, 3 or 4.
   */
  private boolean autoConnectWait = false;
  /**
   * The single 120-second connect timeout; startTimeout replaces it and cancelTimeout clears it.
   */
  private Timer timeoutTimer = null;
  /**
   * Created in onCreate so ConnectTimeoutTask can post its UI work to this thread from the Timer
   * thread.
   */
  private Handler timeoutHandler = null;
  /**
   * True between onPause and onResume; connect results that arrive while it is true call
   * abortConnection instead of opening a screen.
   */
  private boolean paused = false;
  /**
   * True from startConnect until a result or an abort; while true, onResume keeps the selection
   * and the service options as they are.
   */
  private boolean connecting = false;
  /**
   * Registered by startTransfer for read, write and timeout broadcasts; it is null whenever it is
   * not registered, which the null checks before each unregisterReceiver rely on.
   */
  protected BaseActivity.BleEventReceiver characteristicReceiver = null;
  /**
   * Set by a tap on the camera image or name and by a read result with data; launchActivity opens
   * its target only when it is true and otherwise restarts startTransfer. onResume and message
   * 20047 clear it.
   */
  private boolean userTapped = false;
  /**
   * Shared instance from TransferSettings.getInstance; duringTransfer records whether the service
   * reported a non-zero status when the connect began.
   */
  private TransferSettings transferSettings = null;
  /**
   * Set once startConnect has begun a connect; it lets the authentication check in startConnect
   * and confirmConnect pass on a later call for the same tile.
   */
  private boolean transferActive = false;
  /**
   * Set when the timeout broadcast shows a progress dialog; message 10001 then closes it with
   * resetState, and 20061 clears it.
   */
  private boolean progressPending = false;
  /**
   * Keeps at most one reconnect wait thread alive: set under the activity's lock before
   * startReconnectWait and cleared by that thread after its sleep.
   */
  boolean reconnectWaiting = false;
  
  /**
   * Undoes a connect without a dialog, for results that arrive while paused: it reverses
   * startConnect's setForegroundDispatch(false), runs the service clean-up helpers and stops the
   * 120-second timeout.
   */
  private void abortConnection()
  {
    this.selectedItem = 0;
    this.transferActive = false;
    hideProgressSilently();
    setForegroundDispatch(true);
    stopPtpService();
    postNfcTagEvent();
    this.connecting = false;
    cancelTimeout();
  }
  
  /**
   * A tile that needs the Wi-Fi session was pressed before the session opened: tells the user the
   * camera is still being prepared and frees the selection.
   */
  private void showPairingRequestedDialog()
  {
    // While tile 4 is selected, launchCommonDialog opens remote settings instead of dialog 22.
    launchCommonDialog(22);
    this.selectedItem = 0;
  }

  /**
   * Opens the transfer screen once the Wi-Fi session is up. A busy service (isActive) gives dialog
   * 5 and frees the tile; otherwise the options are set and launchActivity runs, which starts the
   * screen only if userTapped is set. A RemoteException ends in resetState, and past the Wi-Fi
   * check the screen is always allowed to sleep again.
   */
  private void openImageTransfer()
  {
    if (!this.wifiReady)
    {
      showPairingRequestedDialog();
      return;
    }
    try
    {
      if (this.app.backgroundService.isActive())
      {
        dismissProgressDialog();
        launchCommonDialog(5);
        this.selectedItem = 0;
        this.transferActive = false;
      }
      else
      {
        this.app.backgroundService.setOptions(true, true);
        dismissProgressDialog();
        launchActivity(NkLLikeActivity.class);
        // Stays true until onResume resets the BLE flags.
        this.bleState.isPaused = true;
      }
    }
    catch (RemoteException e)
    {
      ErrorLog.logStackTrace("CameraTopActivity", e);
      resetState();
    }
    setKeepScreenOn(false);
  }
  
  /**
   * Runs the queued pendingAction 2 step. The 120-second timeout starts even when isSessionActive
   * is false and resetState has already freed the tile; messages 20040 and 20041 act on the
   * outcome only because wifiConnectPending is now set.
   */
  private void connectForSession()
  {
    this.wifiConnectPending = true;
    if (!isSessionActive()) {
      resetState();
    }
    startTimeout();
    // Cleared so a later read result or message 20019 or 20061 does not start the same connect
    // again.
    this.pendingAction = 0;
  }
  
  /**
   * Same as connectForSession, for pendingAction 3 and gated on isCameraBusy.
   */
  private void connectForCamera()
  {
    this.wifiConnectPending = true;
    if (!isCameraBusy()) {
      resetState();
    }
    startTimeout();
    this.pendingAction = 0;
  }
  
  /**
   * Stops the one-second TimeoutBroadcastTask started by startTransfer and nulls both fields, so
   * the timer == null check there lets the next attempt schedule a new one.
   */
  private void cancelBleTimer()
  {
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
    }
    if (this.timerTask != null)
    {
      this.timerTask.cancel();
      this.timerTask = null;
    }
  }
  
  /**
   * Starts the target screen only after a user tap or a read result has set userTapped; otherwise
   * it goes back through startTransfer for the current tile. Flag 67108864 is
   * Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of the target comes to the top instead
   * of a second copy. Only the pairing screen gets the vertical animation; every other target
   * opens without one.
   */
  private void launchActivity(Class activityClass)
  {
    if (this.userTapped)
    {
      Intent intent = new Intent(this, activityClass);
      if (activityClass == T2_5ConnectCameraSettingActivity.class) {
        // Tells the camera settings screen whether the connect began with a non-zero service
        // status.
        intent.putExtra("DuringTransfer", this.transferSettings.duringTransfer);
      } else if (activityClass == PairingCameraSelectActivity.class) {
        intent.putExtra("PairingCalledActivity", CameraTopActivity.class.getSimpleName());
      }
      intent.setFlags(67108864);
      startActivity(intent);
      if (activityClass == PairingCameraSelectActivity.class)
      {
        overridePendingTransition(R.anim.act_vertical_open_anim, R.anim.act_vertical_enter_anim);
        return;
      }
      overridePendingTransition(0, 0);
      return;
    }
    startTransfer();
  }
  
  /**
   * Does nothing when isServiceReady is already true. Otherwise it turns Wi-Fi on; nothing here
   * waits for it to come on.
   */
  private void enableWifi()
  {
    WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService("wifi");
    if ((wifiManager != null) && (!isServiceReady()))
    {
      wifiManager.setWifiEnabled(true);
    }
  }
  
  /**
   * Called on destroy and whenever a connect result or message 20061 arrives, so the 120-second
   * task cannot fire after the outcome is known.
   */
  private void cancelTimeout()
  {
    if (this.timeoutTimer != null)
    {
      this.timeoutTimer.cancel();
      this.timeoutTimer = null;
    }
  }
  
  /**
   * Releases the service lock in one combination only: initialized, but not open, not finished and
   * not running. A RemoteException is logged and nothing is released. Called from onResume and,
   * when not paused, from message 20047.
   */
  private void checkCameraState()
  {
    if (this.app.backgroundService != null) {
      try
      {
        if ((!this.app.backgroundService.isOpen()) && (!this.app.backgroundService.isFinished()) && (this.app.backgroundService.isInitialized()) && (!this.app.backgroundService.isRunning())) {
          this.app.backgroundService.releaseLock();
        }
      }
      catch (RemoteException e)
      {
        ErrorLog.logStackTrace("CameraTopActivity", e);
      }
    }
  }
  
  /**
   * Gate before the confirm dialog, matching the first two checks of startConnect: a busy service
   * gives dialog 5; if the service is not authenticated and no connect is active, dialog 22.
   * turnOnWifi passes to showConfirmDialog so its OK button can switch Wi-Fi on.
   */
  private void confirmConnect(boolean turnOnWifi)
  {
    try
    {
      if (this.app.backgroundService.isActive())
      {
        launchCommonDialog(5);
        this.selectedItem = 0;
        this.transferActive = false;
        return;
      }
      if ((!this.app.backgroundService.isAuthenticated()) && (!this.transferActive))
      {
        launchCommonDialog(22);
        this.selectedItem = 0;
        return;
      }
      showConfirmDialog(turnOnWifi);
      return;
    }
    catch (RemoteException e)
    {
      ErrorLog.logStackTrace("CameraTopActivity", e);
      resetState();
    }
  }
  
  /**
   * Shows progress text under a label picked from cameraState: 2 gives the video label, any other
   * value the image label. The label view is used without a null check; the value view is checked.
   */
  private void forwardToService(String progressText)
  {
    ((TextView)findViewById(R.id.selected_photo_label)).setText(this.cameraState == 2 ? R.string.IDS_UI_CT1_SHOW_PROGRESS_SELECTED_VID : R.string.IDS_UI_CT1_SHOW_PROGRESSSELECTED_IMG);
    TextView valueView = (TextView)findViewById(R.id.selected_photo_value);
    if (valueView != null) {
      valueView.setText(progressText);
    }
  }
  
  /**
   * Shows or hides the transfer status panel; 0 is View.VISIBLE and 8 is View.GONE, so a hidden
   * panel takes no space.
   */
  private void completeRequest(boolean visible)
  {
    ((RelativeLayout)findViewById(R.id.transfer_condition)).setVisibility(visible ? 0 : 8);
  }
  
  /**
   * Begins a connect for the selected tile. After the same busy and authentication gates as
   * confirmConnect, it records in duringTransfer whether the service status was non-zero, marks
   * connecting, calls setForegroundDispatch(false) and checks getLimit. Only when the limit reads
   * 20001 does it show progress and set transferActive; any other value ends in resetState.
   */
  private void startConnect()
  {
    try
    {
      if (this.app.backgroundService.isActive())
      {
        launchCommonDialog(5);
        this.selectedItem = 0;
        this.transferActive = false;
        return;
      }
      if ((!this.app.backgroundService.isAuthenticated()) && (!this.transferActive))
      {
        launchCommonDialog(22);
        this.selectedItem = 0;
        return;
      }
      try
      {
        // For example, status 0 gives duringTransfer false and status 3 gives true, which message
        // 20019 later uses to only drop the progress dialog for tiles other than 3 and 4.
        if (this.app.backgroundService.getStatus() == 0) {
          this.transferSettings.duringTransfer = false;
        } else {
          this.transferSettings.duringTransfer = true;
        }
        this.connecting = true;
        this.app.backgroundService.setOptions(true, true);
        setForegroundDispatch(false);
        if (20001 != this.app.backgroundService.getLimit())
        {
          resetState();
          return;
        }
        // Tiles 1 and 2 get the titled progress dialog; tiles 3 and 4 get the untitled one.
        if ((this.selectedItem != 1) && (this.selectedItem != 2)) {
          super.showTitledProgressDialog(-1, false);
        } else {
          showTitledProgress(R.string.AM_6082, R.string.AM_6083);
        }
        // The screen stays on while the connect runs; the open methods and onStop turn this off.
        setKeepScreenOn(true);
        this.transferActive = true;
      }
      catch (RemoteException e)
      {
        ErrorLog.logStackTrace("CameraTopActivity", e);
        this.transferActive = false;
        resetState();
      }
    }
    catch (RemoteException e)
    {
      ErrorLog.logStackTrace("CameraTopActivity", e);
      resetState();
    }
  }
  
  /**
   * Returns the service's getBatteryLevel, or -1 when there is no service or the call fails. The
   * tile methods show dialog 7 when this is 5 or less while getConnectionState is 3: a level of 5
   * or a failed call (-1) stops there, a level of 6 carries on.
   */
  private int getConnectState()
  {
    if (this.app.backgroundService != null) {
      try
      {
        return this.app.backgroundService.getBatteryLevel();
      }
      catch (RemoteException e)
      {
        Log.getStackTraceString(e);
      }
    }
    return -1;
  }
  
  /**
   * Formats the two counts with the progress string resource, first argument first; callers pass
   * (maxCount, minCount) from the service or (firstCount, thirdCount) from a ProgressCounts
   * message.
   */
  private String getProgressText(int done, int total)
  {
    return getString(R.string.IDS_UI_CT1_SHOW_PROGRESS_NUM, Integer.valueOf(done), Integer.valueOf(total));
  }
  
  /**
   * Opens the camera connect settings once the Wi-Fi session is up. When the service is not busy
   * but reports a non-zero status, it marks duringTransfer and shows dialog 5 instead; only status
   * 0 reaches launchActivity, which passes the current duringTransfer as the DuringTransfer extra.
   */
  private void openConnectSettings()
  {
    if (!this.wifiReady)
    {
      showPairingRequestedDialog();
      return;
    }
    try
    {
      if (this.app.backgroundService.isActive())
      {
        dismissProgressDialog();
        launchCommonDialog(5);
        this.selectedItem = 0;
        this.transferActive = false;
      }
      else
      {
        this.app.backgroundService.setOptions(true, true);
        if (this.app.backgroundService.getStatus() == 0)
        {
          dismissProgressDialog();
          launchActivity(T2_5ConnectCameraSettingActivity.class);
        }
        else
        {
          this.transferSettings.duringTransfer = true;
          dismissProgressDialog();
          launchCommonDialog(5);
          this.selectedItem = 0;
          this.transferActive = false;
        }
      }
    }
    catch (RemoteException e)
    {
      ErrorLog.logStackTrace("CameraTopActivity", e);
      resetState();
    }
    setKeepScreenOn(false);
  }
  
  /**
   * Opens remote recording once the Wi-Fi session is up, with the same busy check and error
   * handling as openImageTransfer; after launchActivity it sets bleState.isCanceled, which
   * onResume clears.
   */
  private void openRemoteRecording()
  {
    if (!this.wifiReady)
    {
      showPairingRequestedDialog();
      return;
    }
    try
    {
      if (this.app.backgroundService.isActive())
      {
        dismissProgressDialog();
        launchCommonDialog(5);
        this.selectedItem = 0;
        this.transferActive = false;
      }
      else
      {
        this.app.backgroundService.setOptions(true, true);
        dismissProgressDialog();
        launchActivity(CS1RmtRecActivity.class);
        this.bleState.isCanceled = true;
      }
    }
    catch (RemoteException e)
    {
      ErrorLog.logStackTrace("CameraTopActivity", e);
      resetState();
    }
    setKeepScreenOn(false);
  }
  
  /**
   * Opens remote settings with a plain startActivity, without the userTapped check or the flags of
   * launchActivity, so this path never goes back into startTransfer.
   */
  private void openRemoteSettings()
  {
    startActivity(new Intent(this, T2_6RemoteSettingsActivity.class));
  }
  
  /**
   * Generic failure end: dismisses progress, shows dialog 4 and frees the tile. With tile 4
   * selected, launchCommonDialog opens remote settings instead, and the selection is still cleared
   * because the assignments follow that call.
   */
  private void resetState()
  {
    dismissProgressDialog();
    launchCommonDialog(4);
    this.selectedItem = 0;
    this.transferActive = false;
  }
  
  /**
   * Asks the user to confirm the Wi-Fi connect. The orientation lock and notifications are
   * suspended while it is up and restored by the dismiss listener, which runs after OK, Cancel and
   * back alike.
   */
  private void showConfirmDialog(final boolean turnOnWifi)
  {
    setLandscapeLock(true);
    if (this.app != null) {
      this.app.disableNotify();
    }
    View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_title, (ViewGroup)findViewById(R.id.layout_root));
    View titleText = titleView.findViewById(R.id.title);
    if ((titleText instanceof TextView)) {
      ((TextView)titleText).setText(getResources().getString(R.string.AM_6080));
    } else {
      // Falls back to the plain title when the inflated layout has no TextView with the title id.
      titleView = null;
    }
    AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.AM_6081).setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialogInterface, int which)
      {
        dialogInterface.dismiss();
        // pendingAction is set after startConnect returns, so a read result or message 20019 or
        // 20061 for this tile runs connectForSession next.
        CameraTopActivity.this.startConnect();
        CameraTopActivity.this.pendingAction = 2;
        if (turnOnWifi) {
          CameraTopActivity.this.enableWifi();
        }
      }
    }).setNegativeButton(R.string.IDS_COMMON_CANCEL, new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialogInterface, int which)
      {
        // Cancel and back only free the tile; transferActive is left as it was.
        CameraTopActivity.this.selectedItem = 0;
      }
    }).setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public final void onDismiss(DialogInterface dialogInterface)
      {
        CameraTopActivity.this.setLandscapeLock(false);
        if (CameraTopActivity.this.app != null) {
          CameraTopActivity.this.app.refreshNotify();
        }
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialogInterface)
      {
        CameraTopActivity.this.selectedItem = 0;
      }
    }).setCancelable(true).create();
    if (titleView != null) {
      dialog.setCustomTitle(titleView);
    } else {
      dialog.setTitle(R.string.AM_6080);
    }
    // Touches outside do not close it, while back still cancels it because setCancelable is true.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }
  
  /**
   * Called by each tile tap. It first rejects work the service cannot take (finished, or open
   * while tile 1 or 2 is chosen) with dialog 1002, then drops any earlier BLE handle and its
   * receiver, registers CharacteristicReceiver, and branches on checkBleStatus: 1 runs the tile
   * method now, 0 waits for a read result, -1 shows an error.
   */
  private void startTransfer()
  {
    if (this.app.backgroundService != null)
    {
      boolean finished = false;
      boolean open;
      try
      {
        // If isFinished succeeds but isOpen throws, finished keeps its value and open is taken as
        // false.
        finished = this.app.backgroundService.isFinished();
        open = this.app.backgroundService.isOpen();
      }
      catch (RemoteException e)
      {
        ErrorLog.logStackTrace("CameraTopActivity", e);
        open = false;
      }
      if (finished)
      {
        this.selectedItem = 0;
        this.transferActive = false;
        launchCommonDialog(1002);
        return;
      }
      if (open)
      {
        if ((this.selectedItem == 1) || (this.selectedItem == 2))
        {
          this.selectedItem = 0;
          this.transferActive = false;
          launchCommonDialog(1002);
          return;
        }
      }
    }
    // A handle left from an earlier attempt is passed to isSlotUsed and then dropped, and the old
    // bleReceiver is unregistered.
    if (this.bleHandle != -1)
    {
      try
      {
        this.app.backgroundService.isSlotUsed(this.bleHandle);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      this.bleHandle = -1;
      if (this.bleReceiver != null)
      {
        unregisterReceiver(this.bleReceiver);
        this.bleReceiver = null;
      }
    }
    // Registered only once; a second pass through here finds it non-null and reuses it.
    if (this.characteristicReceiver == null)
    {
      this.characteristicReceiver = new CameraTopActivity.CharacteristicReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("act_service_notify_ble_read_characteristics");
      filter.addAction("act_service_notify_ble_write_characteristics");
      filter.addAction("act_base_notify_timeout");
      registerReceiver(this.characteristicReceiver, filter);
    }
    int status = checkBleStatus();
    // Status -1: the receiver is dropped again and a non-cancelable dialog waits for the user,
    // whose OK frees the tile and re-registers the base BLE receiver.
    if (status == -1)
    {
      this.suppressEvents = false;
      if (this.characteristicReceiver != null)
      {
        unregisterReceiver(this.characteristicReceiver);
        this.characteristicReceiver = null;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(false);
      builder.setMessage(R.string.M_733);
      builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          CameraTopActivity.this.selectedItem = 0;
          CameraTopActivity.this.transferActive = false;
          CameraTopActivity.this.registerBleReceiver();
          CameraTopActivity.this.showDisconnectDialog = false;
        }
      });
      DialogOrientationLock.showLockedDialog(builder, this);
      return;
    }
    // Status 1: the tile method runs at once; tiles 3 and 4 share startCameraSetting, which tells
    // them apart by selectedItem.
    if (status == 1)
    {
      this.suppressEvents = false;
      switch (this.selectedItem)
      {
      case 1: 
        startRemotePhoto();
        break;
      case 2: 
        startPhotoTransfer();
        return;
      case 3: 
        startCameraSetting();
        return;
      case 4: 
        startCameraSetting();
        break;
      default: 
        break;
      }
      return;
    }
    // Status 0: events are suppressed and a one-shot TimeoutBroadcastTask is scheduled one second
    // later unless one is already pending; a read result reaching CharacteristicReceiver cancels
    // it and carries on with the tile.
    if (status == 0)
    {
      this.suppressEvents = true;
      if (this.timer == null)
      {
        this.timerTask = new TimeoutBroadcastTask(this);
        this.timer = new Timer();
        this.timer.schedule(this.timerTask, 1000L);
      }
      return;
    }
    this.suppressEvents = false;
  }
  
  /**
   * Remote shooting needs both the feature bit and the stored act_key_wifi_available flag equal to
   * 1, else dialog 19; a low getConnectState reading in state 3 gives dialog 7. Otherwise a Wi-Fi
   * service that is not ready leads to confirming a connect with Wi-Fi switched on, and a ready
   * one branches on the service's connection state.
   */
  private void startRemotePhoto()
  {
    int wifiAvailable = getIntPref("act_key_wifi_available");
    boolean serviceReady = isServiceReady();
    boolean wifiSupported;
    if (this.app.backgroundService != null) {
      try
      {
        // Long.parseLong with radix 2 gives 16, so only that one bit of getSupportedFeatures
        // decides wifiSupported; a failed call counts as unsupported.
        wifiSupported = 0L != (this.app.backgroundService.getSupportedFeatures() & Long.parseLong("0000000000010000", 2));
      }
      catch (RemoteException e)
      {
        ErrorLog.logStackTrace("CameraTopActivity", e);
        wifiSupported = false;
      }
    } else {
      wifiSupported = false;
    }
    if ((wifiSupported) && (1 == wifiAvailable))
    {
      // getConnectionState here is the activity's own reading, while the switch below uses the
      // service's getConnectionState.
      if ((this.app.backgroundService != null) && (getConnectionState() == 3) && (getConnectState() <= 5))
      {
        launchCommonDialog(7);
        this.selectedItem = 0;
        this.transferActive = false;
        return;
      }
      if (this.app.backgroundService != null)
      {
        int state;
        try
        {
          state = this.app.backgroundService.getConnectionState();
        }
        catch (RemoteException e)
        {
          ErrorLog.logStackTrace("CameraTopActivity", e);
          state = 0;
        }
        this.connectState = state;
        if (serviceReady)
        {
          // States 1 to 3 confirm a connect without touching Wi-Fi. State 4 compares getDeviceName
          // with getSerialNumber: equal with Wi-Fi on opens remote recording at once, equal with
          // Wi-Fi off confirms a connect, different gives dialog 23, and a null on either side
          // gives resetState. Any other state gives dialog 4.
          switch (state)
          {
          case 1: 
          case 2: 
          case 3: 
            confirmConnect(false);
            return;
          case 4: 
            String deviceId = getDeviceName();
            String serialNumber = getSerialNumber();
            if ((deviceId != null) && (serialNumber != null))
            {
              if (deviceId.equals(serialNumber))
              {
                if (!isWifiOn())
                {
                  confirmConnect(false);
                  return;
                }
                openRemoteRecording();
                this.pendingAction = 0;
                return;
              }
              launchCommonDialog(23);
              return;
            }
            resetState();
            return;
          default: 
            launchCommonDialog(4);
            this.selectedItem = 0;
            this.transferActive = false;
            return;
          }
        }
        confirmConnect(true);
        return;
      }
      // No service: the tile is freed without a dialog.
      this.selectedItem = 0;
      this.transferActive = false;
      return;
    }
    launchCommonDialog(19);
    this.selectedItem = 0;
    this.transferActive = false;
  }
  
  /**
   * Same checks as startRemotePhoto with other outcomes: in state 4 with matching names and Wi-Fi
   * on it calls startConnect with pendingAction 4, which message 20019 completes; different names
   * confirm a connect instead of dialog 23; an unsupported feature or an unknown state gives
   * dialog 4 rather than 19.
   */
  private void startPhotoTransfer()
  {
    int wifiAvailable = getIntPref("act_key_wifi_available");
    boolean serviceReady = isServiceReady();
    boolean wifiSupported;
    if (this.app.backgroundService != null) {
      try
      {
        wifiSupported = 0L != (this.app.backgroundService.getSupportedFeatures() & Long.parseLong("0000000000010000", 2));
      }
      catch (RemoteException e)
      {
        ErrorLog.logStackTrace("CameraTopActivity", e);
        wifiSupported = false;
      }
    } else {
      wifiSupported = false;
    }
    if (this.app.backgroundService != null)
    {
      if ((wifiSupported) && (1 == wifiAvailable))
      {
        if ((this.app.backgroundService != null) && (getConnectionState() == 3) && (getConnectState() <= 5))
        {
          launchCommonDialog(7);
          this.selectedItem = 0;
          this.transferActive = false;
          return;
        }
        int state;
        try
        {
          state = this.app.backgroundService.getConnectionState();
        }
        catch (RemoteException e)
        {
          ErrorLog.logStackTrace("CameraTopActivity", e);
          state = 0;
        }
        this.connectState = state;
        if (!serviceReady)
        {
          confirmConnect(true);
          return;
        }
        switch (state)
        {
        case 1: 
        case 2: 
        case 3: 
          confirmConnect(false);
          return;
        case 4: 
          String deviceId = getDeviceName();
          String serialNumber = getSerialNumber();
          if ((deviceId != null) && (serialNumber != null))
          {
            if (deviceId.equals(serialNumber))
            {
              if (!isWifiOn())
              {
                confirmConnect(false);
                return;
              }
              startConnect();
              this.pendingAction = 4;
              return;
            }
            confirmConnect(false);
            return;
          }
          resetState();
          return;
        default: 
          break;
        }
      }
      launchCommonDialog(4);
    }
    // Reached with no service, or after dialog 4; both free the tile.
    this.selectedItem = 0;
    this.transferActive = false;
  }
  
  /**
   * Camera settings and remote settings both come here, and the service connection state decides.
   * In states 1, 2 and 4 with Wi-Fi on, the tile's screen opens at once; with Wi-Fi off, and
   * always in state 3, startConnect runs with pendingAction 3 and the screen opens from a later
   * connect result. Any other state gives dialog 22, which for tile 4 opens remote settings
   * anyway.
   */
  private void startCameraSetting()
  {
    isServiceReady();
    if (this.app.backgroundService != null) {
      try
      {
        this.app.backgroundService.getSupportedFeatures();
        Long.parseLong("0000000000010000", 2);
      }
      catch (RemoteException e)
      {
        ErrorLog.logStackTrace("CameraTopActivity", e);
      }
    }
    if (this.app.backgroundService != null)
    {
      int state;
      try
      {
        state = this.app.backgroundService.getConnectionState();
      }
      catch (RemoteException e)
      {
        ErrorLog.logStackTrace("CameraTopActivity", e);
        state = 0;
      }
      this.connectState = state;
      switch (state)
      {
      case 1: 
      case 2: 
      case 4: 
        if (!isWifiOn())
        {
          startConnect();
          this.pendingAction = 3;
          return;
        }
        if (3 == this.selectedItem)
        {
          openConnectSettings();
          this.pendingAction = 0;
          return;
        }
        if (4 == this.selectedItem)
        {
          openRemoteSettings();
          this.pendingAction = 0;
        }
        break;
      case 3: 
        startConnect();
        this.pendingAction = 3;
        return;
      default: 
        launchCommonDialog(22);
        this.selectedItem = 0;
        break;
      }
      return;
    }
    this.selectedItem = 0;
    this.transferActive = false;
  }
  
  /**
   * Arms the single connect timeout: 1000 ms times 120 is 120000 ms, two minutes. An older timer
   * is cancelled first so only one ConnectTimeoutTask can be pending.
   */
  private void startTimeout()
  {
    if (this.timeoutTimer != null)
    {
      this.timeoutTimer.cancel();
      this.timeoutTimer = null;
    }
    this.timeoutTimer = new Timer();
    this.timeoutTimer.schedule(new CameraTopActivity.ConnectTimeoutTask(), 1000L * 120L);
  }
  
  /**
   * States 1 and 3 share one icon and state 4 has its own; 0, 2 and any other value hide it with
   * View.INVISIBLE (4), which keeps its space in the layout.
   */
  private void updateBluetoothIcon(int state)
  {
    ImageView icon = (ImageView)findViewById(R.id.bluetooth_image);
    if (icon != null)
    {
      int resId;
      switch (state)
      {
      case 1: 
      case 3: 
        resId = R.drawable.ct1_3;
        break;
      case 4: 
        resId = R.drawable.ct1_4;
        break;
      case 0: 
      case 2: 
      default: 
        icon.setVisibility(4);
        return;
      }
      icon.setBackgroundResource(resId);
      icon.setVisibility(0);
    }
  }
  
  /**
   * Switches on the service's debug mode and reports whether the call was made; false when there
   * is no service or it throws. Message 146 calls it when the reconnect poll starts.
   */
  protected final boolean hasLocationPermission()
  {
    ILSBackgroundService service = this.app.backgroundService;
    if (service != null) {
      try
      {
        this.app.backgroundService.setDebugMode(true);
        return true;
      }
      catch (RemoteException e)
      {
        Log.getStackTraceString(e);
      }
    }
    return false;
  }
  
  /**
   * Waits one second on a new thread, then clears reconnectWaiting and posts to uiHandler a 20062
   * message that is handed straight to messageHandler.handleMessage, so the poll step runs on the
   * main thread without passing through the message queue. An interrupted sleep is logged and the
   * step runs early.
   */
  protected final void startReconnectWait()
  {
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          Thread.sleep(1000L);
        }
        catch (InterruptedException e)
        {
          ErrorLog.logStackTrace("CameraTopActivity", e);
        }
        CameraTopActivity.this.reconnectWaiting = false;
        CameraTopActivity.this.uiHandler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            Message message = Message.obtain();
            message.what = 20062;
            message.arg1 = 0;
            message.obj = null;
            CameraTopActivity.this.messageHandler.handleMessage(message);
          }
        });
      }
    }).start();
  }
  
  /**
   * Calls setLevel(1) on the service; TRUE only if the call went through. Callers treat FALSE as a
   * failure and reset the tile.
   */
  protected final Boolean sendDisconnect()
  {
    Boolean result = Boolean.FALSE;
    if (this.app.backgroundService != null) {
      try
      {
        this.app.backgroundService.setLevel(1);
        result = Boolean.TRUE;
      }
      catch (RemoteException e)
      {
        Log.getStackTraceString(e);
      }
    }
    return result;
  }
  
  /**
   * Calls setOptions(false, false) on the service; true only if the call went through. Part of the
   * connect clean-up sequences here.
   */
  protected final boolean postNfcTagEvent()
  {
    ILSBackgroundService service = this.app.backgroundService;
    boolean result = false;
    if (service != null) {
      try
      {
        this.app.backgroundService.setOptions(false, false);
        result = true;
      }
      catch (RemoteException e)
      {
        Log.getStackTraceString(e);
      }
    }
    return result;
  }
  
  /**
   * Builds a UuidDataPacket for the fixed UUID holding the single byte 3 and hands it to
   * sendPacket. Returns 0 when sendPacket reports true, and -1 when it reports false, when there
   * is no service or when the call throws; message 20061 treats -1 as a failed connect.
   */
  protected final int sendPtpCommand()
  {
    ILSBackgroundService service = this.app.backgroundService;
    int result = -1;
    if (service != null) {
      try
      {
        UuidDataPacket packet = new UuidDataPacket();
        packet.uuid = UUID.fromString("00002001-3DD4-4255-8D62-6DC7B9BD5561");
        packet.setData(new byte[] { 3 });
        if (this.app.backgroundService.sendPacket(packet)) {
          result = 0;
        }
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Passes the flag to setAutoMode on the service. startConnect turns it off for the length of a
   * connect, and the success and failure paths turn it back on. Returns false without a service or
   * on RemoteException.
   */
  protected final boolean setForegroundDispatch(boolean enabled)
  {
    if (this.app.backgroundService != null) {
      try
      {
        this.app.backgroundService.setAutoMode(enabled);
        return true;
      }
      catch (RemoteException e)
      {
        Log.getStackTraceString(e);
      }
    }
    return false;
  }
  
  /**
   * Calls getConnectionStatus on the service and returns true when the call went through.
   */
  protected final boolean stopPtpService()
  {
    if (this.app.backgroundService != null) {
      try
      {
        this.app.backgroundService.getConnectionStatus();
        return true;
      }
      catch (RemoteException e)
      {
        Log.getStackTraceString(e);
      }
    }
    return false;
  }
  
  /**
   * Nothing is shown once the activity is destroyed. While tile 4 is selected, any dialog id is
   * replaced by opening remote settings, so that tile reaches its screen even on failure paths.
   * Otherwise the base BLE receiver is re-registered and, with no BLE handle held,
   * waitForBleHandle runs before the base dialog is shown.
   */
  @Override
  public final void launchCommonDialog(int dialogId)
  {
    if (isDestroyed()) {
      return;
    }
    if (this.selectedItem == 4)
    {
      openRemoteSettings();
      this.pendingAction = 0;
      return;
    }
    registerBleReceiver();
    this.showDisconnectDialog = false;
    if (this.bleHandle == -1) {
      waitForBleHandle();
    }
    super.launchCommonDialog(dialogId);
  }
  
  @Override
  public final void onDataLoaded() {}
  
  /**
   * Handles the end of a base-class request by currentRequest: for 21, tiles 2 to 4 start a
   * connect with pendingAction 2; for 23, only tile 1 does. Both then call enableWifi even when no
   * tile matched. For 6 the service's getWidth is called; any other request does nothing.
   */
  @Override
  public final void onSetupComplete()
  {
    int type = this.currentRequest;
    if (type != 6)
    {
      if (type == 21)
      {
        if ((2 == this.selectedItem) || (3 == this.selectedItem) || (4 == this.selectedItem))
        {
          startConnect();
          this.pendingAction = 2;
        }
        enableWifi();
        return;
      }
      if (type == 23)
      {
        if (1 == this.selectedItem)
        {
          startConnect();
          this.pendingAction = 2;
        }
        enableWifi();
      }
    }
    else if (this.app.backgroundService != null)
    {
      try
      {
        this.app.backgroundService.getWidth();
      }
      catch (RemoteException e)
      {
        ErrorLog.logStackTrace("CameraTopActivity", e);
      }
    }
  }
  
  /**
   * A denied request 23 while remote shooting is selected gives the same dialog 19 as an
   * unsupported Wi-Fi feature and frees the tile.
   */
  @Override
  public final void onPermissionDenied()
  {
    super.onPermissionDenied();
    if ((this.currentRequest == 23) && (1 == this.selectedItem))
    {
      launchCommonDialog(19);
      this.selectedItem = 0;
      this.transferActive = false;
    }
  }
  
  /**
   * Leaves no tile selected and no step queued, so the next tap is accepted.
   */
  @Override
  public final void onPostStart()
  {
    super.onPostStart();
    this.selectedItem = 0;
    this.pendingAction = 0;
    this.transferActive = false;
  }
  
  /**
   * Same reset as onPostStart, after the base release.
   */
  @Override
  public final void releaseApp()
  {
    super.releaseApp();
    this.selectedItem = 0;
    this.pendingAction = 0;
    this.transferActive = false;
  }
  
  /**
   * Intents without an action advance app.navigation before starting; intents with an action start
   * without advancing it.
   */
  @Override
  public void startActivity(Intent intent)
  {
    StringBuilder builder;
    if (intent.getAction() == null)
    {
      if (this.app != null)
      {
        this.app.navigation.advance();
        builder = new StringBuilder("startActivity run=");
        builder.append(this.app.navigation.runId);
        builder.append(" next=");
        builder.append(intent.getComponent().getClassName());
      }
    }
    else if (this.app != null)
    {
      builder = new StringBuilder("startActivity run=");
      builder.append(this.app.navigation.runId);
      builder.append(" action=");
      builder.append(intent.getAction());
    }
    super.startActivity(intent);
  }
  
  /**
   * The tab bar fragment is rebuilt for the new configuration; commitAllowingStateLoss keeps the
   * commit from throwing if the activity state was already saved.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.tab_container, new SlidingTabFragment());
    transaction.commitAllowingStateLoss();
  }
  
  /**
   * The tab icons, navigation targets and layout id are set before super.onCreate; the content
   * view, click handlers and the shared TransferSettings follow it.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    storeMarginValues(R.drawable.tab_1b, R.drawable.tab_2b, R.drawable.tab_3a, R.drawable.tab_4b);
    setNavActivity(1, ConnectionTopActivity.class);
    setNavActivity(2, GalleryActivity.class);
    setNavActivity(4, EtcTopActivity.class);
    this.backToHome = true;
    this.lastServiceId = R.layout.activity_camera_top;
    super.onCreate(bundle);
    setCameraIndex(2);
    setContentView(R.layout.activity_camera_top);
    // On the first pairing, NkLConnectFinishActivity.launch is called with the stored camera name.
    if (FirstPairingExtra.isFirstPairing(this)) {
      NkLConnectFinishActivity.launch(this, getServiceString(2));
    }
    setTitle(R.string.IDS_UI_C_CAMERA);
    this.messageHandler = new CameraTopActivity.ActivityHandler(this);
    this.timeoutHandler = new Handler();
    // An empty camera name, which onResume sets when none is stored, leads to camera selection; a
    // missing view or null text goes to connection settings. userTapped is set first so
    // launchActivity opens the screen rather than restarting startTransfer.
    findViewById(R.id.camera_image).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        CameraTopActivity.this.userTapped = true;
        View nameView = CameraTopActivity.this.findViewById(R.id.camera_name);
        CharSequence text;
        Class target;
        if ((nameView != null) && ((nameView instanceof TextView)) && ((text = ((TextView)nameView).getText()) != null) && (text.toString().equals(""))) {
          target = PairingCameraSelectActivity.class;
        } else {
          target = ConnectionSettingsActivity.class;
        }
        CameraTopActivity.this.launchActivity(target);
      }
    });
    findViewById(R.id.camera_name).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        CameraTopActivity.this.userTapped = true;
        CameraTopActivity.this.launchActivity(ConnectionSettingsActivity.class);
      }
    });
    if (this.transferSettings == null) {
      this.transferSettings = TransferSettings.getInstance();
    }
    ViewGroup remotePhotoLayout = (ViewGroup)findViewById(R.id.take_remote_photo_layout);
    ((ImageView)remotePhotoLayout.findViewById(R.id.imageView_icon)).setImageResource(R.drawable.ct1_6);
    ((TextView)remotePhotoLayout.findViewById(R.id.textView_item1)).setText(R.string.I_4595);
    // Each tile listener drops the tap while any tile is selected, so one flow runs at a time, and
    // clears duringTransfer so the new flow starts from false.
    remotePhotoLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        if (CameraTopActivity.this.selectedItem != 0) {
          return;
        }
        CameraTopActivity.this.selectedItem = 1;
        CameraTopActivity.this.transferSettings.duringTransfer = false;
        CameraTopActivity.this.startTransfer();
      }
    });
    ViewGroup transferLayout = (ViewGroup)findViewById(R.id.transfer_photo_layout);
    ((ImageView)transferLayout.findViewById(R.id.imageView_icon)).setImageResource(R.drawable.ct1_7);
    ((TextView)transferLayout.findViewById(R.id.textView_item1)).setText(R.string.IDS_UI_CT1_SELECTABLE_IMG_TRANSPORT);
    transferLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        if (CameraTopActivity.this.selectedItem != 0) {
          return;
        }
        CameraTopActivity.this.selectedItem = 2;
        CameraTopActivity.this.transferSettings.duringTransfer = false;
        CameraTopActivity.this.startTransfer();
      }
    });
    ViewGroup cameraSettingLayout = (ViewGroup)findViewById(R.id.camera_setting_layout);
    ((TextView)cameraSettingLayout.findViewById(R.id.textView_item1)).setText(R.string.I_4743);
    cameraSettingLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        if (CameraTopActivity.this.selectedItem != 0) {
          return;
        }
        CameraTopActivity.this.selectedItem = 3;
        CameraTopActivity.this.transferSettings.duringTransfer = false;
        CameraTopActivity.this.startTransfer();
      }
    });
    // Dialog 6 from the cancel button; with tile 4 selected it opens remote settings instead, like
    // any dialog request.
    findViewById(R.id.transfer_cancel).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        CameraTopActivity.this.launchCommonDialog(6);
      }
    });
    ViewGroup remoteSettingLayout = (ViewGroup)findViewById(R.id.remote_setting_layout);
    ((TextView)remoteSettingLayout.findViewById(R.id.textView_item1)).setText(R.string.I_5146);
    remoteSettingLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        if (CameraTopActivity.this.selectedItem != 0) {
          return;
        }
        CameraTopActivity.this.selectedItem = 4;
        CameraTopActivity.this.transferSettings.duringTransfer = false;
        CameraTopActivity.this.startTransfer();
      }
    });
  }
  
  /**
   * Returns true without adding items, so the menu has nothing to show.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return true;
  }
  
  /**
   * The pending connect timeout is cancelled so its task does not run after destroy.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    cancelTimeout();
  }
  
  /**
   * The settings item is consumed here without any action; other items go to the base class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return (item.getItemId() == R.id.action_settings) || (super.onOptionsItemSelected(item));
  }
  
  /**
   * The receiver is dropped so no read result or timeout broadcast opens dialogs while paused;
   * paused makes connect results call abortConnection instead of opening screens.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    this.paused = true;
    if (this.characteristicReceiver != null)
    {
      unregisterReceiver(this.characteristicReceiver);
      this.characteristicReceiver = null;
      this.suppressEvents = false;
    }
    this.bleState.isRunning = false;
  }
  
  /**
   * Refreshes the camera name, image and Bluetooth icon, and shows the tiles only when
   * getConnectionState is not 0. Unless a connect is running, it frees the tile, forgets the Wi-Fi
   * session, sets the service options and restores the transfer panel. The BLE flags, userTapped
   * and duringTransfer are reset on every resume.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    checkCameraState();
    this.showDisconnectDialog = false;
    this.paused = false;
    String cameraName = getServiceString(2);
    TextView nameView = (TextView)findViewById(R.id.camera_name);
    ImageView imageView = (ImageView)findViewById(R.id.camera_image);
    if ((cameraName != null) && (!cameraName.equals("")))
    {
      if (nameView != null) {
        nameView.setText(cameraName);
      }
      if (imageView != null) {
        imageView.setBackgroundResource(R.drawable.ct1_1);
      }
    }
    else
    {
      if (nameView != null) {
        nameView.setText("");
      }
      if (imageView != null) {
        imageView.setBackgroundResource(R.drawable.ct1_2);
      }
    }
    updateBluetoothIcon(getConnectionState());
    boolean enabled;
    if (getConnectionState() != 0) {
      enabled = true;
    } else {
      enabled = false;
    }
    ViewVisibilityUtil.setVisible(findViewById(R.id.take_remote_photo_layout), enabled);
    ViewVisibilityUtil.setVisible(findViewById(R.id.transfer_photo_layout), enabled);
    ViewVisibilityUtil.setVisible(findViewById(R.id.camera_setting_layout), enabled);
    ViewVisibilityUtil.setVisible(findViewById(R.id.remote_setting_layout), enabled);
    if (!this.connecting)
    {
      this.selectedItem = 0;
      this.transferActive = false;
      this.wifiReady = false;
      try
      {
        if (this.app.backgroundService != null)
        {
          if (isWifiOn())
          {
            int minCount = this.app.backgroundService.getMinCount();
            int maxCount = this.app.backgroundService.getMaxCount();
            // Options (true, false) only with no transfer in progress and equal counts, for
            // example min 5 and max 5; min 3 with max 5, a transfer in progress, or Wi-Fi off all
            // give (false, false).
            if ((!this.transferSettings.duringTransfer) && (minCount == maxCount)) {
              this.app.backgroundService.setOptions(true, false);
            } else {
              this.app.backgroundService.setOptions(false, false);
            }
          }
          else
          {
            this.app.backgroundService.setOptions(false, false);
          }
          this.app.backgroundService.getConnectionStatus();
          int status = this.app.backgroundService.getStatus();
          // A non-zero status on a finished service brings the panel back with the counts, max
          // first; otherwise the panel is hidden.
          if ((status != 0) && (this.app.backgroundService.isFinished()))
          {
            this.cameraState = status;
            completeRequest(true);
            forwardToService(getProgressText(this.app.backgroundService.getMaxCount(), this.app.backgroundService.getMinCount()));
          }
          else
          {
            completeRequest(false);
          }
        }
      }
      catch (RemoteException e)
      {
        ErrorLog.logStackTrace("CameraTopActivity", e);
      }
    }
    this.bleState.isReady = true;
    this.bleState.isBusy = false;
    this.bleState.isCanceled = false;
    this.bleState.isPaused = false;
    this.userTapped = false;
    this.transferSettings.duringTransfer = false;
    this.bleState.isRunning = true;
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // From here on, service messages reach ActivityHandler. Location permission is requested only
    // when a camera name is stored.
    setHandler(this.messageHandler);
    requestBluetoothEnable(null);
    String cameraName = getServiceString(2);
    if ((cameraName != null) && (!cameraName.equals(""))) {
      requestLocationPermission(null);
    }
    updateGalleryBadge();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    // Screen-on is released; the camera cache is cleared only when isForeground is false.
    setKeepScreenOn(false);
    if (!this.isForeground) {
      clearCameraCache();
    }
  }
  
  /**
   * Handles the broadcasts registered in startTransfer: a read result continues or stops the
   * selected tile, a write result calls sendDisconnect, and the base timeout frees the tile.
   */
  public final class CharacteristicReceiver
    extends BaseActivity.BleEventReceiver
  {
    public CharacteristicReceiver()
    {
      super();
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      super.onReceive(context, intent);
      String action = intent.getAction();
      switch (action)
      {
      case "act_service_notify_ble_read_characteristics": 
        UuidDataPacket packet = (UuidDataPacket)intent.getParcelableExtra("act_service_key_ble_read_characteristics");
        // Any read result cancels the one-second timeout task before anything else.
        CameraTopActivity.this.cancelBleTimer();
        // A null packet ends the flow with the same non-cancelable dialog as status -1 in
        // startTransfer.
        if (packet == null)
        {
          if (CameraTopActivity.this.characteristicReceiver != null)
          {
            CameraTopActivity.this.suppressEvents = false;
            CameraTopActivity.this.unregisterReceiver(CameraTopActivity.this.characteristicReceiver);
            CameraTopActivity.this.characteristicReceiver = null;
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setCancelable(false);
          builder.setMessage(R.string.M_733);
          builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which)
            {
              CameraTopActivity.this.selectedItem = 0;
              CameraTopActivity.this.transferActive = false;
              CameraTopActivity.this.registerBleReceiver();
              CameraTopActivity.this.showDisconnectDialog = false;
            }
          });
          DialogOrientationLock.showLockedDialog(builder, CameraTopActivity.this);
          return;
        }
        byte[] data = packet.data;
        if (data != null)
        {
          // Lets screens opened later in this flow start, instead of launchActivity looping back
          // into startTransfer.
          CameraTopActivity.this.userTapped = true;
          // parseErrorCode gives a string resource id for the reply; a non-zero id stops the tile
          // unless the switch below clears it, and 0 lets the tile continue.
          int messageId = parseErrorCode(data);
          if (messageId != 0)
          {
            // some camera errors do not stop the selected operation
            switch (CameraTopActivity.this.selectedItem)
            {
            // Transfer ignores M_856, M_863 and M_865; the settings tiles also ignore M_855; tile
            // 1 ignores none.
            case 2: 
              if ((messageId == R.string.M_856) || (messageId == R.string.M_863) || (messageId == R.string.M_865)) {
                messageId = 0;
              }
              break;
            case 3: 
            case 4: 
              if ((messageId == R.string.M_855) || (messageId == R.string.M_856) || (messageId == R.string.M_863) || (messageId == R.string.M_865)) {
                messageId = 0;
              }
              break;
            default: 
              break;
            }
            if (messageId != 0)
            {
              if (CameraTopActivity.this.characteristicReceiver != null)
              {
                CameraTopActivity.this.suppressEvents = false;
                CameraTopActivity.this.unregisterReceiver(CameraTopActivity.this.characteristicReceiver);
                CameraTopActivity.this.characteristicReceiver = null;
              }
              // pendingAction is dropped so a later message cannot resume the stopped connect; the
              // dialog's OK frees the tile and waits for a BLE handle if none is held.
              CameraTopActivity.this.pendingAction = 0;
              CameraTopActivity.this.hideProgressSilently();
              AlertDialog.Builder builder = new AlertDialog.Builder(context);
              builder.setCancelable(false);
              builder.setMessage(messageId);
              builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener()
              {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which)
                {
                  CameraTopActivity.this.selectedItem = 0;
                  CameraTopActivity.this.transferActive = false;
                  CameraTopActivity.this.registerBleReceiver();
                  CameraTopActivity.this.showDisconnectDialog = false;
                  if (CameraTopActivity.this.bleHandle == -1) {
                    CameraTopActivity.this.waitForBleHandle();
                  }
                }
              });
              DialogOrientationLock.showLockedDialog(builder, CameraTopActivity.this);
            }
          }
          // With no blocking error, a queued connect step runs first; otherwise the tile method is
          // called again.
          if (messageId == 0)
          {
            if (CameraTopActivity.this.pendingAction == 2)
            {
              CameraTopActivity.this.connectForSession();
              return;
            }
            if (CameraTopActivity.this.pendingAction == 3)
            {
              CameraTopActivity.this.connectForCamera();
              return;
            }
            switch (CameraTopActivity.this.selectedItem)
            {
            case 1: 
              CameraTopActivity.this.startRemotePhoto();
              break;
            case 2: 
              CameraTopActivity.this.startPhotoTransfer();
              return;
            case 3: 
              CameraTopActivity.this.startCameraSetting();
              return;
            case 4: 
              CameraTopActivity.this.startCameraSetting();
              break;
            default: 
              break;
            }
          }
        }
        break;
      case "act_service_notify_ble_write_characteristics": 
        ((Integer)intent.getSerializableExtra("act_service_key_ble_write_characteristics")).intValue();
        // A failed sendDisconnect resets the tile; on success nothing else happens here.
        if (!CameraTopActivity.this.sendDisconnect())
        {
          CameraTopActivity.this.resetState();
          return;
        }
        break;
      // When getDeviceName equals getSerialNumber, a progress dialog is shown and progressPending
      // makes message 10001 close it with resetState. In every case the receiver is dropped, the
      // tile freed and the base BLE receiver re-registered.
      case "act_base_notify_timeout": 
        String deviceId = CameraTopActivity.this.getDeviceName();
        String serialNumber = CameraTopActivity.this.getSerialNumber();
        if ((deviceId != null) && (serialNumber != null) && (deviceId.equals(serialNumber)))
        {
          CameraTopActivity.super.showTitledProgressDialog(-1, false);
          CameraTopActivity.this.progressPending = true;
        }
        CameraTopActivity.this.suppressEvents = false;
        if (CameraTopActivity.this.characteristicReceiver != null)
        {
          CameraTopActivity.this.unregisterReceiver(CameraTopActivity.this.characteristicReceiver);
          CameraTopActivity.this.characteristicReceiver = null;
        }
        CameraTopActivity.this.selectedItem = 0;
        CameraTopActivity.this.transferActive = false;
        CameraTopActivity.this.registerBleReceiver();
        CameraTopActivity.this.showDisconnectDialog = false;
        break;
      default: 
        break;
      }
    }
  }
  
  /**
   * Runs 120 seconds after startTimeout on the Timer's own thread. The UI clean-up is posted to
   * timeoutHandler so dialogs and views are touched on that handler's thread; it shows dialog 4,
   * undoes the connect and clears wifiConnectPending so a late 20040 or 20041 does not open a
   * screen. The timer is then cancelled and cleared from this thread.
   */
  final class ConnectTimeoutTask
    extends TimerTask
  {
    @Override
    public final void run()
    {
      if (CameraTopActivity.this.timeoutHandler != null) {
        CameraTopActivity.this.timeoutHandler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            CameraTopActivity.this.launchCommonDialog(4);
            CameraTopActivity.this.selectedItem = 0;
            CameraTopActivity.this.transferActive = false;
            CameraTopActivity.this.hideProgressSilently();
            CameraTopActivity.this.setForegroundDispatch(true);
            CameraTopActivity.this.stopPtpService();
            CameraTopActivity.this.postNfcTagEvent();
            CameraTopActivity.this.connecting = false;
            CameraTopActivity.this.wifiConnectPending = false;
          }
        });
      }
      if (CameraTopActivity.this.timeoutTimer != null)
      {
        CameraTopActivity.this.timeoutTimer.cancel();
        CameraTopActivity.this.timeoutTimer = null;
      }
    }
  }
  
  /**
   * Dispatches messages from the background service and from startReconnectWait. It holds the
   * activity through a WeakReference so queued messages do not keep a destroyed activity alive,
   * and drops messages once it is gone.
   */
  static final class ActivityHandler
    extends Handler
  {
    private final WeakReference<Activity> activityRef;
    
    public ActivityHandler(Activity activity)
    {
      this.activityRef = new WeakReference<>(activity);
    }
    
    @Override
    public final void handleMessage(Message message)
    {
      CameraTopActivity activity = (CameraTopActivity)this.activityRef.get();
      if (activity == null) {
        return;
      }
      switch (message.what)
      {
      // With arg1 1 the Wi-Fi session is marked ready and the selected tile's screen opens. Any
      // other arg1 undoes the connect; tile 4 still opens remote settings, other tiles get
      // resetState.
      case 122: 
        if (message.arg1 == 1)
        {
          activity.wifiReady = true;
          if (1 == activity.selectedItem)
          {
            activity.openRemoteRecording();
            activity.pendingAction = 0;
            return;
          }
          if (2 == activity.selectedItem)
          {
            activity.openImageTransfer();
            activity.pendingAction = 0;
            return;
          }
          if (3 == activity.selectedItem)
          {
            activity.openConnectSettings();
            activity.pendingAction = 0;
            return;
          }
          if (4 == activity.selectedItem)
          {
            activity.openRemoteSettings();
            activity.pendingAction = 0;
          }
          return;
        }
        activity.setForegroundDispatch(true);
        activity.hideProgressSilently();
        activity.stopPtpService();
        activity.postNfcTagEvent();
        activity.connecting = false;
        if (4 == activity.selectedItem)
        {
          activity.openRemoteSettings();
          activity.pendingAction = 0;
          return;
        }
        activity.resetState();
        return;
      // Acts only with a tile selected. Unless the last read connection state was 2, it calls
      // sendDisconnect and arms the 120-second timeout; with state 2 it starts the one-second
      // reconnect poll from zero retries.
      case 146: 
        if (activity.selectedItem != 0)
        {
          if (activity.connectState != 2)
          {
            if (!activity.sendDisconnect()) {
              activity.resetState();
            }
            activity.startTimeout();
            return;
          }
          activity.autoConnectWait = true;
          activity.hasLocationPermission();
          activity.retryCount = 0;
          // The lock pairs with the same check in 20062 so only one wait thread is started.
          synchronized (activity)
          {
            if (!activity.reconnectWaiting)
            {
              activity.reconnectWaiting = true;
              activity.startReconnectWait();
            }
          }
        }
        return;
      // A progress dialog left by the timeout broadcast is closed here with resetState.
      case 10001: 
        activity.updateBluetoothIcon(activity.getConnectionState());
        if (activity.progressPending)
        {
          activity.dismissProgressDialog();
          activity.resetState();
          activity.progressPending = false;
        }
        return;
      // 20001 and 20007 hide the transfer panel.
      case 20001: 
        activity.completeRequest(false);
        return;
      case 20002: 
        break;
      // Progress update from counts.firstCount and counts.thirdCount; for example 3 and 10 fill
      // the progress string with 3 and 10 in that order.
      case 20006: 
        ProgressCounts counts = (ProgressCounts)message.obj;
        activity.forwardToService(activity.getProgressText(counts.firstCount, counts.thirdCount));
        break;
      case 20007: 
        activity.completeRequest(false);
        return;
      // If the connect began with a non-zero status, tiles other than 3 and 4 only drop the
      // progress dialog, and tiles 3 and 4 reset unless isRemoteReady. Otherwise a transfer queued
      // with pendingAction 4 opens the transfer screen, or aborts if paused.
      case 20019: 
        if (activity.transferSettings.duringTransfer)
        {
          if ((3 != activity.selectedItem) && (4 != activity.selectedItem))
          {
            activity.dismissProgressDialog();
            return;
          }
          if (!activity.isRemoteReady()) {
            activity.resetState();
          }
          return;
        }
        if ((2 == activity.selectedItem) && (activity.pendingAction == 4))
        {
          if (activity.paused)
          {
            activity.abortConnection();
            return;
          }
          // Reverses startConnect before openImageTransfer, which still needs wifiReady from
          // message 122.
          activity.connecting = false;
          activity.hideProgressSilently();
          activity.setForegroundDispatch(true);
          activity.openImageTransfer();
          activity.pendingAction = 0;
          return;
        }
        // With the PTP service stopped, a connect queued by the confirm dialog or a settings tile
        // runs now.
        if (activity.pendingAction == 2) {
          activity.connectForSession();
          return;
        }
        if (activity.pendingAction == 3) {
          activity.connectForCamera();
          return;
        }
        // With no queued step, the tile is reset unless isRemoteReady reports true.
        if (!activity.isRemoteReady()) {
          activity.resetState();
        }
        return;
      case 20024: 
        activity.updateBluetoothIcon(activity.getConnectionState());
        return;
      // The transfer panel is filled from the service; cameraState is cleared first, so a failing
      // getStatus leaves 0 instead of an old status.
      case 20032: 
        activity.completeRequest(true);
        if (activity.app.backgroundService != null) {
          try
          {
            activity.cameraState = 0;
            activity.cameraState = activity.app.backgroundService.getStatus();
            activity.forwardToService(activity.getProgressText(activity.app.backgroundService.getMaxCount(), activity.app.backgroundService.getMinCount()));
          }
          catch (RemoteException e)
          {
            ErrorLog.logStackTrace("CameraTopActivity", e);
          }
        }
        return;
      // 20034 and 20035 refresh the icon and the gallery badge; 20034 also hides the transfer
      // panel.
      case 20034: 
        activity.updateBluetoothIcon(activity.getConnectionState());
        activity.completeRequest(false);
        ProgressCounts progress = (ProgressCounts)message.obj;
        if (progress != null) {}
        activity.updateGalleryBadge();
        return;
      case 20035: 
        activity.updateBluetoothIcon(activity.getConnectionState());
        activity.updateGalleryBadge();
        return;
      // The timeout stops on any 20040, but the rest acts only while wifiConnectPending, set by
      // connectForSession and connectForCamera, is true. With arg1 0, tile 1 opens remote
      // recording and any other tile opens the transfer screen; a non-zero arg1 undoes the connect
      // and resets.
      case 20040: 
        activity.updateBluetoothIcon(activity.getConnectionState());
        activity.cancelTimeout();
        if (activity.wifiConnectPending)
        {
          activity.wifiConnectPending = false;
          if (activity.paused)
          {
            activity.abortConnection();
            return;
          }
          activity.connecting = false;
          activity.hideProgressSilently();
          if ((1 != activity.selectedItem) && (2 != activity.selectedItem) && (3 != activity.selectedItem) && (4 != activity.selectedItem)) {
            // The session result (122) came first and its screen is open: the PTP service
            // stopped by startConnect runs again.
            activity.setForegroundDispatch(true);
            activity.stopPtpService();
            return;
          }
          if (message.arg1 == 0)
          {
            if (1 == activity.selectedItem)
            {
              activity.openRemoteRecording();
              activity.pendingAction = 0;
              return;
            }
            activity.openImageTransfer();
            activity.pendingAction = 0;
            return;
          }
          activity.setForegroundDispatch(true);
          activity.hideProgressSilently();
          activity.stopPtpService();
          activity.postNfcTagEvent();
          activity.resetState();
          activity.connecting = false;
        }
        return;
      // Same entry checks as 20040. With arg1 0 the settings tiles open their screens, while tiles
      // 1 and 2 undo the connect and get dialog 22. A non-zero arg1 undoes the connect; tile 4
      // still opens remote settings, other tiles reset.
      case 20041: 
        activity.updateBluetoothIcon(activity.getConnectionState());
        activity.cancelTimeout();
        if (activity.wifiConnectPending)
        {
          activity.wifiConnectPending = false;
          if (activity.paused)
          {
            activity.abortConnection();
            return;
          }
          activity.connecting = false;
          activity.hideProgressSilently();
          if ((1 != activity.selectedItem) && (2 != activity.selectedItem) && (3 != activity.selectedItem) && (4 != activity.selectedItem)) {
            return;
          }
          // The session result (122) came first and opened the settings tile's screen.
          if (activity.wifiReady && ((3 == activity.selectedItem) || (4 == activity.selectedItem))) {
            return;
          }
          if (message.arg1 == 0)
          {
            if ((2 != activity.selectedItem) && (1 != activity.selectedItem))
            {
              if (3 == activity.selectedItem)
              {
                activity.openConnectSettings();
                activity.pendingAction = 0;
                return;
              }
              if (4 == activity.selectedItem)
              {
                activity.openRemoteSettings();
                activity.pendingAction = 0;
              }
              return;
            }
            activity.setForegroundDispatch(true);
            activity.hideProgressSilently();
            activity.stopPtpService();
            activity.postNfcTagEvent();
            activity.dismissProgressDialog();
            activity.launchCommonDialog(22);
            activity.selectedItem = 0;
            activity.transferActive = false;
            activity.connecting = false;
            return;
          }
          activity.setForegroundDispatch(true);
          activity.hideProgressSilently();
          activity.stopPtpService();
          activity.postNfcTagEvent();
          activity.connecting = false;
          if (4 == activity.selectedItem)
          {
            activity.openRemoteSettings();
            activity.pendingAction = 0;
            return;
          }
          activity.resetState();
        }
        return;
      // The service-side clean-up is skipped while paused; userTapped is always cleared, so later
      // launchActivity calls go through startTransfer until a tap or read result sets it again.
      case 20047: 
        if (!activity.paused)
        {
          activity.checkCameraState();
          activity.postNfcTagEvent();
        }
        activity.userTapped = false;
        activity.updateBluetoothIcon(activity.getConnectionState());
        return;
      // progressPending is cleared on every 20061, but only arg2 1 goes further. A non-zero arg1
      // is a failure and undoes the connect with dialog 4. Byte 2 with tile 1 selected sends the
      // command through sendPtpCommand and fails the same way if it returns -1.
      case 20061: 
        activity.progressPending = false;
        if (message.arg2 != 1)
        {
          return;
        }
        activity.cancelTimeout();
        byte value = (Byte)message.obj;
        if (message.arg1 != 0)
        {
          activity.launchCommonDialog(4);
          activity.selectedItem = 0;
          activity.transferActive = false;
          activity.hideProgressSilently();
          activity.setForegroundDispatch(true);
          activity.stopPtpService();
          activity.postNfcTagEvent();
          activity.connecting = false;
          return;
        }
        if ((value == 2) && (activity.selectedItem == 1))
        {
          if (activity.sendPtpCommand() == -1)
          {
            activity.launchCommonDialog(4);
            activity.selectedItem = 0;
            activity.transferActive = false;
            activity.hideProgressSilently();
            activity.setForegroundDispatch(true);
            activity.stopPtpService();
            activity.postNfcTagEvent();
            activity.connecting = false;
          }
          return;
        }
        // Otherwise the auto mode is restored; after a tap or read result a queued connect step
        // runs, else the BLE status is checked and 0 suppresses events as in startTransfer.
        activity.setForegroundDispatch(true);
        if (activity.userTapped)
        {
          switch (activity.pendingAction)
          {
          case 2: 
            activity.connectForSession();
            return;
          case 3: 
            activity.connectForCamera();
            return;
          default: 
            return;
          }
        }
        int status = activity.checkBleStatus();
        if (status == 0)
        {
          activity.suppressEvents = true;
          return;
        }
        return;
      // One step of the reconnect poll, run about once a second while autoConnectWait is set.
      // States 1, 3 and 4 end the poll and call sendDisconnect; any other state, including a
      // failed read taken as 0, schedules another step. For example, the 121st failing step resets
      // retryCount and undoes the connect with dialog 4.
      case 20062: 
        if (activity.autoConnectWait)
        {
          int state;
          try
          {
            state = activity.app.backgroundService.getConnectionState();
          }
          catch (RemoteException e)
          {
            ErrorLog.logStackTrace("CameraTopActivity", e);
            state = 0;
          }
          if ((state != 1) && (state != 3) && (state != 4))
          {
            // give up after 120 one-second retries
            if (++activity.retryCount > 120)
            {
              activity.retryCount = 0;
              activity.launchCommonDialog(4);
              activity.selectedItem = 0;
              activity.transferActive = false;
              activity.hideProgressSilently();
              activity.setForegroundDispatch(true);
              activity.stopPtpService();
              activity.postNfcTagEvent();
              activity.connecting = false;
              return;
            }
            synchronized (activity)
            {
              if (!activity.reconnectWaiting)
              {
                activity.reconnectWaiting = true;
                activity.startReconnectWait();
              }
            }
            return;
          }
          activity.autoConnectWait = false;
          activity.connectState = state;
          if (!activity.sendDisconnect()) {
            activity.resetState();
          }
        }
        return;
      default: 
        return;
      }
    }
  }
}
