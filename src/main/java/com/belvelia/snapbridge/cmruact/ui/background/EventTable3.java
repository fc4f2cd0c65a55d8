package com.belvelia.snapbridge.cmruact.ui.background;

/**
 * 各イベントに対するイベントテーブル・インターフェース.
 *
 */
public interface EventTable3 {

    /**
     * イベントID取得.
     *
     * @param eventid メッセージID
     * @return イベントID
     */
    int getEventIdIndex(int eventid);

    /**
     * イベントハンドラ取得.
     *
     * @param eventId イベントID
     * @param level   LEVEL
     * @return イベントハンドラ
     */
    EventHandler getHandler(int eventId, int level);

}
