package com.belvelia.snapbridge.cmruact.ui.credit;

/**
 * A credit entry that is loaded and saved as a whole by CreditDatabaseHelper. Screens replace or
 * edit both rows together.
 */
public final class CreditPreview {

    /** クレジットタイプ */
    public int type;
    /** クレジットプレビュー画像 */
    public int imageRes;
    /** 一列目の設定 */
    public CreditItem primaryItem;
    /** 二列目の設定 */
    public CreditItem secondaryItem;

    /**
     * CreditPreviewコンストラクタ
     *
     * @param type          クレジットタイプ
     * @param imageRes      クレジットプレビュー画像
     * @param primaryItem   クレジット一列目の設定
     * @param secondaryItem クレジット二列目の設定
     */
    public CreditPreview(final int type,
                         final int imageRes,
                         final CreditItem primaryItem,
                         final CreditItem secondaryItem) {
        this.type          = type;
        this.imageRes      = imageRes;
        this.primaryItem   = primaryItem;
        this.secondaryItem = secondaryItem;
    }

}
