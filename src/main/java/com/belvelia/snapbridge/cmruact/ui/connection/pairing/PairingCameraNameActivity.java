/*
 * Lists camera names found by the inherited camera search and lets the user pick one to pair with.
 * Each onCameraListUpdated call merges the new scan into cameraNames, which backs the list
 * adapter. A tap stores the name and ends the search. onConnectPrepared then either connects
 * directly for KeyMission 360 or hands the name to PairingIntroductionActivity. On completion,
 * failure shows PairingFailureDialog; success saves the camera name and pairing date before
 * setConnectRetain returns to the calling screen, which back and home also use.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.common.NkLConnectCameraActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.NkLInfoSettingsActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 検索カメラ選択画面
 */

public class PairingCameraNameActivity extends NkLConnectCameraActivity {

    ListView nameList = null;

    /**
     * Backing list of the adapter built in onCreate; onCameraListUpdated changes it and then calls
     * notifyDataSetChanged.
     */
    private final List<String> cameraNames = new ArrayList<>();

    private ArrayAdapter<String> listAdapter;

    /**
     * Name chosen by a tap, empty when none; onConnectPrepared clears it once it acts.
     */
    private String selectedName = "";

    /**
     * Whether no earlier pairing date was recorded; read once in onCreate and passed on only after
     * a successful connection.
     */
    private boolean pairingFlag = false;


    /**
     *  カメラの接続に失敗すると表示する
     * ダイアログを作る
     * @param isSuccess
     */
    @Override
    public final void onConnectCameraCompletion(Boolean isSuccess) {
        super.onConnectCameraCompletion(isSuccess);

        if (!isSuccess) {
            // Pairing-NG処理
            PairingFailureDialog dialog = new PairingFailureDialog(this);
            dialog.dialog.show();
        } else {
            // On success the name is stored and dated with the current time before leaving.
            setCameraName(getCameraName());
            Date now = new Date();
            setDateSetting(getCameraName(), now);
            setConnectRetain(false);
        }
    }

    /**
     * 呼び出し元画面へ戻る。
     * @param endActivity
     */
    private void setConnectRetain(boolean endActivity) {
        // アプリ起動の呼び出し元依存して処理分岐
        Intent intent = null;
        // The target comes from the PairingCalledActivity extra forwarded by
        // PairingCameraMenuActivity. Only the two exact names below are recognised; any other
        // value, or no extra, leads to ConnectionTopActivity.
        String calledActivityName = getIntent().getStringExtra("PairingCalledActivity");
        if (calledActivityName != null) {
            if (calledActivityName.equals("CameraTopActivity")) {
                intent = new Intent(this, CameraTopActivity.class);
            } else if (calledActivityName.equals("NkLInfoSettingsActivity")) {
                intent = new Intent(this, NkLInfoSettingsActivity.class);
            }
        }

        if (intent == null) {
            intent = new Intent(this, ConnectionTopActivity.class);
        }

        // pairingフラグをintentに付与
        FirstPairingExtra.setFirstPairingFlag(intent, endActivity ? false : pairingFlag);

        // With CLEAR_TOP, if the target already exists in the task, the activities above it, this
        // one included, are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Back uses the close animation, and success uses the open animation.
        if (endActivity) {
            overridePendingTransition(R.anim.act_close_enter_anim, R.anim.act_close_exit_anim);
        } else {
            overridePendingTransition(R.anim.act_open_enter_anim, R.anim.act_open_exit_anim);
        }
    }

