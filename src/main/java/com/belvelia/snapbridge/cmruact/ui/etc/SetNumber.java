/*
 * Identifies which of two placement sets is chosen; SETNUM_NONE means none is selected.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

/**
 * スタンプの配置セット番号
 *
 */
public enum SetNumber {
    SETNUM_1(0),
    SETNUM_2(1),
    SETNUM_NONE(2),
    ;

    final int index;

    /**
     * コンストラクタ
     * @param index  index値
     */
    SetNumber(int index) {
        this.index = index;
    }


    /**
     * スタンプが未選択のindex値を返す
     * @return index値
     */
    public static int getNoneIndex() {
        return SETNUM_NONE.index;
    }

    /**
     * セット番号を反転
     * @return セット番号
     */
    public SetNumber toggle() {

        // SETNUM_NONE matches neither branch, so toggle returns null for it, and callers must
        // check the result before using it.
        SetNumber ret = null;

        if (this == SETNUM_1) {
            ret = SETNUM_2;
        } else if (this == SETNUM_2) {
            ret = SETNUM_1;
        }

        return ret;
    }
}
