/*
 * Turns the account-duration reply into one onDurationUpdated call. A clear result flag reports
 * NKL_SUCCESS with the parsed duration. A set flag, a network failure, an HTTP error code or any
 * parse exception reports an error code with a duration of 0.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import org.json.JSONObject;

/**
 * Handles the account-duration reply. It reports through onDurationUpdated.
 */
public final class AccountDurationHandler extends ResponseHandler {
    public AccountDurationHandler(ResponseListener responseListener) {
        super(responseListener);
    }

    /**
     * Returns silently when listenerRef yields no listener. Every error report carries a duration
     * of 0, so callers must check the result code before using the duration.
     */
    private void reportError(ResultCode resultCode, int errorCode) {
        ResponseListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onDurationUpdated(resultCode, errorCode, 0);
    }

    @Override
    public final void onFailure() {
        reportError(ResultCode.NKL_ERROR_NETWORK_ACCESS, 8193);
    }

    @Override
    public final void onErrorCode(Integer errorCode) {
        reportError(ResultCode.NKL_ERROR_API, errorCode.intValue());
    }

    @Override
    public final void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Both keys are read before the flag is checked, so a reply missing either one ends as
            // NKL_ERROR_RESPONSE_PARSE even when it signals failure.
            String result = json.getString("result");
            String accountDuration = json.getString("account_duration");
            boolean parseFlag = StreamUtils.parseFlag(result);
            int parseIntValue = StreamUtils.parseIntValue(accountDuration);
            if (parseFlag) {
                reportError(ResultCode.NKL_ERROR_API, 8193);
            } else {
                this.listenerRef.get().onDurationUpdated(ResultCode.NKL_SUCCESS, 0, parseIntValue);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            reportError(ResultCode.NKL_ERROR_RESPONSE_PARSE, 8193);
        }
    }
}
