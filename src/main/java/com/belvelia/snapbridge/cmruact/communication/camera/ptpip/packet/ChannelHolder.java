/*
 * Holds a Bluetooth device alongside a CameraChannel and forwards send and state calls to that
 * channel, answering false whenever no channel is set. release closes the channel and clears the
 * field, after which every forwarding method returns false until a new channel is assigned to the
 * public field.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet;

import android.bluetooth.BluetoothDevice;

/**
 * デバイス、チャンネル、フラグをもたせるクラス
 */
public final class ChannelHolder {
    /**
     * デバイス
     */
    public BluetoothDevice device;
    /**
     * チャンネル
     */
    public CameraChannel channel;
    /**
     * フラグ
     */
    private int flags;

    /**
     * コンストラクタ
     */
    public ChannelHolder() {
        device = null;
        channel = null;
        flags = 0;
    }

    /**
     * チャンネルをクローズして解放する
     */
    public final synchronized void release() {
        // Synchronized so two release calls cannot both see a non-null channel and close it twice;
        // nulling the field sends later calls down the no-channel path.
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    /**
     * ペイロードデータの送信<br>
     *
     * @param in_data payload
     * @return 結果
     */
    public final boolean sendData(final DataPacket in_data) {
        boolean ret = false;

        // A missing channel counts as a failed send rather than an error, so callers only ever see
        // false.
        if (channel != null) {
            ret = channel.sendData(in_data);
        }
        return ret;
    }

    /**
     * コマンド送信
     *
     * @param in_packet 送信コマンドクラス
     * @return 結果
     */
    public final boolean sendOperation(final OperationPacket in_packet) {
        boolean ret = false;

        if (channel != null) {
            ret = channel.sendOperation(in_packet);
        }
        return ret;
    }

    /**
     * チャンネルの状態取得<br>
     * チャンネルの状態が、[OPEN] の場合に true : [OPEN]以外はfalse<br>
     * nullの場合はfalse
     *
     * @return true:OPEN/false:Other
     */
    public final boolean isOpen() {
        boolean ret = false;
        if (channel != null) {
            ret = channel.isOpen();
        }
        return ret;
    }

    /**
     * チャンネルの状態取得<br>
     * チャンネルの状態が、[BUSY] の場合にtrue : [BUSY]以外はfalse<br>
     * nullの場合はfalse
     *
     * @return true:BUSY/false:Other
     */
    public final boolean isBusy() {
        boolean ret = false;
        if (channel != null) {
            ret = channel.isBusy();
        }
        return ret;
    }
}
