/*
 * Validates a product-list reply and reports only a ResultCode, through onSuccess, for every
 * outcome. It reads "result", "account_duration" and the "users_products" object into
 * DeviceIdentity entries. A reply lacking any of these, or holding a malformed product, ends as
 * NKL_ERROR_RESPONSE_PARSE.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import org.json.JSONObject;

public final class ProductListHandler extends ResponseHandler {
    public ProductListHandler(ResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public final void onFailure() {
        this.notifyError(ResultCode.NKL_ERROR_NETWORK_ACCESS);
    }

    @Override
    public final void onErrorCode(Integer errorCode) {
        // The numeric error code is not passed on; only NKL_ERROR_API reaches the listener.
        errorCode.intValue();
        this.notifyError(ResultCode.NKL_ERROR_API);
    }

    @Override
    public final void onResponse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String resultString = jsonObject.getString("result");
            String accountDurationString = jsonObject.getString("account_duration");

            JSONObject usersProducts = jsonObject.getJSONObject("users_products");
            DeviceIdentity[] products = new DeviceIdentity[usersProducts.length()];
            for (int i = 0; i < usersProducts.length(); i++) {
                // Products are keyed by position starting at "1", not at "0". For a users_products
                // object of length 2 the loop reads keys "1" and "2", and any gap in that sequence
                // throws.
                JSONObject product = usersProducts.getJSONObject(Integer.toString(i + 1));
                String modelNumber = product.getString("model_number");
                String serialNumber = product.getString("serial_number");
                products[i] = new DeviceIdentity(modelNumber, serialNumber);
            }

            boolean result = StreamUtils.parseFlag(resultString);
            StreamUtils.parseIntValue(accountDurationString);

            if (result) {
                this.notifyError(ResultCode.NKL_ERROR_API);
                return;
            }
            // Success also goes through onSuccess: the listener sees NKL_SUCCESS here and an error
            // ResultCode from notifyError.
            this.listenerRef.get().onSuccess(ResultCode.NKL_SUCCESS);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            this.notifyError(ResultCode.NKL_ERROR_RESPONSE_PARSE);
        }
    }

    private void notifyError(ResultCode resultCode) {
        ResponseListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onSuccess(resultCode);
    }
}
