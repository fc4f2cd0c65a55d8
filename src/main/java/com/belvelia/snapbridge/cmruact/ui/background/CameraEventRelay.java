/*
 * Implements CameraCallback by turning camera-module callbacks into actions on the CameraPairing
 * core passed at construction, and that core holds all the shared state. onComplete resends the
 * current mode, stores the scanned names and releases waiters by putting tokens on the core's
 * queues. onErrorCode and onIdList map a few values to codes sent through core.sendCode. onUuid
 * rebroadcasts a notified characteristic UUID as an Intent through core.service.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraCallback;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 内蔵カメラからの非同期イベント(デバイスイベント)を、Core側から渡す。
 */
public final class CameraEventRelay implements CameraCallback {
    /**
     * TCS Coreのインスタンス
     */
    private CameraPairing core = null;

    /**
     * コンストラクタ
     *
     * @param server TCS Coreのインスタンス
     */
    public CameraEventRelay(CameraPairing server) {
        // Every callback dereferences core, so server must not be null.
        this.core = server;
    }

    /**
     * Completeイベント
     *
     * @see CameraEventRelay#onErrorCode(int)
     */
    @Override
    public final void onComplete() {
        core.sendModeCommand(core.getModeCommand().mode);
        // The cameras found by the scan are what the camera list and the pairing loop offer.
        core.setDeviceNames(core.cameraLink.getScannedNames());
        try {
            // A 0 token goes onto commandQueue; if the put is interrupted the token is lost and
            // the method still goes on to eventQueue2.
            core.commandQueue.put(0);
        } catch (InterruptedException e) {
            Log.getStackTraceString(e);
        }
        // With no eventQueue2 set, completion is reported as code 67178496; otherwise a token goes
        // onto that queue and no code is sent.
        if (core.eventQueue2 == null) {
            core.sendCode(67178496);
        } else {
            try {
                core.eventQueue2.put(0);
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
            }
        }
    }
    /**
     * エラーが発生して致命的に処理に問題が発生したことを通知する。
     *
     * @param moduleErrorCode モジュールのエラーコード
     * @see CameraEventRelay#onComplete()
     */
    @Override
    public final void onErrorCode(int moduleErrorCode) {
        // Only module errors 3 and 4 yield a code; every other value is ignored.
        switch (moduleErrorCode) {
            case 3:
                core.sendCode(67178497);
                break;
            case 4:
                core.sendCode(67178498);
                break;
            default:
                break;
        }
    }

    /**
     * 受信したイベントIDごとにコードを送信する。
     * @param IdList EventID
     */
    @Override
    public final void onIdList(ArrayList<Integer> IdList) {
        // IDs are handled in list order, so a repeated ID repeats its action; a null list or a
        // null element throws NullPointerException.
        for (int id : IdList) {
            switch (id) {
                case 0:
                    synchronized (this) {
                        // Passing null removes every pending callback and message on core.handler
                        // before the code for ID 0 is sent; the lock is the relay object itself.
                        core.handler.removeCallbacksAndMessages(null);
                    }
                    // EventTable.getEventIdIndex maps this code to row index 14.
                    core.sendCode(67178503);
                    break;

                case 8:
                    // EventTable.getEventIdIndex maps this code to row index 13.
                    core.sendCode(67178502);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * キャラクタリスティック通知のUUIDをブロードキャストする。
     *
     * @param uuid 通知されたキャラクタリスティックのUUID
     */
    @Override
    public final void onUuid(UUID uuid) {
        // Intent extras need a Parcelable, so the UUID is wrapped as a ParcelUuid; receivers read
        // it under the notification key along with message id 209997.
        ParcelUuid parcelUuid = new ParcelUuid(uuid);
        Intent intent = new Intent("act_service_notify_characteristic_notification");
        intent.putExtra("act_service_key_message_id", 209997);
        intent.putExtra("act_service_key_characteristic_notification", parcelUuid);
        core.service.sendBroadcast(intent);
    }
}
