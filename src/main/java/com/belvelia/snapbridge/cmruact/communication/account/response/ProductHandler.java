/*
 * Handles the reply that reports an account duration for a product, and builds that request's body
 * from a DeviceIdentity's model and serial numbers. onResponse requires both "result" and
 * "account_duration", converts the duration with StreamUtils.parseIntValue and sends it to
 * onAccountDuration. Every failure path reaches the same callback with duration 0 through
 * notifyError.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductHandler extends ResponseHandler {
    public ProductHandler(ResponseListener responseListener) {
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
            String accountDurationString = jsonObject.getString("account_duration");

            boolean result = StreamUtils.parseFlag(resultString);
            // The duration is converted before the result flag is checked. An exception from
            // parseIntValue is therefore reported as NKL_ERROR_RESPONSE_PARSE even when the result
            // flag would have signalled failure.
            int accountDuration = StreamUtils.parseIntValue(accountDurationString);

            if (result) {
                this.notifyError(ResultCode.NKL_ERROR_API, NKL_ERROR);
                return;
            }
            this.listenerRef.get().onAccountDuration(ResultCode.NKL_SUCCESS, 0, accountDuration);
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
        // A duration of 0 on error cannot be told apart from a real zero by value alone, so
        // callers must check resultCode.
        listener.onAccountDuration(resultCode, errorCode, 0);
    }

    /**
     * deviceIdentity is dereferenced outside any try, so a null one throws to the caller instead
     * of returning false.
     */
    public static boolean encodeProduct(DeviceIdentity deviceIdentity, HttpRequest request) {
        JSONObject object = new JSONObject();
        try {
            object.put("model_number", deviceIdentity.modelNumber);
            object.put("serial_number", deviceIdentity.serialNumber);
        } catch (JSONException e) {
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
