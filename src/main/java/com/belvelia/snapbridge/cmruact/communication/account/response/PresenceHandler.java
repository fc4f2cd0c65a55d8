/*
 * Parses a presence-lookup reply into presence and activation flags for onPresence, and builds the
 * email-only request body. Network errors, HTTP error codes, a true result flag and parse failures
 * all funnel through notifyError. notifyError reports presence false and activated true together
 * with the given ResultCode.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class PresenceHandler extends ResponseHandler {
    public PresenceHandler(ResponseListener responseListener) {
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
            // The customer_id value is discarded. getString still throws when the key is absent,
            // so such a reply is reported as a parse error.
            jsonObject.getString("customer_id");
            String activateStatus = jsonObject.getString("activate_status");
            boolean result = StreamUtils.parseFlag(resultString);
            boolean presence = StreamUtils.parseFlag(presenceString);
            // This is inverted: a true activate_status flag yields activated false.
            boolean activated = !StreamUtils.parseFlag(activateStatus);
            if (result) {
                this.notifyError(ResultCode.NKL_ERROR_API, NKL_ERROR);
                return;
            }
            // presence and activated fill the parameters named tosPending and isLoading, in that
            // order.
            this.listenerRef.get().onPresence(ResultCode.NKL_SUCCESS, 0, presence, activated);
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
        listener.onPresence(resultCode, errorCode, false, true);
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

        // A null from encodeUtf8 counts as failure and leaves request.body unchanged. Otherwise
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
