package com.belvelia.snapbridge.cmruact.ui.etc;

/**
 * パラメータ種別
 *
 */
public enum ParamType {
    PARAM_FONTSTYLE(0), //フォントスタイル
    PARAM_SIZE( 1), //サイズ
    PARAM_COLOR(2), //色
    PARAM_PLACE(3), //配置
    PARAM_TEXT( 4), //文字列
    PARAM_IMAGE(5), //画像
    /**
     * PARAM_NONE is last. Its index, 6, equals the count of real parameter types and marks that
     * none is selected.
     */
    PARAM_NONE( 6), //なし
    ;

    final int index;

    /**
     * コンストラクタ
     * @param index index値
     */
    ParamType(int index) {
        this.index = index;
    }


    /**
     * パラメータが未選択のindex値を返す
     * @return index値
     */
    public static int getNoneIndex() {
        return PARAM_NONE.index;
    }
}
