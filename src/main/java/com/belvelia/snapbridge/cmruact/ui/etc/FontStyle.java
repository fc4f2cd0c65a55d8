/*
 * Lists the three font styles, each with a position index, a label string resource and a code in
 * the 1000 range.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import com.belvelia.snapbridge.sb360170.R;

/**
 * フォントスタイル種別
 *
 */
enum FontStyle {
    STYLE_NORMAL(0,  R.string.IDS_UI_CP31_FONT_STYLE_NORMAL, 1000),
    STYLE_BOLD(  1,  R.string.IDS_UI_CP31_FONT_STYLE_BOLD,   1001),
    STYLE_ITALIC(2,  R.string.IDS_UI_CP31_FONT_STYLE_ITALIC, 1002),
    ;

    final int index;
    final int labelId;
    /**
     * code is index plus 1000 for every entry; for example, STYLE_ITALIC has index 2 and code
     * 1002.
     */
    final int code;

    /**
     * コンストラクタ
     * @param index   index値
     * @param labelId ラベルのリソースID
     * @param code    コード値
     */
    FontStyle(int index, int labelId, int code) {
        this.index = index;
        this.labelId = labelId;
        this.code = code;
    }
}
