/*
 * Holds three static lookup tables that map numeric codes to Japanese descriptions: internal
 * session events, PTP operation codes and PTP response codes. Each table is a SparseArray filled
 * by an instance initializer when the class loads, and get returns null for any code not listed.
 * The class also copies a transfer cache directory path into a constant. Callers look up a code's
 * text to build log or status messages. The tables are public and mutable, so a put from anywhere
 * changes what every later lookup returns.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.message;

import android.os.Environment;
import android.util.SparseArray;

import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

public final class MessageTables {
    /**
     * Event keys run from 0x0001 to 0x0013 with no gaps. The last key is labelled as the maximum
     * event type, so any count of event kinds depends on it staying last.
     */
    public static final SparseArray<String> sessionMessages = new SparseArray<String>() {
        {
            put(0x0001,"初期化要求");
            put(0x0002,"タイムアウト検出");
            put(0x0003,"キャンセル要求");
            put(0x0004,"PTPコマンド");
            put(0x0005,"送信データ有りPTPコマンド");
            put(0x0006,"オープンセッション");
            put(0x0007,"クローズセッション");
            put(0x0008,"画像取得要求");
            put(0x0009,"オブジェクト取得(内部ループ)");
            put(0x000a,"データ受信");
            put(0x000b,"OKレスポンス");
            put(0x000c,"Errorレスポンス");
            put(0x000d,"セッション開始されていない");
            put(0x000e,"セッション開始済み");
            put(0x000f,"タイムアウト通知");
            put(0x0010,"PTP I/F接続");
            put(0x0011,"PTP I/F切断");
            put(0x0012,"データ取得中止");
            put(0x0013,"イベント種別最大値");
        }
    };

    /**
     * Keys at 0x1001 and up follow PTP operation code numbering. Codes at 0x9000 and above are
     * vendor extensions, and one label, zoom position move, appears under both 0x9016 and 0x941e.
     */
    public static final SparseArray<String> operationMessages = new SparseArray<String>() {
        {
            put(0x1001,"カメラ情報取得");
            put(0x1002,"セッション開始");
            put(0x1003,"セッション終了");
            put(0x1004,"Storage取得");
            put(0x1005,"カード情報取得");
            put(0x1006,"カード内オブジェクト数取得");
            put(0x1007,"カード内オブジェクトハンドル取得");
            put(0x1008,"オブジェクト情報取得");
            put(0x1009,"オブジェクト取得");
            put(0x100a,"サムネイル取得");
            put(0x100b,"オブジェクト削除");
            put(0x1014,"DevicePropDesc取得");
            put(0x1015,"プロパティ取得");
            put(0x1016,"プロパティ設定");
            put(0x101b,"オブジェクト取得(ループ)");
            put(0x9016,"ズームポジション移動");
            put(0x90c1,"AF駆動");
            put(0x90c2,"カメラ/ホストモード切替");
            put(0x90c4,"ラージサムネイル取得");
            put(0x90c7,"イベント取得");
            put(0x90c8,"起動型コマンドによる動作チェック");
            put(0x90ca,"ベンダープロパティコード取得");
            put(0x9201,"ライブビュー開始");
            put(0x9202,"ライブビュー解除");
            put(0x9203,"ライブビュー画像取得");
            put(0x9205,"AFエリア変更");
            put(0x9206,"AF駆動キャンセル");
            put(0x9207,"レリーズ動作開始");
            put(0x920c,"撮影動作停止");
            put(0x9407,"送信予約リストロック");
            put(0x9408,"送信予約リスト取得");
            put(0x9409,"ファイル取得開始");
            put(0x940a,"ファイル取得完了");
            put(0x940b,"JPEG画像取得");
            put(0x941c,"イベントEX取得");
            put(0x941e,"ズームポジション移動");
            put(0x9501,"NCC情報取得");
            put(0x9502,"NCCのエラーログ取得");
            put(0x9503,"NCCのDevicePropDesc取得");
            put(0x9504,"NCCプロパティ取得");
            put(0x9505,"NCCプロパティ設定");
            put(0x9506,"NCCリセット");
            put(0x9507,"NCC再起動要求");
            put(0x9508,"NCC温度センサ値取得");
            put(0x9520,"自動送信モード開始/終了");
            put(0x9521,"Lssオブジェクト取得");
            put(0x9523,"Lss位置情報設定");
            put(0x9524,"Lss電池残量設定");
            put(0x9526,"LssのDeviceInfo取得");
            // SparseArray keeps its keys sorted, so adding these low codes after the 0x95xx
            // entries does not affect lookup. In decimal, 0x0103, 0x0104, 0x0109 and 0x010a are
            // 259, 260, 265 and 266, the codes the timeout handler treats separately.
            put(0x0102,"画像取得要求");
            put(0x0108,"JPEG画像取得EX");
            put(0x0109,"JPEG画像取得EX(内部ループ)");
            put(0x010a,"JPEG画像取得EXエラー取得");
            put(0x0103,"JPEG画像取得(内部ループ)");
            put(0x0104,"オブジェクト取得エラー要因取得");
        }
    };

    /**
     * Keys from 0x2001 follow standard PTP response codes, and 0xa000 and above are vendor codes.
     * 0xa083 is 41091 in decimal, the code the retry and timeout handlers report.
     */
    public static final SparseArray<String> responseMessages = new SparseArray<String>() {
        {
            put(0x2001,"正常終了");
            put(0x2002,"異常終了");
            put(0x2003,"セッションが開始されていない");
            put(0x2004,"TransactionID不一致");
            put(0x2005,"OperationCode未対応");
            put(0x2006,"OperationCode未対応");
            put(0x2007,"データ送受信失敗");
            put(0x2008,"StorageID不一致");
            put(0x2009,"オブジェクトハンドル不正");
            put(0x200a,"DevicePropCode未対応");
            put(0x200b,"ObjectFormatCode未対応");
            put(0x200c,"バッファオーバー");
            put(0x200d,"ライトプロテクト");
            put(0x200e,"StorageIDがカード");
            put(0x200f,"操作拒否");
            put(0x2010,"サムネイル非対応");
            put(0x2012,"削除できないオブジェクトあり");
            put(0x2013,"カードアクセス不可");
            put(0x2014,"ObjectFormatCode未対応");
            put(0x2015,"SendObjectInfo未受信");
            put(0x2019,"デバイスBUSY");
            put(0x201a,"ディレクトリ不正");
            put(0x201b,"DevicePropDescサイズフォーマット不正");
            put(0x201c,"DevicePropValue不正");
            put(0x201d,"パラメータ不正");
            put(0x201e,"セッション開始済み");
            put(0x2020,"記録先未対応");
            put(0xa001,"カメラ本体のエラー");
            put(0xa002,"AF非合焦");
            put(0xa003,"カメラモード切替失敗");
            put(0xa004,"カメラ状態によるコマンド実行不可");
            put(0xa005,"DevicePropCodeの設定アクセス不可");
            put(0xa006,"プリセット計測レリーズ失敗");
            put(0xa007,"イメージダストオフデータレリーズ失敗");
            put(0xa008,"シャッター速度Bulb");
            put(0xa009,"クリーニングミラーアップ中");
            put(0xa00a,"F--でMモード以外");
            put(0xa00b,"ライブビュー未開始");
            put(0xa00c,"MF駆動が終端");
            put(0xa00e,"駆動量不足");
            put(0xa021,"カード異常");
            put(0xa022,"カードフォーマット異常");
            put(0xa200,"Bulb撮影中");
            put(0xa205,"送信予約なし");
            put(0xa206,"JPEGでない");
            put(0xa801,"ObjectPropCode未対応");
            put(0xa802,"ObjectProp未対応");
            put(0xa081, "接続がストールした");
            put(0xa082, "接続していない");
            put(0xa083, "通信エラー");
            // put replaces the value of an existing key, so 0xa001 looks up to this later text
            // rather than the one given first.
            put(0xa001,"画像転送スキップ");
        }
    };

    private static final String externalStoragePath =
            Environment.getExternalStorageDirectory().getPath();
    /**
     * The value is read from TransferSettings once, when this class initializes; later changes to
     * that field are not seen here.
     */
    public static final String appDirectory = TransferSettings.transferCacheDirectory;

}
