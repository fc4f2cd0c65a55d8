/*
 * Shows a screen for picking and pairing a camera through the connection machinery inherited from
 * NkLConnectCameraActivity, or for unpairing a camera already known by its NFC name. onStart picks
 * the mode: with a paired name it shows that name and the unpair button, otherwise it builds the
 * selectable list backed by cameraList and cameraAdapter. Search results arrive in
 * onCameraListUpdated, which compares them with cameraList and inserts new names by last-connected
 * date through addCameraSorted. A tap stores the label in selectedCamera and ends the search. When
 * onConnectPrepared is called it starts connecting to that name, and onConnectCameraCompletion
 * records the name and date on success or shows an alert on failure.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.NkLConnectCameraActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConnectionSettingsActivity extends NkLConnectCameraActivity {
    static HashMap<String, Date> lastConnectedTimes = new HashMap<>();

    /**
     * Name read from NFC in onStart; any non-empty value switches the screen into paired mode
     * through hasNfcCameraName.
     */
    String pairedCameraName = null;
    /**
     * Label tapped in the list and waiting for onConnectPrepared; it is cleared once used and on a
     * PTP disconnect, so an old choice is not connected later.
     */
    String selectedCamera = null;
    /**
     * Created only in onStart when no paired name exists; while it is null, addCameraSorted
     * returns without adding anything.
     */
    private IconItemAdapter cameraAdapter = null;

    /**
     * Shared by all instances and decoded once, on the first onStart; only cameras for which
     * isCameraCommandOk returns true get it.
     */
    private static Bitmap defaultCameraIcon = null;

    /**
     * Backing list of cameraAdapter. A dated camera is inserted after the leading run of entries
     * that have later dates, so more recent cameras come first, and a camera with no date is
     * appended.
     */
    private List<IconItem> cameraList = new ArrayList<>();
    /**
     * Used with cameraListLayout to scroll to the bottom after each insertion.
     */
    private ScrollView scrollView = null;
    private LinearLayout cameraListLayout = null;

    @Override
    public final void onConnectCameraCompletion(Boolean status) {
        super.onConnectCameraCompletion(status);

        // On failure, both the OK button and cancelling the alert finish the activity, so the
        // screen closes either way.
        if (!status) {
            // couldn't connect camera
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.IDS_ALERT_FAIL_PAIRING);
            alertDialogBuilder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            final Dialog dialog = alertDialogBuilder.create();
            DialogOrientationLock.lockDialog(dialog, this);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface arg0) {
                    finish();
                }
            });
            dialog.show();
            return;
        }

        // successfully connected camera

        setCameraName(getCameraName());
        // The current time becomes this camera's date, which addCameraSorted later uses to place
        // it near the top.
        Date date = new Date();
        setDateSetting(getCameraName(), date);
        finish();
    }

    /**
     * Places one camera in cameraList by its stored date. Example: the list holds A dated day 3
     * and B dated day 1; a new camera dated day 2 is before A, so position becomes 1, then it is
     * not before B, so the loop stops and the camera goes between them. A camera with a null or
     * empty label is not added.
     */
    private void addCameraSorted(IconItem camera) {
        if (cameraAdapter == null) {
            return;
        }
        // Stays 0 when the first entry is older or undated, which puts the new camera at the top.
        int position = 0; // insert at first position
        String cameraName = camera.label;

        if (cameraName != null && cameraName.length() > 0) {
            Date dateSetting = null;
            dateSetting = getDateSetting(cameraName);
            Date date = getDateSetting(cameraName);
            if (date == null) {
                cameraList.add(camera);
            } else {
                dateSetting = getDateSetting(cameraName);
                if (dateSetting != null) {
                    for (Iterator<IconItem> iterator = cameraList.iterator(); iterator.hasNext(); ) {
                        IconItem cameraInList = iterator.next();
                        String label = cameraInList.label;
                        // Entries without a label are passed over without moving position.
                        if (label == null || (label != null && label.isEmpty())) {
                            continue;
                        }
                        Date dateInList = getDateSetting(label);
                        // An undated entry also stops the scan, so the new camera goes in front of
                        // the first undated entry it reaches.
                        if (dateInList != null && dateSetting.before(dateInList)) {
                            position++;
                        } else {
                            break;
                        }
                    }
                }
                cameraList.add(position, camera);
            }

            cameraAdapter.notifyDataSetChanged();

            // Posted to run later on the UI thread, so the scroll uses the layout as it stands
            // after the adapter change.
            scrollView.post(new Runnable() {

                @Override
                public final void run() {
                    scrollView.scrollTo(0, cameraListLayout.getBottom());
                }
            });
        }

    }

    @Override
    public final void setDateSetting(String camName, Date date) {
        super.setDateSetting(camName, date);
    }

    /**
     * Treats entries as the full current set. Example: shown [A, B] and entries [B, C] give A
     * removed, B kept and C added. A name that appears twice in entries and is not already shown
     * is added twice, because each copy stays in toAdd.
     */
    @Override
    public final void onCameraListUpdated(List<String> entries) {
        List<IconItem> toRemove = new ArrayList<>();
        List<String> toAdd = new ArrayList<>(entries);

        for (final IconItem existingCamera : cameraList) {
            final String name = existingCamera.label;
            if (!entries.contains(name)) {
                toRemove.add(existingCamera);
            } else {
                // Removing this from to add avoids adding an already existing camera
                toAdd.remove(name);
            }
        }
        for (final IconItem camToRemove : toRemove) {
            cameraList.remove(camToRemove);
            cameraAdapter.notifyDataSetChanged();
        }
        for (final String camToAdd : toAdd) {
            IconItem cameraCombination = new IconItem();
            cameraCombination.label = camToAdd;
            cameraCombination.icon = null;
            // Cameras that fail isCameraCommandOk keep a null icon.
            if (isCameraCommandOk(camToAdd)) {
                cameraCombination.icon = defaultCameraIcon;
            }
            addCameraSorted(cameraCombination);
        }
    }

    @Override
    public final boolean hasNfcCameraName() {
        // True only for a non-empty pairedCameraName; onStart and onStop base their layout and
        // retention choices on this.
        return (pairedCameraName != null) && (pairedCameraName.length() > 0);
    }

    @Override
    public final boolean isCameraCommandOk(String camName) {
        return super.isCameraCommandOk(camName);
    }

    @Override
    public final void setCameraName(String name) {
        super.setCameraName(name);
    }

    @Override
    public final void handleConnectState(Boolean status) {
        super.handleConnectState(status);

        if (getConnectState() == 2) {
            finish();
        }
    }

    @Override
    public final void onReconnectComplete(boolean status) {
        super.onReconnectComplete(status);

        // A successful reconnect closes the screen. After a failure the alert's OK does nothing
        // more, so the user stays on this screen.
        if (status) {
            finish();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.M_733);
            alertDialogBuilder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int id) {
                }
            });
            DialogOrientationLock.showLockedDialog(alertDialogBuilder, this);
        }
    }

    @Override
    public final Date getDateSetting(String camName) {
        return super.getDateSetting(camName);
    }

    @Override
    public final void onPtpDisconnected(boolean clearState) {
        // Cleared before the inherited handling runs, so a disconnect drops any pending choice.
        selectedCamera = null;
        super.onPtpDisconnected(clearState);
    }

    @Override
    public final void onConnectPrepared() {
        // Does nothing unless a camera was tapped. The choice is used up here, so a later prepare
        // call does not connect it again.
        if (selectedCamera != null) {
            setCameraName2(selectedCamera);
            selectedCamera = null;
            startConnectCamera();
        }
    }

    /**
     * Only finds the scroll container and the list layout; everything that depends on the paired
     * state is built in onStart, so it is rebuilt each time the screen becomes visible.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_connection_settings);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        cameraListLayout = (LinearLayout) findViewById(R.id.linearLayout1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        showDisconnectDialog = false;
    }

    @Override
    public void onStart() {
        // Runs before super.onStart() so pairedCameraName and the NFC reading are set first. A null
        // NFC name keeps any earlier pairedCameraName, and NFC reading is turned off while a
        // paired name exists.
        String name = getNfcCameraName();
        if (name != null) {
            pairedCameraName = name;
        }
        setNfcEnabled(!hasNfcCameraName());

        super.onStart();

        // The connection is not retained while this screen is visible; onStop sets retention again
        // from whether a paired name exists.
        setRetainConnection(false);

        // Static, so the decode runs only once per process, not once per onStart.
        if (defaultCameraIcon == null) {
            defaultCameraIcon = BitmapFactory.decodeResource(getResources(), R.drawable.t21_1);
        }

        // Bluetooth enabling is requested only when Bluetooth is off. The search
        // starts only on success, and failure does nothing.
        if (!isBluetoothEnabled()) {
            requestBluetoothEnable(new BaseActivity.ResultCallback() {
                @Override
                public final void onSuccess() {
                    maybeStartCameraSearch();
                }

                @Override
                public final void onFailure() {
                }
            });
        }

        // The three blocks below each depend on hasNfcCameraName. Paired mode shows the name and
        // the unpair button and hides the selection list; otherwise the list gets its adapter and
        // tap handler.
        ViewGroup pairedCameraLayout = (ViewGroup) findViewById(R.id.pairedCameraLayout);
        if (hasNfcCameraName()) {
            pairedCameraLayout.setVisibility(View.VISIBLE);

            ViewGroup pairedCameraItem = (ViewGroup) findViewById(R.id.pairedCameraName);
            TextView text1 = (TextView) pairedCameraItem.findViewById(R.id.text1);
            text1.setText(pairedCameraName);
        } else {
            pairedCameraLayout.setVisibility(View.GONE);
        }

        if (hasNfcCameraName()) {
            View selectCameraLayout = findViewById(R.id.LinearLayout_selectCamera);
            selectCameraLayout.setVisibility(View.GONE);
        } else {
            ListView deviceList = (ListView) findViewById(R.id.listView_selectCamera);

            cameraAdapter = new IconItemAdapter(this, cameraList);
            deviceList.setAdapter(cameraAdapter);
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    IconItem item = (IconItem) ((ListView) parent).getItemAtPosition(position);
                    // Rows with a null or empty label ignore taps.
                    if (item.label != null && item.label.length() > 0) {
                        ProgressBar progress = (ProgressBar) findViewById(R.id.cameraProgress);
                        // The progress indicator is hidden and the search is ended here; the
                        // connection itself starts later, in onConnectPrepared.
                        progress.setVisibility(View.INVISIBLE);
                        selectedCamera = item.label;
                        endCameraSearch();
                    }
                }
            });
        }

        Button unpairButton = (Button) findViewById(R.id.button_unpair);

        if (hasNfcCameraName()) {
            unpairButton.setVisibility(View.VISIBLE);
            unpairButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConnectionSettingsActivity.this);
                    alertDialogBuilder.setMessage(R.string.IDS_ALERT_CANCEL_PAIRING);
                    alertDialogBuilder.setPositiveButton(R.string.IDS_COMMON_YES, new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface arg0, int arg1) {
                            // Local records change only when the disconnect was started: the
                            // paired name becomes the camera name with a fresh date, then the
                            // devInfoPref store and the app's device info are cleared.
                            if (startDisconnectCamera()) {
                                setCameraName(pairedCameraName);
                                Date date = new Date();
                                setDateSetting(pairedCameraName, date);
                                SharedPreferences.Editor editor = app.getApplicationContext()
                                        .getSharedPreferences("devInfoPref", MODE_PRIVATE).edit();
                                editor.clear();
                                editor.apply();
                                if (app != null) {
                                    app.clearDeviceInfo();
                                }
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.IDS_COMMON_NO, null);
                    alertDialogBuilder.setOnCancelListener(null);
                    DialogOrientationLock.showLockedDialog(alertDialogBuilder, ConnectionSettingsActivity.this);
                }
            });
        } else {
            unpairButton.setVisibility(View.GONE);
        }

        // The screen stays on while this activity is visible; onStop turns that off again.
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The connection is kept after leaving only when a camera is paired.
        setRetainConnection(hasNfcCameraName());
        setKeepScreenOn(false);
    }
}
