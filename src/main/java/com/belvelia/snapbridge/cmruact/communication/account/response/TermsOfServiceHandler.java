/*
 * Decodes the terms-of-service reply into four version strings and a body and hands them to
 * onRegisterResult. A set result flag, an HTTP error code, a network failure or a parse exception
 * instead sends an error result with five empty strings.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import org.json.JSONObject;

public final class TermsOfServiceHandler extends ResponseHandler {
    public TermsOfServiceHandler(ResponseListener responseListener) {
        super(responseListener);
    }

    /**
     * Skips the report when listenerRef yields no listener.
     */
    private void reportError(ResultCode resultCode, int errorCode) {
        ResponseListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onRegisterResult(resultCode, errorCode, "", "", "", "", "");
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
            String result = json.getString("result");
            // The version fields are forwarded as the raw strings from the JSON and are not parsed
            // as numbers. Any missing key throws and is reported as NKL_ERROR_RESPONSE_PARSE.
            String string = json.getString("tos_clm_major_version");
            String string2 = json.getString("tos_clm_minor_version");
            String string3 = json.getString("tos_nis_major_version");
            String string4 = json.getString("tos_nis_minor_version");
            String string5 = json.getString("body");
            if (StreamUtils.parseFlag(result)) {
                reportError(ResultCode.NKL_ERROR_API, 8193);
            } else {
                this.listenerRef.get().onRegisterResult(ResultCode.NKL_SUCCESS, 0, string, string2, string3, string4, string5);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            reportError(ResultCode.NKL_ERROR_RESPONSE_PARSE, 8193);
        }
    }
}
