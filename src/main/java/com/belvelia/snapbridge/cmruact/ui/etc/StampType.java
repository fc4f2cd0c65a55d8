/*
 * Lists the stamp kinds with a position index, a label resource and a sort position. The last
 * entry, STAMP_COUNT, is a sentinel whose index gives the number of real kinds.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import com.belvelia.snapbridge.sb360170.R;

/**
 * スタンプ種別
 *
 */
public enum StampType {
    STAMP_PHOTO_INFO(     0x00, R.string.IDS_UI_CP21_PHOTO_INFOMATION, 0x00),		//撮影情報
    STAMP_EXIF_COPYRIGHT( 0x01, R.string.IDS_UI_CP41_COPYRIGHT_EXIF, 0x01),		//EXIF付加情報(著作権)
    STAMP_EXIF_COMMENT(   0x02, R.string.IDS_UI_CP41_COMMENT_EXIF,   0x02),		//EXIF付加情報(コメント)
    /**
     * sortOrder differs from index only here and on the next line. The date sorts at 4 and the
     * user comment at 3, so the two swap places when sorted by sortOrder.
     */
    STAMP_PHOTO_DATE(     0x03, R.string.IDS_UI_CP21_WHEN_TAKEN,             0x04),		//撮影日時
    STAMP_USER_COMMENT(             0x04, R.string.IDS_UI_CP21_COMMENT,           0x03),		//コメント
    STAMP_USER_LOGO(    0x05, R.string.IDS_UI_CP41_LOGO,                0x05),		//ロゴ
    /**
     * STAMP_COUNT reuses the photo-info label and sort value. It must stay last so that its index
     * (6) equals the number of entries before it.
     */
    STAMP_COUNT( 0x06, R.string.IDS_UI_CP21_PHOTO_INFOMATION, 0x00),		//スタンプ個数

    ;

    final int index;
    final int labelId;
    final int sortOrder;

    /**
     * コンストラクタ
     * @param index      index値
     * @param labelId    ラベルのリソースID
     * @param sortOrder  ソート順のindex値
     */
    StampType(int index, int labelId, int sortOrder) {
        this.index = index;
        this.labelId = labelId;
        this.sortOrder = sortOrder;
    }

    /**
     * スタンプの個数取得
     * @return  スタンプの個数
     */
    public static int getCount() {
        return STAMP_COUNT.index;
    }
}
