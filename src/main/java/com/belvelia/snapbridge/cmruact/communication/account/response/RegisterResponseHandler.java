/*
 * Builds the registration request body and decodes the registration reply. encodeRegisterRequest
 * serializes the account fields and the device's model and serial numbers into UTF-8 JSON in the
 * request's body. onResponse later extracts the token, mdata and account duration and passes them
 * to onAccountResult, while failures pass empty strings and a duration of 0.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import java.nio.ByteBuffer;

import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the account-registration reply. Every path, whether success, network failure, API error
 * or parse error, reports through the listener's onAccountResult.
 */
public final class RegisterResponseHandler extends ResponseHandler {
    public RegisterResponseHandler(ResponseListener responseListener) {
        super(responseListener);
    }

    /**
     * Returns silently when listenerRef yields no listener. Otherwise it sends the result code and
     * error code with an empty token, empty mdata and a duration of 0.
     */
    private void reportError(ResultCode resultCode, int errorCode) {
        ResponseListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onAccountResult(resultCode, errorCode, "", "", 0);
    }

    /**
     * Returns true only after httpRequest.body holds the encoded JSON. It returns false and leaves
     * body untouched when encodeUtf8 yields null or a put throws. deviceIdentity must be non-null,
     * because both of its fields are read directly.
     */
    public static boolean encodeRegisterRequest(String email, String password, String countryOfResidence, String timezone, String language, DeviceIdentity deviceIdentity, HttpRequest httpRequest) {
        JSONObject json = new JSONObject();
        try {
            json.put("country_of_residence", countryOfResidence);
            json.put("password", password);
            json.put("timezone", timezone);
            json.put("email", email);
            json.put("serial_number", deviceIdentity.serialNumber);
            json.put("language", language);
            json.put("model_number", deviceIdentity.modelNumber);
            byte[] encodeUtf8 = HttpRequest.encodeUtf8(json.toString());
            if (encodeUtf8 == null) {
                return false;
            }
            // The buffer is sized to exactly the encoded length, so array() gives back the same
            // bytes with no trailing space.
            ByteBuffer allocate = ByteBuffer.allocate(encodeUtf8.length);
            allocate.put(encodeUtf8);
            httpRequest.body = allocate.array();
            return true;
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            return false;
        }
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
            // All four keys are read before the flag check, so a missing key becomes a parse
            // error. parseIntValue also runs before the check, so anything it throws is reported
            // the same way.
            String result = json.getString("result");
            String token = json.getString("token");
            String mdata = json.getString("mdata");
            String accountDuration = json.getString("account_duration");
            boolean parseFlag = StreamUtils.parseFlag(result);
            int parseIntValue = StreamUtils.parseIntValue(accountDuration);
            // a set result flag is reported as an API error
            if (parseFlag) {
                reportError(ResultCode.NKL_ERROR_API, 8193);
            } else {
                this.listenerRef.get().onAccountResult(ResultCode.NKL_SUCCESS, 0, token, mdata, parseIntValue);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            reportError(ResultCode.NKL_ERROR_RESPONSE_PARSE, 8193);
        }
    }
}