    /**
     * カメラ名一覧を作る。
     * @param list カメラ名のリスト
     */
    @Override
    public final void onCameraListUpdated(List<String> list) {
        if (list != null) {
            List<String> deletions = new ArrayList<String>();
            // additions starts as the whole new list and loses each name already shown, while
            // deletions collects shown names missing from the new list. Example: shown [A, B] and
            // new [B, C] give deletions [A] and additions [C], leaving [B, C].
            List<String> additions = new ArrayList<String>(list);

            // 以前のスキャン結果にあって現在のスキャン結果にないカメラ名は削除対象とする
            for (String previousName : cameraNames) {
                if (!list.contains(previousName)) {
                    deletions.add(previousName);
                } else {
                    //すでにあるので追加対象からは除く
                    additions.remove(previousName);
                }
            }

            // 全てのケースで削除対象に対しての処理
            for (String name : deletions) {
                cameraNames.remove(name);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }

            // 以前のスキャン結果になく現在のスキャン結果に存在するものは追加する
            for (final String name : additions) {
                // Null or empty names are never added.
                if (name != null && name.length() > 0) {
                    cameraNames.add(name);
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }

                    final ScrollView scrollView = (ScrollView) findViewById(R.id.pairing_camera_list_scroller);
                    // 追加した項目が見えるようにスクロールする
                    scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            int y = nameList != null
                                    ? nameList.getBottom() : 0;
                            scrollView.scrollTo(0, y);
                        }
                    });
                }
            }
        }
    }

    /**
     * カメラ選択画面を表示する。
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pairing_camera_name);

        // アクションバーの表示設定
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setupActionBarTitle();
        }

        View listView = findViewById(R.id.pairing_name_list);
        // Without a ListView in the layout, names are still collected, but listAdapter stays null
        // and the notify calls are skipped.
        if (listView != null && listView instanceof ListView) {
            nameList = (ListView) listView;
            nameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = (String) ((ListView) parent).getItemAtPosition(position);
                    // Empty entries are ignored. A valid tap stores the name and ends the search,
                    // after which onConnectPrepared uses it.
                    if (name != null && name.length() > 0) {
                        selectedName = name;
                        endCameraSearch();
                    }
                }
            });
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, cameraNames);
            nameList.setAdapter(adapter);
            listAdapter = adapter;
        }

        // Captured once here and not read again during this activity.
        pairingFlag = PairingHistory.isLastPairingDateEmpty(this);
    }

    /**
     * 離される。
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //UI上の戻るアクション
                setConnectRetain(true);
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * アイテムのクリック。
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 戻るタップ
            case android.R.id.home:
                setConnectRetain(true);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 一時停止。
     *
     */
    @Override
    public void onPause() {
        super.onPause();
        setKeepScreenOn(false);
    }

    /**
     * 再開。
     */
    @Override
    public void onResume() {
        super.onResume();
        setKeepScreenOn(true);
    }

    /**
     * スタート。
     *
     */
    @Override
    public void onStart() {
        searchEnabled = true;
        super.onStart();
    }

    /**
     * カメラを接続する準備。
     *
     */
    @Override
    public final void onConnectPrepared() {
        // Nothing happens until a name has been tapped.
        if (selectedName.length() != 0) {
            Intent intent = getIntent();
            int cameraType = intent.getIntExtra(
                    "PairingSelectedCamera",
                    PairingCameraType.UNKNOWN_CAMERA.modelCode);
            int checkTypeVal = PairingCameraType.UNKNOWN_CAMERA.modelCode;
            // A KeyMission 360 or KeyMission 170 prefix in the chosen name overrides the model
            // from the intent. Any other name keeps the intent's value, or UNKNOWN_CAMERA when the
            // extra is absent.
            if (selectedName.startsWith("KeyMission 360")) {
                checkTypeVal = PairingCameraType.KEYMISSION_360.modelCode;
            } else if (selectedName.startsWith("KeyMission 170")) {
                checkTypeVal = PairingCameraType.KEYMISSION_170.modelCode;
            }
            if (checkTypeVal != PairingCameraType.UNKNOWN_CAMERA.modelCode) {
                cameraType = checkTypeVal;
            }
            // KeyMission 360 connects from here. Every other model goes through
            // PairingIntroductionActivity, which receives the name and the caller.
            if (cameraType == PairingCameraType.KEYMISSION_360.modelCode) {
                //カメラ名セット
                setCameraName2(selectedName);
                // Clearing the name before acting means a later onConnectPrepared does nothing
                // until another tap.
                selectedName = "";
                startConnectCamera();
            } else {
                Intent introIntent = new Intent(this, PairingIntroductionActivity.class);
                introIntent.putExtra("request_camera_name", selectedName);
                introIntent.putExtra("PairingCalledActivity", intent.getStringExtra("PairingCalledActivity"));
                selectedName = "";
                startActivity(introIntent);
            }
        }
    }
}
