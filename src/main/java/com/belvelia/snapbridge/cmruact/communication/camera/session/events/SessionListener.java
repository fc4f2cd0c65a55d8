package com.belvelia.snapbridge.cmruact.communication.camera.session.events;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * Contract for session data handling: transform returns a converted block, dispatch hands a block
 * on with a value holder and a type, and sendTo delivers a value under an event name.
 */
public interface SessionListener {

    /**
     * データブロックを変換します。
     * @param rawDataBlock  変換元データ
     * @return  変換後データ
     */
    RawDataBlock transform(final RawDataBlock rawDataBlock);

    /**
     * @param rawDataBlock  データブロック
     * @param valueholder   値保持
     * @param type          種別
     */
    void dispatch(final RawDataBlock rawDataBlock, final ValueHolder valueholder, final int type);

    /**
     * @param eventName イベント名
     * @param value_holder  値保持
     */
    void sendTo(String eventName, final ValueHolder value_holder);
}
