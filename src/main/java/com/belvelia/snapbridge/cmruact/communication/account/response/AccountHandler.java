/*
 * Turns the reply of an account call into a single onApiError callback, and builds the
 * email/password JSON body for such a request. The HTTP task calls onFailure, onErrorCode or
 * onResponse, and each of these reports through onApiError: NKL_SUCCESS with 0 on success,
 * otherwise a failure ResultCode with an error number. The listener is held weakly by
 * ResponseHandler, so the error paths first check that it still exists.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountHandler extends ResponseHandler {
    public AccountHandler(ResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public final void onFailure() {
        this.notifyError(ResultCode.NKL_ERROR_NETWORK_ACCESS, NKL_ERROR);
    }

    @Override
    public final void onErrorCode(Integer errorCode) {
        this.notifyError(ResultCode.NKL_ERROR_API, errorCode);
    }

    @Override
    public final void onResponse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String resultString = jsonObject.getString("result");

            // A true flag from the "result" field is treated as an API failure; only a false flag
            // reaches the success call below.
            boolean result = StreamUtils.parseFlag(resultString);
            if (result) {
                this.notifyError(ResultCode.NKL_ERROR_API, NKL_ERROR);
                return;
            }
            // Success and failure share onApiError, so the caller must tell them apart by the
            // ResultCode, not by which method was called.
            this.listenerRef.get().onApiError(ResultCode.NKL_SUCCESS, 0);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            this.notifyError(ResultCode.NKL_ERROR_RESPONSE_PARSE, NKL_ERROR);
        }
    }

    private void notifyError(ResultCode resultCode, int errorCode) {
        ResponseListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onApiError(resultCode, errorCode);
    }

    public static boolean encodeCredentials(String email, String password, HttpRequest request) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("password", password);
        }
        catch (JSONException jsonException) {
            Log.getStackTraceString(jsonException);
            return false;
        }

        // A null from encodeUtf8 counts as failure and leaves request.body as it was. Otherwise
        // the body becomes a fresh array holding the same UTF-8 bytes.
        byte[] stream = HttpRequest.encodeUtf8(object.toString());
        if (stream == null) {
            return false;
        }

        ByteBuffer buffer = ByteBuffer.allocate(stream.length);
        buffer.put(stream);
        request.body = buffer.array();

        return true;
    }
}
