/*
 * Wraps one blocking TCP socket to a camera address and port: connect opens it with retries, write
 * and readExactly move bytes over its streams, and disconnect shuts it down. connect must succeed
 * before write or readExactly, since both use the socket and streams that only connect assigns.
 * connect, write and readExactly report failures as false rather than throwing.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.transport;

import android.os.Build;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.wifi.NkLWiFiHelperService;
import com.belvelia.snapbridge.cmruact.util.MessageFormatter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * TCPクラス
 */
public final class TcpConnection {

    /**
     * IPアドレス
     */
    private String host;
    /**
     * ポート番号
     */
    private int port;
    /**
     * Socket
     */
    private Socket socket = null;
    /**
     * タイムアウト時間
     */
    private int timeout;
    /**
     * InputStream
     */
    private InputStream input = null;
    /**
     * OutputStream
     */
    private OutputStream output = null;

    /**
     * コンストラクタ<br>
     * タイムアウト時間は2秒
     *
     * @param cameraAddress カメラ(アクセスポイント)のIPアドレス<br>
     * @param cameraPort    ポート
     */
    public TcpConnection(String cameraAddress, int cameraPort) {
        host = cameraAddress;
        port = cameraPort;
        // Connect timeout in milliseconds for each attempt; read timeouts are passed per call to
        // readExactly instead.
        timeout = 2000;
    }

    /**
     * 接続<br>
     *
     * @return true : 接続成功 ／ false : 接続失敗
     */
    public final boolean connect() {
        socket = null;

        boolean result = false;
        int tryCnt = 0;
        // At most 16 attempts: tryCnt runs from 0 through 15 and each failure adds one, so the
        // worst case is about 16 × (2000 ms connect timeout + 300 ms pause), roughly 37 seconds.
        while (tryCnt <= 15) {

            try {
                // On Lollipop and later a socket from the helper service's factory is preferred;
                // if none is returned, a plain Socket is made, as on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SocketFactory factory = NkLWiFiHelperService.getSocketFactory();
                    if (factory != null) {
                        socket = factory.createSocket();
                    }
                }
                if (socket == null) {
                    socket = new Socket();
                }
                socket.connect(new InetSocketAddress(host, port), timeout);

                if (socket.isConnected() && socket != null) {
                    input = socket.getInputStream();
                    output = socket.getOutputStream();

                    MessageFormatter.formatMessage("WIFI", "connect success from smartPhone");
                    result = true;
                    break;

                } else {
                    socket.close();
                    socket = null;
                    tryCnt++;
                    MessageFormatter.formatMessage("WIFI", "connect failuer1. retry count = " + String
                        .valueOf(tryCnt));

                }
            } catch (Exception ex) {
                // Nulling the socket makes the next attempt build a fresh one instead of reusing
                // the failed socket.
                socket = null;
                tryCnt++;
                StringBuilder sb = new StringBuilder();
                sb.append("connect Fail 2").append(":: try:").append(String.valueOf(tryCnt));

                Log.getStackTraceString(ex);
                MessageFormatter.formatMessage("WIFI", "connect failuer2. retry count = " + String
                    .valueOf(tryCnt));

            }
            try {
                // The pause also runs after the final failed attempt; on success the loop has
                // already broken out before reaching it.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
                // Restores the interrupt flag and stops retrying, so connect returns false.
                Thread.currentThread().interrupt();
                break;
            }

        }
        return result;
    }

    /**
     * データの書き込み<br>
     *
     * @param buffer 書き込むデータ
     * @return true : 書き込み成功 ／ false : 書き込み失敗
     */
    public final boolean write(byte[] buffer) {
        boolean result = false;

        try {
            // Before connect succeeds output is null, and the resulting exception is caught, so
            // the call just returns false.
            output.write(buffer);
            result = true;
        } catch (Exception ex){
            Log.getStackTraceString(ex);
        }
        return result;
    }

    /**
     * データの読み出し<br>
     *
     * @param buffer  読込みデータバッファ
     * @param length  読込みデータ長
     * @param timeout タイムアウト(ミリ秒)
     * @return true : 読込み成功 ／ false : 読込み失敗
     */
    public final boolean readExactly(byte[] buffer, int length, int timeout) {
        boolean result = false;
        int remain = length;
        int offset = 0;

        try {
            // The timeout bounds each single read call, not the whole transfer, and it is set
            // again after every read.
            socket.setSoTimeout(timeout);
        } catch (Exception ex){
            Log.getStackTraceString(ex);
            return false;
        }

        // Example: a length of 8 with reads returning 5 then 3 leaves offset 5 and remain 3, then
        // remain 0 and true; a length of 0 returns true without reading.
        while (remain > 0) {
            int readLength;
            try {
                readLength = input.read(buffer, offset, remain);

                // A negative count means the peer closed the stream; the loop stops with bytes
                // still remaining, so false is returned.
                if (readLength < 0) {
                    break;
                }

                socket.setSoTimeout(timeout);
                remain -= readLength;
                offset += readLength;

            } catch (Exception ex){
                Log.getStackTraceString(ex);
                return false;
            }
        }
        if (remain == 0) {
            result = true;
        }
        return result;
    }

    /**
     * 切断
     */
    public final void disconnect() {
        // ソケットのクローズを行う
        try {

            // Each direction is shut down in its own try so that one failure does not stop the
            // other or the closing below.
            if(socket != null ) {
                if (!socket.isInputShutdown()) {
                    try {
                        socket.shutdownInput();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!socket.isOutputShutdown()) {
                    try {
                        socket.shutdownOutput();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            if(input != null){
                input.close();
                input = null;
            }

            if(output != null){
                output.close();
                output = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

        }
        catch (Exception ex) {
            Log.getStackTraceString(ex);
            // 入出力チャンネルの切断に失敗した場合、トレースのみとする。
            MessageFormatter.formatMessage("WIFI", "disconnect failuer");
        }
        MessageFormatter.formatMessage("WIFI", "disconnect success");
    }
}
