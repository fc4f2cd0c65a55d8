/*
 * Runs one HttpRequest on an AsyncTask background thread and reports the outcome on the main
 * thread to a weakly held ResponseListener. performRequest returns an Object whose type selects
 * the callback: a String body for HTTP 200, an Integer parsed from the error body for 400, 408,
 * 500 or 503, an Exception for any other status or failure, and null once cancellation is noticed.
 * onPostExecute dispatches on that type. A cancelled task reports through onCancelled instead,
 * which prefers the CancelListener.
 */
package com.belvelia.snapbridge.cmruact.communication.request;

import android.os.AsyncTask;
import android.util.Pair;

import com.belvelia.snapbridge.cmruact.communication.account.response.ResponseHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpRequestTask extends AsyncTask<HttpRequest, Void, Object>
{
    public interface CancelListener {
        void onCancel();
    }

    public interface ResponseListener {
        void onFailure();
        void onErrorCode(Integer code);
        void onResponse(String response);
    }

    /**
     * Both listeners are weak, so the task does not keep its caller alive; a collected listener
     * simply receives nothing.
     */
    private final WeakReference<ResponseListener> listener;
    private final WeakReference<CancelListener> cancelListener;

    /**
     * Applied separately to connecting and to reading, so one call can take longer than 60 seconds
     * in total.
     */
    private final int timeoutMillis = 60000;
    private HttpURLConnection connection = null;

    public HttpRequestTask(ResponseListener listener) {
        this(listener, null);
    }

    public HttpRequestTask(ResponseListener listener, CancelListener canceler) {
        // Only the response listener is required; with a null cancel listener, cancellation falls
        // back to onFailure.
        if(listener == null)
            throw new NullPointerException();

        this.listener = new WeakReference<>(listener);

        if(canceler != null)
            this.cancelListener = new WeakReference<>(canceler);
        else
            this.cancelListener = null;
    }

    @Override
    protected final Object doInBackground(HttpRequest... requests)
    {
        return performRequest(requests);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Skips every callback once the listener has been collected.
        if(listener.get() == null)
            return;

        if(result instanceof String) {
            String responseBody = (String)result;

            listener.get().onResponse(responseBody);
        } else if(result instanceof Exception) {
            listener.get().onFailure();
        } else if(result instanceof Integer) {
            listener.get().onErrorCode((Integer)result);
        } else {
            // Any other result, including null, is reported as a failure.
            listener.get().onFailure();
        }
    }

    @Override
    protected final void onCancelled() {
        // A live cancel listener takes precedence, so in that case the response listener hears
        // nothing about the cancellation.
        if(cancelListener != null && cancelListener.get() != null) {
            cancelListener.get().onCancel();
        } else {
            ResponseListener responseListener = listener.get();
            if(responseListener != null)
                responseListener.onFailure();
        }
    }

    private Object performRequest(HttpRequest[] requests)
    {
        Exception exception = null;
        // Only the first request is used. It is read outside the try, so executing with no
        // requests throws instead of returning an Exception.
        HttpRequest req = requests[0];

        try {
            // A set "act.server.url" (scheme://host[:port]) replaces the scheme and host of the URL.
            String server = System.getProperty("act.server.url");
            // getFile returns the path plus query, so only scheme, host and port come from the
            // property; a malformed combined URL throws and becomes the returned Exception.
            URL url = (server == null) ? req.url : new URL(server + req.url.getFile());
            connection = (HttpURLConnection)(
                (req.proxy == null) ? url.openConnection() : url.openConnection(req.proxy)
            );

            String methodName;
            switch(req.method) {
                case HttpRequest.RequestMethod.GET:
                    methodName = "GET";
                    connection.setRequestMethod(methodName);
                    break;
                case HttpRequest.RequestMethod.POST:
                    methodName = "POST";
                    connection.setRequestMethod(methodName);
                    break;
                default:
                    break;
            }

            for(final Pair<String,String> header : req.headers) {
                connection.setRequestProperty(header.first, header.second);
            }

            // Output is enabled only when a body exists, which lets getOutputStream below succeed.
            connection.setDoOutput(req.body != null);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);

            // Cancellation is polled between blocking steps; a null return skips the rest, and the
            // finally block still disconnects.
            if(isCancelled())
                return null;

            connection.connect();

            if(isCancelled())
                return null;

            if(req.body != null) {
                OutputStream out = connection.getOutputStream();

                // Write the body in chunks so that cancellation can be checked in between
                final int CHUNK = 65536;
                int offset = 0;
                int size = req.body.length;
                // offset counts whole chunks, not bytes. For a 150000-byte body, two 65536-byte
                // chunks are written, each after a cancel check, then the remaining 18928 bytes. A
                // body of exactly 131072 bytes writes one checked chunk, then 65536 bytes as the
                // remainder, and an empty body writes nothing.
                while(true) {
                    if(((offset + 1) * CHUNK) < size) {
                        if(isCancelled())
                            return null;
                        out.write(req.body, offset * CHUNK, CHUNK);
                        offset += 1;
                    } else {
                        int remaining = size - (offset * CHUNK);
                        out.write(req.body, offset * CHUNK, remaining);
                        break;
                    }
                }
            }

            if(isCancelled())
                return null;

            // Note: Check HTTP status before calling getErrorStream()
            Integer errorCode = null;
            // getResponseCode blocks until the status line arrives.
            int statusCode = connection.getResponseCode();
            // For these four statuses the body comes from the error stream, and the result is the
            // code parsed from it; if that code is null, onPostExecute treats it as a failure.
            if( HttpURLConnection.HTTP_BAD_REQUEST == statusCode
             || HttpURLConnection.HTTP_CLIENT_TIMEOUT == statusCode
             || HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode
             || HttpURLConnection.HTTP_UNAVAILABLE == statusCode
            ) {
                InputStream errorStream = connection.getErrorStream();
                String responseBody = StreamUtils.readStream(errorStream);
                errorCode = ResponseHandler.parseErrorCode(responseBody);
            } else {
                if (HttpURLConnection.HTTP_OK != statusCode) {
                    // statusCode may include other than 200 and 400/408/500/503
                    String statusMessage = connection.getResponseMessage();
                    // The thrown Exception is caught below and returned, so redirects and any
                    // other status reach onFailure.
                    throw new Exception(Integer.toString(statusCode) + ": " + statusMessage);
                }

                if(isCancelled())
                    return null;

                // Note: Check HTTP status before calling getInputStream()
                // Otherwise, exception will be thrown in case of status=4xx.
                InputStream responseStream = connection.getInputStream();
                // Reads the whole body into memory as UTF-8 before returning it.
                String responseBody = StreamUtils.readStream(responseStream);
                return responseBody;
            }

            return errorCode;
        }
        catch(Exception ex) { exception = ex; }
        finally {
            // Runs on every path, including the early null returns, and clears the field so no
            // closed connection is left behind.
            if(connection != null) {
                connection.disconnect();
            }
            connection = null;
        }

        // Reached only after a caught exception, which onPostExecute reports as onFailure.
        return exception;
    }
}
