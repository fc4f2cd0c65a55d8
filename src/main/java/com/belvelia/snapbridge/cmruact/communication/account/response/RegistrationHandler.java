/*
 * Builds the registration request body and turns the registration reply into a token, an mdata
 * string and an account duration for onRegistered. The body carries the credentials, country,
 * timezone, language and the device's model and serial numbers. Network and HTTP errors, a true
 * result flag, and replies missing any of the four keys all reach onRegistered through
 * notifyError, with empty strings and duration 0.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationHandler extends ResponseHandler {
    public RegistrationHandler(ResponseListener responseListener) {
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
            String token = jsonObject.getString("token");
            String mData = jsonObject.getString("mdata");
            String accountDurationString = jsonObject.getString("account_duration");

            boolean result = StreamUtils.parseFlag(resultString);
            // This conversion runs before the result check, so an exception here wins over an API
            // failure and becomes NKL_ERROR_RESPONSE_PARSE.
            int accountDuration = StreamUtils.parseIntValue(accountDurationString);

            if (result) {
                this.notifyError(ResultCode.NKL_ERROR_API, NKL_ERROR);
                return;
            }
            this.listenerRef.get().onRegistered(ResultCode.NKL_SUCCESS, 0, token, mData, accountDuration);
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
        // Empty strings rather than null are sent on error, so callers can't detect failure with
        // null checks and should test resultCode.
        listener.onRegistered(resultCode, errorCode, "", "", 0);
    }

    /**
     * identity is dereferenced without a check. A JSONException from any put returns false before
     * the body is touched.
     */
    public static boolean encodeRegistration(String email, String password, String countryOfResidence, String timezone, String language, DeviceIdentity identity, HttpRequest request) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("password", password);
            object.put("country_of_residence", countryOfResidence);
            object.put("timezone", timezone);
            object.put("language", language);
            object.put("model_number", identity.modelNumber);
            object.put("serial_number", identity.serialNumber);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            return false;
        }

        byte[] stream = HttpRequest.encodeUtf8(object.toString());
        if (stream == null) {
            return false;
        }

        // The body ends up as a new array of exactly stream.length bytes, copied from the encoded
        // JSON.
        ByteBuffer buffer = ByteBuffer.allocate(stream.length);
        buffer.put(stream);
        request.body = buffer.array();

        return true;
    }
}
