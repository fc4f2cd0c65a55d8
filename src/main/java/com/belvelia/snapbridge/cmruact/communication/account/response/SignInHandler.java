/*
 * Starts the sign-in request and parses its reply into what onSignIn needs: token validity,
 * terms-of-service versions, account duration, the user's products, mdata and a token. signIn
 * sends a POST carrying the customer token as a header, with this handler as the task's listener.
 * The reply therefore comes back through onFailure, onErrorCode or onResponse. Every failure path
 * calls onSignIn through notifyError with empty or zero values and a null product array.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;
import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignInHandler extends ResponseHandler {
    public SignInHandler(ResponseListener responseListener) {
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
            // token_expired is read into isValidString and inverted below, so isValid is true when
            // the flag parses false.
            String isValidString = jsonObject.getString("token_expired");
            String latestTosVersion = jsonObject.getString("latest_tos_version");
            String agreedTosVersion = jsonObject.getString("agreed_tos_version");
            String accountDurationString = jsonObject.getString("account_duration");
            String mData = jsonObject.getString("mdata");
            String token = jsonObject.getString("token");

            JSONObject usersProducts = jsonObject.getJSONObject("users_products");
            DeviceIdentity[] products = new DeviceIdentity[usersProducts.length()];
            // Products are keyed "1", "2" and so on up to the object's length. A gap, or an extra
            // non-numeric key, makes getJSONObject throw and turns the whole reply into a parse
            // error.
            for (int i = 0; i < usersProducts.length(); ++i) {
                JSONObject product = usersProducts.getJSONObject(String.valueOf(i + 1));
                String modelNumber = product.getString("model_number");
                String serialNumber = product.getString("serial_number");
                products[i] = new DeviceIdentity(modelNumber, serialNumber);
            }

            boolean result = StreamUtils.parseFlag(resultString);
            boolean isValid = !StreamUtils.parseFlag(isValidString);
            int accountDuration = StreamUtils.parseIntValue(accountDurationString);

            // All fields, including every product, are parsed before this check, so a failure
            // reply missing any of them is reported as a parse error rather than NKL_ERROR_API.
            if (result) {
                this.notifyError(ResultCode.NKL_ERROR_API, NKL_ERROR);
                return;
            }
            this.listenerRef.get().onSignIn(ResultCode.NKL_SUCCESS, 0, isValid, latestTosVersion, agreedTosVersion, accountDuration, products, mData, token);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            this.notifyError(ResultCode.NKL_ERROR_RESPONSE_PARSE, NKL_ERROR);
        }
    }

    public boolean signIn(String token) {
        HttpRequest httpRequest = new HttpRequest("https://accounts.example/api/v1/signin", HttpRequest.RequestMethod.POST, (byte) 0);
        // The token travels only in this header; no body is set on this request here.
        httpRequest.addHeader("X_NIKON_CUSTOMER_API_TOKEN", token);
        httpRequest.addHeader("Content-Type", "application/json");

        try {
            // A new task is created per call and stored in request. A NullPointerException from
            // construction or execute returns false, and true only means the task was started.
            this.request =  new HttpRequestTask(this);
            this.request.execute(httpRequest);
        } catch (NullPointerException e) {
            Log.getStackTraceString(e);
            return false;
        }
        return true;
    }

    private void notifyError(ResultCode resultCode, int errorCode) {
        ResponseListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        // On error the products argument is null, not an empty array, while the strings are empty.
        listener.onSignIn(resultCode, errorCode, false, "", "", 0, null, "", "");
    }

    public static boolean encodeCredentials(String email, String password, HttpRequest request) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("password", password);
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
