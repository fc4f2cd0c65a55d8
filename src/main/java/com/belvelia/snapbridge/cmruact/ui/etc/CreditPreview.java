/*
 * Maps each of six preview positions to the drawable resource shown for it, indexed 0x00 to 0x05
 * in declaration order.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import com.belvelia.snapbridge.sb360170.R;

/**
 * スタンプのプレビュー
 *
 */
enum CreditPreview {

    PREVIEW_INFO(0x00,    R.drawable.credit_preview_photoinfo),
    PREVIEW_COMMENT(0x01,       R.drawable.credit_preview_comment),
    PREVIEW_LOGO(0x02,          R.drawable.credit_preview_logo),
    PREVIEW_DATE(0x03,    R.drawable.credit_preview_date),
    PREVIEW_SAMPLE1(0x04, R.drawable.credit_preview_sample1),
    PREVIEW_SAMPLE2(0x05, R.drawable.credit_preview_sample2),
    ;

    /**
     * index equals each constant's ordinal, so the hex literals are plain positions 0 to 5 and not
     * bit flags.
     */
    final int index;
    final int drawableId;

    /**
     * コンストラクタ
     * @param index       index値
     * @param drawableId  アイコン
     */
    CreditPreview(int index, int drawableId) {
        this.index = index;
        this.drawableId = drawableId;
    }
}
