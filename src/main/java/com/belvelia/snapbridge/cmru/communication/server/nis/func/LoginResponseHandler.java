/*
 * Parses the server's reply to a login request and reports a result code, plus a token on success,
 * through the shared weakly held callback. Network failures and HTTP error codes are both reported
 * as a network-access error. A body that cannot be parsed, or that has an unknown status, is
 * reported as a parse error.
 */
package com.belvelia.snapbridge.cmru.communication.server.nis.func;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class LoginResponseHandler extends NkLNisApiAbstract {

    public LoginResponseHandler(Callback callback) {
        super(callback);
    }

    /**
     * The login handler always answers through onResultWithData. Its failure paths send an empty
     * string in place of the token.
     */
    private void notifyResult(ResultCode ret) {
        callbackRef.get().onResultWithData(ret, "");
    }

    @Override
    public final void onFailure() {
        notifyResult(ResultCode.NKL_ERROR_NETWORK_ACCESS);
    }

    /**
     * The HTTP status code is ignored, and any error code is treated the same as a network
     * failure.
     */
    @Override
    public final void onErrorCode(Integer code) {
        notifyResult(ResultCode.NKL_ERROR_NETWORK_ACCESS);
    }

    @Override
    public final void onResponse(String response) {

        // 結果変数
        NkLNisApiAbstract.ResultCode retCode = ResultCode.NKL_ERROR_API;
        String tokenId = "";

        // JSONデータ解析開始
        try {
            // Takes the text from the first "{" to the last "}". For example, in ab{"x":1}c the
            // start is 2 and the end is 8, so substring(2, 9) gives {"x":1}. If there is no brace
            // at all, the index is -1 and substring throws, which the catch turns into a parse
            // error.
            int startIndex = response.indexOf("{");
            int endIndex = response.lastIndexOf("}");
            String jsonBody = response.substring(startIndex, endIndex + 1);
            JSONTokener tokener = new JSONTokener(jsonBody);
            JSONObject object = new JSONObject(tokener);
            // If status is missing or is not a string, get or the cast throws, and the reply ends
            // up on the parse-error path.
            String outerStatus = (String) object.get("status");
            switch (outerStatus) {
                case "success":
                    // --- 応答成功 ---
                    JSONObject loginObject = object.getJSONObject("Login");
                    String loginCode = (String) loginObject.get("code");
                    // NSSCS00001 yields the token and success, the two NSSYS007xx codes map to
                    // NKL_ERROR_API_MDATA, and any other code keeps NKL_ERROR_API.
                    switch (loginCode) {
                        case "NSSCS00001":
                            tokenId = (String) loginObject.get("tokenId");
                            retCode = ResultCode.NKL_SUCCESS;
                            break;
                        case "NSSYS00701":
                        case "NSSYS00702":
                            retCode = ResultCode.NKL_ERROR_API_MDATA;
                            break;

                        default:
                            break;
                    }
                    break;
                // The SystemError code is read only so that a reply without one throws and is
                // reported as a parse error. Its value does not change the result.
                case "systemError":
                    // --- Login失敗 ---
                    JSONObject systemErrorObject = object.getJSONObject("SystemError");
                    // エラーコードの有無を確認
                    systemErrorObject.get("code");
                    retCode = ResultCode.NKL_ERROR_API;
                    break;
                // Any other status is sent through the catch, so it is reported as a parse error
                // rather than as an API error.
                default:
                    // サーバからの返答不正
                    throw new JSONException("");
            }

        } catch (Exception e) {
            Log.getStackTraceString(e);
            notifyResult(ResultCode.NKL_ERROR_RESPONSE_PARSE);
            return;
        }

        // コールバックでログイン発行元に通知
        callbackRef.get().onResultWithData(retCode, tokenId);
    }
}
