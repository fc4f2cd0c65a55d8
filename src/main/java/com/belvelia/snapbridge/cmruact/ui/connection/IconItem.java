/*
 * Holds the icon bitmap and label for one list row; IconItemAdapter reads both fields.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.graphics.Bitmap;

public final class IconItem {

    /**
     * アイコンのビットマップデータ。
     */
    Bitmap icon;

    /**
     * ラベルテキスト。
     */
    String label;

}
