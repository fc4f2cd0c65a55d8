/*
 * Runs the camera selection screen: it starts a camera search and lists the names found. When the
 * user taps a name, it ends the search and connects to that camera once onConnectPrepared is
 * called. Success opens the connection-finished screen with the camera name; failure shows an
 * orientation-locked dialog whose OK restarts this screen. onCameraListUpdated keeps the shown
 * list in step with search results, and selectedCamera is the state shared by the tap, the connect
 * step and disconnects.
 */
package com.belvelia.snapbridge.cmruact.ui.init;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.NkLConnectCameraActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.List;

/**
 * カメラ接続画面を処理するActivity
 */
public class NkLConnectSelectActivity extends NkLConnectCameraActivity {
    public static boolean autoSelect;
    private List<String> cameraNames = new ArrayList<String>();
    private ListView cameraListView;
    private ArrayAdapter<String> cameraAdapter;
    private String selectedCamera = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 検索画面表示でカメラサーチ
        searchEnabled = Boolean.FALSE;
        // The search starts whether or not the Bluetooth request succeeds, and this screen's
        // layout is only set inside startCameraSearch.
        if (isBluetoothEnabled())
        {
            startCameraSearch();
        } else {
            requestBluetoothEnable(new BaseActivity.ResultCallback() {
                @Override
                public void onSuccess()
                {
                    startCameraSearch();
                }

                @Override
                public void onFailure() {
                    startCameraSearch();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // バックグラウンド解除
        setRetainConnection(false);

        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks to retain the connection while the screen is stopped, the reverse of the call in
        // onStart.
        setRetainConnection(true);
        // エラーなどのスリープ禁止のクリア
        setKeepScreenOn(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void startCameraSearch() {
        setContentView(R.layout.activity_nkl_connect_select);
        // サーチ開始
        searchEnabled = true;
        maybeStartCameraSearch();

        // The list starts from the names the background service already knows; with no service, or
        // after a RemoteException, it starts empty and fills through onCameraListUpdated.
        List<String> cameras = null;
        if (backgroundService != null) {
            try {
                cameras = backgroundService.getCameraNames();
            } catch (RemoteException e) {
                Log.e("NkLConnectSelectActivity", Log.getStackTraceString(e));
            }
        }
        if (cameras != null) {
            for (String cameraName : cameras) {
                cameraNames.add(cameraName);
            }
        }

        cameraListView = (ListView)findViewById(R.id.listView_camera);
        // The adapter wraps cameraNames itself, so its add and remove calls edit that same list.
        cameraAdapter = new ArrayAdapter<>(this, R.layout.layout_list_camera, cameraNames);
        cameraListView.setAdapter(cameraAdapter);

        cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView)parent;
                selectedCamera = (String)listView.getItemAtPosition(position);

                // selectedCamera is set first; onConnectPrepared connects only when it is
                // non-null.
                endCameraSearch();
            }
        });
    }

    @Override
    public final void onConnectCameraCompletion(Boolean completed) {
        super.onConnectCameraCompletion(completed);

        if (completed) {
            Intent intent;
            intent = new Intent(this, NkLConnectFinishActivity.class);
            // This is the same extra key that NkLConnectFinishActivity reads.
            intent.putExtra("CameraName", selectedCamera);

            startActivity(intent);
            finish();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.IDS_ALERT_FAIL_PAIRING);
            builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A retry starts a fresh instance of this screen and closes the current one,
                    // so the search begins again from onCreate.
                    Intent retry = new Intent(getApplicationContext(), NkLConnectSelectActivity.class);
                    startActivity(retry);
                    finish();
                }
            });

            DialogOrientationLock.showLockedDialog(builder,this);
        }
    }

    @Override
    public final void onCameraListUpdated(List<String> cameras) {
        // remoteAdded gathers shown names that are missing from the new list, and localAdded ends
        // up holding new names not yet shown: shown [A, B] and new [B, C] give remoteAdded [A] and
        // localAdded [C], leaving [B, C] with kept names first and new ones appended.
        List<String> remoteAdded = new ArrayList<>();
        List<String> localAdded = new ArrayList<>(cameras);

        for (String localName : cameraNames) {
            if (cameras.contains(localName) != true) {
                remoteAdded.add(localName);
            } else {
                // remove drops only the first equal entry, so a name listed twice in cameras but
                // shown once ends up shown twice.
                localAdded.remove(localName);
            }
        }

        for (String removedName : remoteAdded) {
            cameraAdapter.remove(removedName);
        }

        for (String addedName : localAdded) {
            cameraAdapter.add(addedName);
        }

        if (remoteAdded.size() > 0 || cameras.size() > 0) {
            cameraAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPtpDisconnected(boolean supress) {
        // Cleared so that a later onConnectPrepared does not connect to the old selection.
        selectedCamera = null;

        super.onPtpDisconnected(supress);
    }

    @Override
    public final void onConnectPrepared() {
        if (selectedCamera != null) {
            setCameraName2(selectedCamera);
            startConnectCamera();
        }
    }
}
