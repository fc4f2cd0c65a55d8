package com.belvelia.snapbridge.cmruact.ui.background;

/**
 * Action Interface.
 */
public interface EventHandler {

    /**
     * イベント処理の抽象メソッド.
     *
     * @param service  サービスオブジェクト
     * @param out      出力イベント情報
     * @param level    処理レベル
     * @param src      イベントソース
     * @param eventid  イベントID
     * @return 戻り値
     */
    boolean handleEvent(final LSBackgroundService service, final ServiceState out,
                        final int level, final Object src, final int eventid);

}
