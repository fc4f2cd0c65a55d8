/*
 * Handles the upload request on both sides: its static helpers prepare the pieces of the multipart
 * body, and its listener methods turn the server's reply into a ResultCode for the weakly held
 * callback. A reply that cannot be parsed, or that has an unknown status, becomes a parse error. A
 * network failure or an HTTP error code becomes a network-access error, and a cancelled task
 * becomes an abort. Only the code fields of the reply choose among success, duplicate, out of
 * space and expired session.
 */
package com.belvelia.snapbridge.cmru.communication.server.nis.func;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.belvelia.snapbridge.cmru.communication.server.nis.upload.UploadItem;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

/**
 * It implements CancelListener as well, so that a cancelled upload task still produces exactly one
 * result.
 */
public final class UploadResponseHandler extends NkLNisApiAbstract implements HttpRequestTask.CancelListener {

    public UploadResponseHandler(Callback callback) {
        super(callback);
    }

    private void notifyResult(ResultCode ret) {
        callbackRef.get().onResult(ret);
    }

    /**
     * Every value except the file name is placed between quotes as it is, so the size and the
     * thumbnail flag are sent as JSON strings. For example, size 2048 is written as
     * "fileSize":"2048".
     */
    public static String buildUploadJson(UploadItem item) {

        // 画像フォルダ分け
        String thumValue = "false";
        if (item.thumbnail) {
            thumValue = "true";
        }

        // JSONデータ作成
        StringBuilder pairJson = new StringBuilder();
        pairJson.append("{\"ClUploadItem\" : ");
        pairJson.append("{");
        // JSONObject.quote adds the quotes and escapes characters such as " and \ in the name.
        pairJson.append("\"fileName\":" + JSONObject.quote(item.fileName) + ",");
        pairJson.append("\"fileSize\":\"" + item.fileSize + "\",");
        pairJson.append("\"fileCreateDate\":\"" + item.createDate + "\",");
        pairJson.append("\"fileModifyDate\":\"" + item.modifyDate + "\",");
        pairJson.append("\"thumbnail\":\"" + thumValue + "\"");
        pairJson.append("}");
        pairJson.append("}");

        return pairJson.toString();
    }

    /**
     * Returns null when the file cannot be opened or read, which makes upload return false.
     */
    public static byte[] readFileBytes(UploadItem item) {
        byte[] fileByte = null;
        try {
            StringBuilder pairJson = new StringBuilder();
            pairJson.append("convertByteArray(Item) Filename ").append(item.fileName);
            pairJson.append("convertByteArray(Item) Size ").append(item.fileSize);
            pairJson.append("convertByteArray(Item) CreateDate ").append(item.createDate);
            pairJson.append("convertByteArray(Item) LastModifiedDate ").append(item.modifyDate);
            pairJson.append("convertByteArray(Item) FilePath ").append(item.file.getPath());

            // The buffer length comes from item.fileSize rather than from the file on disk, so
            // that field decides how many bytes are read and sent.
            fileByte = new byte[item.fileSize];
            FileInputStream fi = new FileInputStream(item.file);
            try {
                fi.read(fileByte);
            } finally {
                // The stream is closed in finally, so a failing read does not leave it open.
                fi.close();
            }
        } catch (FileNotFoundException e) {
            Log.getStackTraceString(e);
            fileByte = null;
        } catch (IOException e) {
            Log.getStackTraceString(e);
            fileByte = null;
        }
        return fileByte;
    }

    /**
     * A null result makes every caller in upload abandon the request.
     */
    public static byte[] toUtf8Bytes(String str) {
        byte[] ret;
        try {
            ret = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.getStackTraceString(e);
            ret = null;
        }
        return ret;
    }

    @Override
    public final void onFailure() {
        notifyResult(ResultCode.NKL_ERROR_NETWORK_ACCESS);
    }

    @Override
    public final void onErrorCode(Integer code) {
        notifyResult(ResultCode.NKL_ERROR_NETWORK_ACCESS);
    }

    /**
     * The starting result is NKL_ERROR_API, which is kept for unrecognized upload statuses and
     * system error codes.
     */
    @Override
    public final void onResponse(String response) {

        // 結果変数
        ResultCode retCode = ResultCode.NKL_ERROR_API;

        // JSONデータ解析開始
        try {
            // Takes the text from the first "{" to the last "}". If there is no brace, substring
            // throws, and the reply is reported as a parse error.
            int startIndex = response.indexOf("{");
            int endIndex = response.lastIndexOf("}");
            String jsonBody = response.substring(startIndex, endIndex + 1);
            JSONTokener tokener = new JSONTokener(jsonBody);
            JSONObject object = new JSONObject(tokener);
            String outerStatus = (String) object.get("status");
            switch (outerStatus) {
                case "success":
                    JSONObject objectItem = object.getJSONObject("ClUploadItem");
                    String itemCode = (String) objectItem.get("code");
                    if (itemCode.equals("NSSCS00001")) {
                        // 成功
                        objectItem.get("itemId");
                        objectItem.get("uploadStatus");
                        retCode = ResultCode.NKL_SUCCESS;
                    } else {
                        // 失敗
                        String outerUploadStatus = (String) objectItem.get("uploadStatus");
                        // Upload status "7" maps to the item already existing and "8" maps to no
                        // space left. Any other value keeps NKL_ERROR_API.
                        switch (outerUploadStatus) {
                            case "7": // 重複
                                retCode = ResultCode.NKL_ERROR_API_ALREADY_EXIST;
                                break;

                            case "8": // 容量オーバー
                                retCode = ResultCode.NKL_ERROR_API_OUT_OF_SPACE;
                                break;

                            default:

                                break;
                        }
                    }
                    break;
                case "systemError":
                    JSONObject systemErrorObject = object.getJSONObject("SystemError");
                    String systemErrorCode = (String) systemErrorObject.get("code");
                    switch (systemErrorCode) {
                        // Only NSSYS00201 maps to an expired session, and other system error codes
                        // keep NKL_ERROR_API.
                        case "NSSYS00201": // 期限切れ
                            retCode = ResultCode.NKL_ERROR_API_EXPIRED_SESSION;
                            break;

                        default:

                            break;
                    }
                    break;
                // An unknown status is sent through the catch so that it is reported as a parse
                // error.
                default:
                    throw new JSONException("");
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            notifyResult(ResultCode.NKL_ERROR_RESPONSE_PARSE);
            return;
        }

        // コールバックでアップロード発行元に通知
        callbackRef.get().onResult(retCode);
    }

    @Override
    public final void onCancel() {
        // A cancelled task is reported as NKL_ERROR_API_ABORT instead of staying silent.
        notifyResult(ResultCode.NKL_ERROR_API_ABORT);
    }
}
