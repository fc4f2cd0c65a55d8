/*
 * Carries one queued command from CameraSession to the Dispatcher, which uses code to choose a
 * handler and then exposes the whole request to handlers as currentTransaction.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

/**
 * 送信キューに積まれる要求。
 */
public final class PtpRequest {
    int transactionId;
    int code;
    int param1;
    int param2;
    int param3;
    int param4;
    int param5;
    int param6;
    Object data;
    boolean hasDataFlag;
    boolean hasData;

    /**
     * コードのみを指定する要求のコンストラクタ。
     *
     */
    public PtpRequest(final int code){
        // -1 marks a request with no transaction id, as used for the 0x0107, 0x0106 and 0x0101
        // requests this package queues itself.
        this.transactionId = -1;
        this.code = code;
        this.param1 = 0;
        this.param2 = 0;
        this.param3 = 0;
        this.param4 = 0;
        this.param5 = 0;
        this.param6 = 0;
        this.data = null;
        this.hasDataFlag = false;
        this.hasData = false;
    }

    /**
     * 全項目を指定する要求のコンストラクタ。
     */
    public PtpRequest(final int transactionId, final int code, final int param1, final int param2, final int param3, final int param4, final int param5, final int param6, final Object data, final boolean hasData) {
        this.transactionId = transactionId;
        this.code = code;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.param5 = param5;
        this.param6 = param6;
        this.data = data;
        this.hasData = hasData;
        this.hasDataFlag = false;
        // For 0x0102 and 0x0103, a non-null data must be a Boolean, and true sets hasDataFlag;
        // hasData keeps the caller's flag separately.
        if(data != null){
            switch(code){
                case 0x0102:
                case 0x0103:
                    if((Boolean)data){
                        this.hasDataFlag = true;
                    }
                    break;
                default: break;
            }
        }
    }
}
