/*
 * Lists the five placements, each tied to a label resource, an area (up, center or bottom) and a
 * code from 4000 to 4004. fromArea turns an area into the first placement shown for it.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import com.belvelia.snapbridge.sb360170.R;

/**
 * 配置種別
 *
 */
enum Placement {
    PLACE_RIGHT_UP(     0, R.string.IDS_UI_CP31_RIGHT_UP,   PlaceArea.PLACE_UP,     4000),
    PLACE_LEFT_UP(      1, R.string.IDS_UI_CP31_LEFT_UP,    PlaceArea.PLACE_UP,     4001),
    PLACE_CENTER(       2, R.string.IDS_UI_CP31_CENTER,     PlaceArea.PLACE_CENTER, 4002),
    PLACE_RIGHT_BOTTOM( 3, R.string.IDS_UI_CP31_RIGHT_BOTTOM, PlaceArea.PLACE_BOTTOM, 4003),
    PLACE_LEFT_BOTTOM(  4, R.string.IDS_UI_CP31_LEFT_BOTTOM,  PlaceArea.PLACE_BOTTOM, 4004),
    ;

    final int index;
    final int labelId;
    final PlaceArea area;
    final int code;

    /**
     * コンストラクタ
     *
     * @param index   index値
     * @param labelId ラベルのリソースID
     * @param area    配置領域
     * @param code    コード値
     */
    Placement(int index, int labelId, PlaceArea area, int code) {
        this.index = index;
        this.labelId = labelId;
        this.area = area;
        this.code = code;
    }

    /**
     * 領域に応じた配置種別の第一項目を取得
     *
     * @param area  領域
     * @return 配置種別
     */
    public static Placement fromArea(PlaceArea area) {

        // The starting value is only returned through the default branch, which none of the three
        // current PlaceArea values reach. A null area throws NullPointerException at the switch.
        Placement placement = PLACE_RIGHT_BOTTOM;

        // Each area maps to its right-side entry where one exists: PLACE_UP gives PLACE_RIGHT_UP,
        // not PLACE_LEFT_UP, and PLACE_BOTTOM gives PLACE_RIGHT_BOTTOM.
        switch (area) {
            case PLACE_UP:
                placement = PLACE_RIGHT_UP;
                break;

            case PLACE_BOTTOM:
                placement = PLACE_RIGHT_BOTTOM;
                break;

            case PLACE_CENTER:
                placement = PLACE_CENTER;
                break;
            default:
                break;
        }
        return placement;
    }

    /**
     * 配置領域
     */
    public enum PlaceArea {
        /**
         * The two-sided areas each hold a right and a left Placement, while PLACE_CENTER holds
         * only one.
         */
        PLACE_CENTER,
        PLACE_UP,
        PLACE_BOTTOM
    }
}
