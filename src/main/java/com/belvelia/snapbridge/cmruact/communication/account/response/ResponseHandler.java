/*
 * Common base for the account response handlers. It receives the HTTP task's callbacks as an
 * HttpRequestTask.ResponseListener and forwards outcomes to the app's ResponseListener, which it
 * holds only through a WeakReference. It also defines the numeric error codes, the four-value
 * ResultCode, and parseErrorCode, which turns a server "Error" object's "Code" into one of those
 * numbers. Each shown subclass implements the three task callbacks and reports through one
 * ResponseListener method.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class ResponseHandler implements HttpRequestTask.ResponseListener {
    /**
     * These are the error numbers returned by parseErrorCode. NKL_ERROR is the generic value the
     * handlers send when no server code is available.
     */
    public static final int NKL_ERROR_CUSTOMER_ALREADY_EXISTS           = 4097;
    public static final int NKL_ERROR_CUSTOMER_NOT_EXISTS               = 4098;
    public static final int NKL_ERROR_PASSWORD_MISMATCH                 = 4099;
    public static final int NKL_ERROR_TOKEN_INVALID                     = 4100;
    public static final int NKL_ERROR_MASTER_DATA_VERSION               = 4101;
    public static final int NKL_ERROR_EMAIL_VALUE                       = 4102;
    public static final int NKL_ERROR_INVALID_PARAM                     = 4103;
    public static final int NKL_ERROR_GET_PRESENCE                      = 4104;
    public static final int NKL_ERROR_WRONG_EMAIL_TYPE                  = 4105;
    public static final int NKL_ERROR_L1DBREG_ALREADY_EXISTS            = 4112;
    public static final int NKL_ERROR_L1DBREG_RETRY_OVER                = 4113;
    public static final int NKL_ERROR_L1DBREG_TOKEN_VALUE               = 4116;
    public static final int NKL_ERROR_L1DBREG_NUMBER_COPACITY           = 4352;
    public static final int NKL_ERROR_L1DBREG_PRODUCT_ALREADY_REGISTERED= 4353;
    public static final int NKL_ERROR_L1DBREG_MODEL_NUMBER_GROUP        = 4608;
    public static final int NKL_ERROR_L1DBREG_WRONG_SERAIL_NUMBER       = 4609;
    public static final int NKL_ERROR_INTERNAL                          = 6153;
    public static final int NKL_ERROR                                   = 8193;

    /**
     * Set by SignInHandler.signIn to the task it starts; a later call overwrites it.
     */
    public HttpRequestTask request;
    /**
     * The reference is weak, so handlers do not keep the listener alive; once it is collected,
     * error paths skip reporting.
     */
    final WeakReference<ResponseListener> listenerRef;

    /**
     * In every shown handler, NKL_SUCCESS pairs with error code 0. The other values tell whether
     * the failure came from the API, from parsing the reply, or from the network.
     */
    public enum ResultCode {
        NKL_SUCCESS,
        NKL_ERROR_API,
        NKL_ERROR_RESPONSE_PARSE,
        NKL_ERROR_NETWORK_ACCESS,
    }

    /**
     * Each shown handler drives one of these methods and passes placeholder values for the data
     * fields when the result is not NKL_SUCCESS.
     */
    public interface ResponseListener {
        void onSuccess(ResultCode resultCode);
        void onSignIn(ResultCode result, int errorCode, boolean isValid, String latestTosVersion, String agreedTosVersion, int accountDuration, DeviceIdentity[] products, String mdata, String token);
        void onNetworkError(ResultCode resultCode);
        void onApiError(ResultCode resultCode, int errorCode);
        void onAccountDuration(ResultCode resultCode, int errorCode, int accountDuration);
        void onDurationUpdated(ResultCode resultCode, int errorCode, int accountDuration);
        void onAccountResult(ResultCode resultCode, int errorCode, String str, String mdata, int accountDuration);
        void onRegisterResult(ResultCode result, int errorCode, String givenName, String familyName, String tosUrl, String eulaUrl, String prefUrl);
        void onRegistered(ResultCode result, int errorCode, String token, String mdata, int accountDuration);
        void onActivationStatus(ResultCode resultCode, int errorCode, boolean isActivated, boolean isNotActivated);
        void onPresence(ResultCode resultCode, int errorCode, boolean tosPending, boolean isLoading);
        void onCountryList(ResultCode resultCode, int errorCode, String[] countries, String[] timezones, String[] languages);
    }

    /**
     * The constructor is package-private, so handlers can only be created from this package.
     */
    ResponseHandler(ResponseListener responseListener) {
        this.listenerRef = new WeakReference<>(responseListener);
    }

    // Maps the "Error"/"Code" value of a server response to the app's error number.
    public static int parseErrorCode(String json) {
        // errorCode starts out matching none of the codes below, so a reply with no readable
        // "Error"/"Code" falls through to 8209.
        String errorCode = "";
        try {
            JSONObject error = new JSONObject(json).getJSONObject("Error");
            errorCode = error.getString("Code");
            // Message is read after Code is stored, so a missing Message throws without losing the
            // code already read.
            error.getString("Message");
        }
        catch (Exception e) {
            Log.getStackTraceString(e);
        }

        if (errorCode.equals("E001"))
            return NKL_ERROR_CUSTOMER_ALREADY_EXISTS;
        if (errorCode.equals("E002"))
            return NKL_ERROR_CUSTOMER_NOT_EXISTS;
        if (errorCode.equals("E003"))
            return NKL_ERROR_PASSWORD_MISMATCH;
        if (errorCode.equals("E004"))
            return NKL_ERROR_TOKEN_INVALID;
        if (errorCode.equals("E005"))
            return NKL_ERROR_MASTER_DATA_VERSION;
        if (errorCode.equals("E006"))
            return NKL_ERROR_EMAIL_VALUE;
        if (errorCode.equals("E007"))
            return NKL_ERROR_INVALID_PARAM;
        if (errorCode.equals("E008"))
            return NKL_ERROR_GET_PRESENCE;
        if (errorCode.equals("E009"))
            return NKL_ERROR_WRONG_EMAIL_TYPE;
        if (errorCode.equals("E010"))
            return NKL_ERROR_L1DBREG_ALREADY_EXISTS;
        if (errorCode.equals("E011"))
            return NKL_ERROR_L1DBREG_RETRY_OVER;
        if (errorCode.equals("E014"))
            return NKL_ERROR_L1DBREG_TOKEN_VALUE;
        if (errorCode.equals("E100"))
            return NKL_ERROR_L1DBREG_NUMBER_COPACITY;
        if (errorCode.equals("E101"))
            return NKL_ERROR_L1DBREG_PRODUCT_ALREADY_REGISTERED;
        if (errorCode.equals("E200"))
            return NKL_ERROR_L1DBREG_MODEL_NUMBER_GROUP;
        if (errorCode.equals("E201"))
            return NKL_ERROR_L1DBREG_WRONG_SERAIL_NUMBER;
        if (errorCode.equals("C009"))
            return NKL_ERROR_INTERNAL;
        // N001 shares NKL_ERROR_INTERNAL with C009. Any other code, for example E012, returns
        // 8209, which has no named constant.
        return !errorCode.equals("N001") ? 8209 : NKL_ERROR_INTERNAL;
    }
}
