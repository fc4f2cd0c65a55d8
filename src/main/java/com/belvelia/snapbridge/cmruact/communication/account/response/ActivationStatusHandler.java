/*
 * Reads an activation-status reply into two booleans, passes them to onActivationStatus, and
 * builds the single-field email body for that request. Network failures, HTTP error codes, a true
 * "result" flag and parse errors all go through notifyError. notifyError skips the callback when
 * the weakly held listener is gone.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivationStatusHandler extends ResponseHandler {
    public ActivationStatusHandler(ResponseListener responseListener) {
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
            String presenceString = jsonObject.getString("presence");
            // All three keys must exist. getString throws on a missing one, and the catch below
            // reports that as NKL_ERROR_RESPONSE_PARSE.
            String activateStatus = jsonObject.getString("activate_status");
            boolean result = StreamUtils.parseFlag(resultString);
            boolean presence = StreamUtils.parseFlag(presenceString);
            // activated is the inverse of the activate_status flag, so a true flag means not
            // activated.
            boolean activated = !StreamUtils.parseFlag(activateStatus);
            if (result) {
                this.notifyError(ResultCode.NKL_ERROR_API, NKL_ERROR);
                return;
            }
            // The third argument is presence and the fourth is activated, whatever the interface
            // parameters are named.
            this.listenerRef.get().onActivationStatus(ResultCode.NKL_SUCCESS, 0, presence, activated);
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
        // Error paths report presence false and activated true, so callers must check the
        // ResultCode before trusting either flag.
        listener.onActivationStatus(resultCode, errorCode, false, true);
    }

    public static boolean encodeEmail(String email, HttpRequest request) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
        }
        catch (JSONException e) {
            Log.getStackTraceString(e);
            return false;
        }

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
