package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

// 転送状態
public final class TransferState implements Serializable {
    // 転送ファイル名
    String fileName;

    // 転送ファイルパス
    String filePath;

    // ファイルサイズ
    int fileSize;

    // チャンク
    LabelPair[] chunks;

    // 受信中フラグ
    boolean receiving;

    // 実行中のインデックス
    int chunkIndex;

    // 完了フラグ
    boolean completed;
}
