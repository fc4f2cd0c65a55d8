/*
 * Lists the six item kinds, each with a position index, a label string resource and a hex code;
 * isCustom separates the two custom items from the four standard ones.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import com.belvelia.snapbridge.sb360170.R;

/**
 * 項目種別
 *
 */
public enum ItemType {
    /**
     * Codes do not follow index order, so code cannot be derived from index: TYPE_COMMENT at index
     * 1 has 0x2713, while TYPE_DATE at index 3 has 0x2711.
     */
    TYPE_INFO(       0, R.string.IDS_UI_CP21_PHOTO_INFOMATION, 0x2710),
    TYPE_COMMENT(    1, R.string.IDS_UI_CP21_COMMENT, 0x2713),
    TYPE_LOGO(       2, R.string.IDS_UI_CP21_LOGO,                   0x2712),
    TYPE_DATE(       3, R.string.IDS_UI_CP21_WHEN_TAKEN,                   0x2711),
    TYPE_CUSTOM1(    4, R.string.IDS_UI_CP21_CUSTOM1,              0x2714),
    TYPE_CUSTOM2(    5, R.string.IDS_UI_CP22_CUSTOM2,              0x2715),
    ;

    final int index;
    final int labelId;
    final int code;

    /**
     * コンストラクタ
     * @param index  index値
     * @param labelId ラベルのリソースID
     * @param code コード値
     */
    ItemType(int index, int labelId, int code) {
        this.index = index;
        this.labelId = labelId;
        this.code = code;
    }

    /**
     * カスタム項目か判定する
     * @return true:カスタム項目／false:標準項目
     */
    public final boolean isCustom() {
    	// The test uses index alone, so only TYPE_CUSTOM1 (4) and TYPE_CUSTOM2 (5) count as
    	// custom, and any entry given index 4 or above would count as custom too.
    	return (this.index >= 4);
    }
}
