package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet;

/**
 * カメラチャンネル
 */
public interface CameraChannel {

    /**
     * 通信路の初期化
     *
     * @return 結果
     */
    boolean initialize();

    /**
     * トランザクションの受信
     *
     * @param outIn トランザクション受信領域
     * @return 結果
     */
    boolean receiveTransaction(Transaction outIn);

    /**
     * ペイロードデータの送信
     *
     * @param in_data payload
     * @return 結果
     */
    boolean sendData(DataPacket in_data);

    /**
     * 受信イベントの取得
     *
     * @param outInEventPacket 受信イベント用クラス
     * @return 結果
     */
    boolean receiveEvent(ResponsePacket outInEventPacket);

    /**
     * コマンド送信
     *
     * @param opPacket 送信コマンドクラス
     * @return 結果
     */
    boolean sendOperation(OperationPacket opPacket);

    /**
     * クローズ
     */
    void close();

    /**
     * チャンネルの状態取得<br>
     * チャンネルが[OPEN]の場合にtrue
     *
     * @return 結果
     */
    boolean isOpen();

    /**
     * チャンネルの状態取得<br>
     * チャンネルの状態が、[利用可] の場合にtrue : [利用可]以外はfalse
     *
     * @return 結果
     */
    boolean isReady();

    /**
     * チャンネルの状態取得<br>
     * チャンネルがビジーの場合にtrue
     *
     * @return 結果
     */
    boolean isBusy();

    /**
     * プローブによるチャンネルの生存確認
     *
     * @return 結果
     */
    boolean probe();
}
