/*
 * Checks the account-info reply and reports the outcome through onNetworkError with only a
 * ResultCode. It sends NKL_SUCCESS when the result flag is clear, NKL_ERROR_API for a set flag or
 * an HTTP error code, NKL_ERROR_NETWORK_ACCESS on failure and NKL_ERROR_RESPONSE_PARSE when
 * parsing throws.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import org.json.JSONObject;

public final class AccountInfoHandler extends ResponseHandler {
    public AccountInfoHandler(ResponseListener responseListener) {
        super(responseListener);
    }

    private void reportError(ResultCode resultCode) {
        ResponseListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onNetworkError(resultCode);
    }

    @Override
    public final void onFailure() {
        reportError(ResultCode.NKL_ERROR_NETWORK_ACCESS);
    }

    /**
     * onNetworkError takes only a ResultCode, so the numeric code is not passed on and the
     * listener sees only NKL_ERROR_API.
     */
    @Override
    public final void onErrorCode(Integer errorCode) {
        ResultCode resultCode = ResultCode.NKL_ERROR_API;
        errorCode.intValue();
        reportError(resultCode);
    }

    @Override
    public final void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String result = json.getString("result");
            // These values are not kept. Each getString call only requires the key to exist, so a
            // reply lacking any of them is reported as a parse error.
            json.getString("customer_id");
            json.getString("email");
            json.getString("country_of_residence");
            json.getString("timezone");
            json.getString("language");
            String accountDuration = json.getString("account_duration");
            boolean parseFlag = StreamUtils.parseFlag(result);
            StreamUtils.parseIntValue(accountDuration);
            if (parseFlag) {
                reportError(ResultCode.NKL_ERROR_API);
            } else {
                this.listenerRef.get().onNetworkError(ResultCode.NKL_SUCCESS);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            reportError(ResultCode.NKL_ERROR_RESPONSE_PARSE);
        }
    }
}
