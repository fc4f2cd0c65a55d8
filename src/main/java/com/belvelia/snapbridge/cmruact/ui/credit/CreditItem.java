package com.belvelia.snapbridge.cmruact.ui.credit;

/**
 * One row of a credit. All fields are public and are written directly by the screens that edit it.
 */
public final class CreditItem {

    /** 有効/無効 */
    public boolean enabled;
    /** 内容 */
    public int kind;
    /** 表示順 */
    public int order;
    /** フォントサイズ */
    public int textSize;
    /** フォントカラー */
    public int color;
    /** テキスト */
    public String text;
    /** パディング */
    public int padding;
    /** 表示位置 */
    public int position;

    /**
     * CreditItemコンストラクタ
     *
     * @param enabled   有効/無効
     * @param kind      内容
     * @param order     表示順
     * @param textSize  フォントサイズ
     * @param color     フォントカラー
     * @param text      テキスト内容
     * @param padding   パディング
     * @param position  クレジット位置
     */
    public CreditItem(final boolean enabled,
                      final int kind,
                      final int order,
                      final int textSize,
                      final int color,
                      final String text,
                      final int padding,
                      final int position) {
        this.enabled  = enabled;
        this.kind     = kind;
        this.order    = order;
        this.textSize = textSize;
        this.color    = color;
        this.text     = text;
        this.padding  = padding;
        // Stored exactly as given. CP3_9 passes a Gravity flag combination and matches it back in
        // onResume.
        this.position = position;
    }
}
