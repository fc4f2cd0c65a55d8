/*
 * Lists the selectable colors, pairing each with a position index, a string resource for its label
 * and a numeric code in the 2000 range.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import com.belvelia.snapbridge.sb360170.R;

/**
 * 色種別
 *
 */
enum ColorType {
    COLOR_WHITE(     0, R.string.IDS_UI_CP31_WHITE,       2000),
    COLOR_BLACK(     1, R.string.IDS_UI_CP31_BLACK,       2001),
    COLOR_DARK_GRAY( 2, R.string.IDS_UI_CP31_DARK_GRAY,   2002),
    COLOR_BLUE(      3, R.string.IDS_UI_CP31_BLUE,        2003),
    COLOR_BROWN(     4, R.string.IDS_UI_CP31_BROWN,       2004),
    ;

    /**
     * index runs 0 to 4 in declaration order, so it matches ordinal(); code runs 2000 to 2004 and
     * is stored separately from index.
     */
    final int index;
    final int labelId;
    final int code;

    /**
     * コンストラクタ
     * @param index   index値
     * @param labelId ラベルのリソースID
     * @param code    コード値
     */
    ColorType(int index, int labelId, int code) {
        this.index = index;
        this.labelId = labelId;
        this.code = code;
    }
}
