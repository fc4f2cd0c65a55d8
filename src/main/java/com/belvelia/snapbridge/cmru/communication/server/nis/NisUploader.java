/*
 * Builds and sends a multipart/form-data POST that uploads one JPEG together with a JSON
 * description of it. The constructor creates two handlers that share the caller's callback. The
 * upload handler supplies the API key and the static helpers that encode strings, read the file
 * and build the JSON, and it also receives the HTTP result. The body is put together as byte
 * arrays in a fixed order, and the request then runs asynchronously. upload returns as soon as the
 * request has been dispatched, and the real outcome reaches the callback later through the
 * handler.
 */
package com.belvelia.snapbridge.cmru.communication.server.nis;

import com.belvelia.snapbridge.cmru.communication.server.nis.func.LoginResponseHandler;
import com.belvelia.snapbridge.cmru.communication.server.nis.func.NkLNisApiAbstract;
import com.belvelia.snapbridge.cmru.communication.server.nis.func.UploadResponseHandler;
import com.belvelia.snapbridge.cmru.communication.server.nis.upload.UploadItem;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

import java.nio.ByteBuffer;

public final class NisUploader {

    public final LoginResponseHandler loginHandler;

    public final UploadResponseHandler uploadHandler;

    /**
     * Each handler's constructor calls into native code to decrypt its own API key and throws if
     * decryption fails, so construction can throw at runtime.
     */
    public NisUploader(NkLNisApiAbstract.Callback callback) {
        loginHandler = new LoginResponseHandler(callback);
        uploadHandler = new UploadResponseHandler(callback);
    }

    /**
     * Returns false without sending anything when an argument is null or when any piece of the
     * body cannot be built. A true result only means the task was started, not that the upload
     * succeeded.
     */
    public final boolean upload(String tokenId, UploadItem item) {
        // Only the upload handler is used here, for its API key, its static helpers and as the
        // listener for the request.
        UploadResponseHandler uploadHandler = this.uploadHandler;

        // 引数チェック
        if (tokenId == null) {
            return false;
        }
        if (item == null) {
            return false;
        }

        // url
        String url = "https://upload.photohost.example/myphoto/nis-upload?tokenId=" + tokenId +
                "&apiKey=" + uploadHandler.apiKey;

        // リクエスト作成
        HttpRequest request = new HttpRequest(url, HttpRequest.RequestMethod.POST, (byte) 0);
        // Adds a Connection header asking the server to keep the connection open.
        request.addHeader("Connection", "keep-alive");    // 接続維持

        // バイナリ部コンテント作成(開始文字列)
        byte[] startContentBytes =
                UploadResponseHandler.toUtf8Bytes("--_YuiuHoLvoNd10k4iiJw8AhYbBBDYQTFjsgC82");
        // The same opening delimiter is written twice, once before the image part and once before
        // the JSON part.
        if (startContentBytes == null) {
            return false;
        }

        // バイナリ部コンテント作成(終了文字列)
        byte[] endContentBytes =
                UploadResponseHandler.toUtf8Bytes("--_YuiuHoLvoNd10k4iiJw8AhYbBBDYQTFjsgC82--");
        if (endContentBytes == null) {
            return false;
        }

        // 改行コード
        byte[] crlfBytes = UploadResponseHandler.toUtf8Bytes("\r\n");
        if (crlfBytes == null) {
            return false;
        }

        // 画像コンテント部(ヘッダ)
        String fileName = item.fileName;
        // The file name is inserted into the part header exactly as it is, with no quoting or
        // escaping.
        String tmpHeader =
                "Content-Disposition: form-data; name=\"profImg\"; filename=\"" + fileName + "\"\r\n" +
                        "Content-Type: image/jpeg; charset=ISO-8859-1\r\n" +
                        "Content-Transfer-Encoding: binary\r\n\r\n";
        byte[] fileHeader = UploadResponseHandler.toUtf8Bytes(tmpHeader);
        byte[] fileBodyBytes = null;
        // When the header cannot be encoded, the file is not read, fileBodyBytes stays null, and
        // the check below returns false. The later fileHeader.length is therefore reached only
        // when fileHeader is not null.
        if (fileHeader != null) {
            // 画像本体
            fileBodyBytes = UploadResponseHandler.readFileBytes(item);  //画像読み込み
        }
        if (fileBodyBytes == null) {
            return false;
        }
        // Allocates exactly header plus body, so array() returns the whole part with no unused
        // trailing bytes. For example, a 120-byte header and a 5000-byte image give a 5120-byte
        // array.
        ByteBuffer fileBuf =
                ByteBuffer.allocate(fileHeader.length + fileBodyBytes.length);
        fileBuf.put(fileHeader);
        fileBuf.put(fileBodyBytes);
        byte[] imageContentBytes = fileBuf.array();

        // JSONコンテント部(ヘッダ)
        String tmpJsonHeader =
                "Content-Disposition: form-data; name=\"jsondata\"\r\n" +
                        "Content-Type: text/plain; charset=US-ASCII\r\n" +
                        "Content-Transfer-Encoding: 8bit\r\n\r\n";
        byte[] jsonHeader = UploadResponseHandler.toUtf8Bytes(tmpJsonHeader);
        byte[] jsonBodyBytes = null;
        // The same guard applies here: jsonHeader.length below is reached only if the header
        // encoded successfully.
        if (jsonHeader != null) {
            // JSON本体
            String tmpJsonBody = UploadResponseHandler.buildUploadJson(item);
            jsonBodyBytes = UploadResponseHandler.toUtf8Bytes(tmpJsonBody);
        }
        if (jsonBodyBytes == null) {
            return false;
        }
        ByteBuffer jsonBuf =
                ByteBuffer.allocate(jsonHeader.length + jsonBodyBytes.length);
        jsonBuf.put(jsonHeader);
        jsonBuf.put(jsonBodyBytes);
        byte[] jsonContentBytes = jsonBuf.array();

        // リクエスト作成(bodyセット)
        ByteBuffer postBodyBuffer =
                ByteBuffer.allocate(startContentBytes.length +
                                crlfBytes.length +
                                imageContentBytes.length +
                                crlfBytes.length +
                                startContentBytes.length +
                                crlfBytes.length +
                                jsonContentBytes.length +
                                crlfBytes.length +
                                endContentBytes.length +
                                crlfBytes.length);
        // The order is delimiter, CRLF, image part, CRLF, delimiter, CRLF, JSON part, CRLF,
        // closing delimiter, CRLF. The allocation above adds up these same ten pieces, so changing
        // the order or the count here means changing that sum as well.
        postBodyBuffer.put(startContentBytes);
        postBodyBuffer.put(crlfBytes);
        postBodyBuffer.put(imageContentBytes);
        postBodyBuffer.put(crlfBytes);
        postBodyBuffer.put(startContentBytes);
        postBodyBuffer.put(crlfBytes);
        postBodyBuffer.put(jsonContentBytes);
        postBodyBuffer.put(crlfBytes);
        postBodyBuffer.put(endContentBytes);
        postBodyBuffer.put(crlfBytes);
        // The boundary parameter is the delimiter string without its leading two dashes, so it
        // must be kept identical to the strings used for the start and end delimiters.
        request.addHeader("Content-Type", "multipart/form-data; boundary=_YuiuHoLvoNd10k4iiJw8AhYbBBDYQTFjsgC82");
        request.body = postBodyBuffer.array();

        // アップロード発行
        uploadHandler.uploadTask = new HttpRequestTask(uploadHandler, uploadHandler);
        uploadHandler.uploadTask.execute(request);

        return true;
    }
}
