package com.belvelia.snapbridge.cmruact.util.exif;

/**
 * Ifdのパース開始位置、終了位置を格納するクラス
 */
public final class Range {
    /** パース開始地点 */
    public int start;
    /** パース終了地点 */
    public int end;
}
