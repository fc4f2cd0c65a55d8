/*
 * Exposes one XmlResponseHandler that reports firmware update server results to the given
 * listener; since the handler is a ResponseListener, it can be handed to an HttpRequestTask.
 */
package com.belvelia.snapbridge.cmruact.communication.firmware;

import com.belvelia.snapbridge.cmruact.communication.firmware.handler.CallbackHandler;
import com.belvelia.snapbridge.cmruact.communication.firmware.handler.XmlResponseHandler;

/**
 * 外部に公開するFirmware Update Serverクライアント
 */
public final class FirmwareClient {

    public final XmlResponseHandler handler;

    /**
     * コンストラクタ
     **/
    public FirmwareClient(final CallbackHandler.ResultListener listener) {
        handler = new XmlResponseHandler(listener);
    }
}
