/*
 * Shared base for the server response handlers. On construction it fetches a key, an
 * initialization vector and ciphertext from a native library, decrypts them with
 * AES/CBC/PKCS5Padding, and keeps the resulting string as apiKey. It holds the caller's callback
 * only through a WeakReference, which the subclasses dereference when they report a result. The
 * ResultCode enum is the vocabulary every handler reports in, and subclasses implement the HTTP
 * listener methods.
 */
package com.belvelia.snapbridge.cmru.communication.server.nis.func;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

public abstract class NkLNisApiAbstract implements HttpRequestTask.ResponseListener {

    /**
     * The login handler reports through onResultWithData, and the upload handler reports through
     * onResult.
     */
    public interface Callback {

        void onResultWithData(ResultCode resultCode, String string);

        void onResult(ResultCode resultCode);
    }

    public enum ResultCode {
        NKL_SUCCESS,
        NKL_ERROR_API,
        NKL_ERROR_API_MDATA,
        NKL_ERROR_API_EXPIRED_SESSION,
        NKL_ERROR_API_OUT_OF_SPACE,
        NKL_ERROR_API_ALREADY_EXIST,
        NKL_ERROR_API_ABORT,
        NKL_ERROR_RESPONSE_PARSE,
        NKL_ERROR_NETWORK_ACCESS
    }

    /**
     * The 16-byte array set here is replaced in the constructor by an array sized to the native
     * key length.
     */
    final class CryptoParams {
        public byte[] key = new byte[16];    // 鍵パラメータ
        public byte[] iv;     // 初期ベクトル
        public byte[] encryptedData;    // 暗号化データ

        public CryptoParams() {}
    }

    /**
     * 鍵長を取得します。
     *
     * @return 鍵の長さ（バイト）が返ります
     */
    private native int getKeyLength();

    /**
     * 鍵を取得します。
     */
    private native void getKey(byte[] key /* [out] */);

    /**
     * 初期ベクトル長を取得します。
     *
     * @return 初期ベクトルのサイズ（バイト）が返ります
     */
    private native int getIvLength();

    /**
     * 初期ベクトルを取得します。
     */
    private native void getIv(byte[] iv /* [out] */);

    /**
     * 暗号化データ長を取得します。
     *
     * @return 暗号化データのサイズ（バイト）が返されます
     */
    private native int getEncryptedDataLength();

    /**
     * 暗号化データを取得します。
     */
    private native void getEncryptedData(byte[] bEncryptedData /* [out] */);


    static {
        // load native library
        System.loadLibrary("Nis");
    }

    /**
     * 非同期リクエストのコールバック
     */
    final WeakReference<Callback> callbackRef;

    /**
     * APIキー
     */
    public final String apiKey;

    /**
     * HTTPS通信通信オブジェクト
     */
    public HttpRequestTask uploadTask = null;

    /**
     * コンストラクタ
     *
     * @param callback コールバック
     */
    NkLNisApiAbstract(Callback callback) {
        // callbackセット
        callbackRef = new WeakReference<>(callback);

        // 暗号パラメータ
        CryptoParams cryptoParams = new CryptoParams();

        // 鍵取得
        cryptoParams.key = new byte[this.getKeyLength()];
        // For each of key, IV and ciphertext, the native length is read first and an array of
        // exactly that size is allocated before the native getter fills it in. Doing it the other
        // way around would leave the getter without a correctly sized buffer.
        this.getKey(cryptoParams.key);

        // 初期ベクトル
        cryptoParams.iv = new byte[this.getIvLength()];
        this.getIv(cryptoParams.iv);

        // 暗号データ取得
        cryptoParams.encryptedData = new byte[this.getEncryptedDataLength()];
        this.getEncryptedData(cryptoParams.encryptedData);

        // APIキー復号（保持）
        apiKey = decryptApiKey(cryptoParams);
        // A null key means decryption or decoding failed. Throwing here ensures that no handler
        // object exists without an API key.
        if (apiKey == null) {
            throw new RuntimeException("Fault generate NIS api key from jni library!");
        }
    }

    /**
     * APIキーの復号
     *
     * @param cryptoParams AES暗号パラメータ
     * @return 復号されたAPIキー
     */
    private static String decryptApiKey(CryptoParams cryptoParams) {
        // 鍵パラメータの生成
        SecretKeySpec spec = new SecretKeySpec(cryptoParams.key, "AES");

        // 復号(帰り値はapiキー)
        String ret = "";
        // result stays null if any step of the cipher throws. The exception is only passed to
        // Log.getStackTraceString and is not rethrown.
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // 復号モードの設定/キーと初期ベクトルの設定
            cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(cryptoParams.iv));

            // 実際に復号
            result = cipher.doFinal(cryptoParams.encryptedData);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        // Every path returns either the UTF-8 decoded plaintext or null, so the initial "" is
        // never returned.
        if (result != null) {
            try {
                // 復号メッセージ(UTF-8文字列)
                ret = new String(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.getStackTraceString(e);
                return null;
            }
        } else {
            return null;
        }

        return ret;
    }
}
