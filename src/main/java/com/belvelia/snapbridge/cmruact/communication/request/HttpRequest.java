/*
 * Describes one HTTP call for HttpRequestTask: a URL validated at construction, a method constant,
 * an ordered header list, and an optional body that buildRequestXml or encodeUtf8 can supply. The
 * task reads these fields directly within the package.
 */
package com.belvelia.snapbridge.cmruact.communication.request;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public final class HttpRequest {
    public static final class RequestMethod {
        /**
         * HttpRequestTask maps only these two values to a method name; any other value leaves the
         * connection's default method.
         */
        public static final int GET = 1;
        public static final int POST = 2;
        protected RequestMethod() {}
    }

    final URL url;
    final Proxy proxy;
    final int method;
    ArrayList<Pair<String,String>> headers = null;
    public byte[] body = null;

    /**
     * Null, empty and malformed URLs all end in InvalidParameterException, so a constructed
     * request always holds a parsed URL. The proxy stays null, so the task opens a direct
     * connection.
     */
    private HttpRequest(String urlStr, int requestMethod)
    {
        this.url = parseUrl(urlStr);
        if(this.url == null)
            throw new InvalidParameterException();

        this.method = requestMethod;

        this.proxy = null;

        this.headers = new ArrayList<>();
    }

    public HttpRequest(String urlStr, int requestMethod, byte autoUtf8)
    {
        this(urlStr, requestMethod);
    }

    /**
     * Returns null only when the UTF-8 charset is unavailable.
     */
    public static byte[] encodeUtf8(String text) {
        try {
            return text.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException ex) {
            return null;
        }
    }

    private static URL parseUrl(String urlStr) {
        if(urlStr == null)
            return null;
        else if(urlStr.isEmpty())
            return null;

        URL url;
        try {
            url = new URL(urlStr);
        }
        catch (MalformedURLException ex) {
            url = null;
        }

        return url;
    }

    /**
     * A null value throws. Repeated keys are kept in order, and the task applies each one with
     * setRequestProperty, so the last value for a key takes effect.
     */
    public final void addHeader(String key, String value) {
        if(value == null)
            throw new NullPointerException();

        headers.add(new Pair<>(key, value));
    }
}
