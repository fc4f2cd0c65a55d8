package com.belvelia.snapbridge.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the account, image-store and firmware-update servers (not the real thing): a small
 * HTTP server on 127.0.0.1 that answers the paths the app's requests use from what it holds: the
 * accounts it registered, the tokens and sessions it issued, the uploads it stored and the
 * firmware published to it. The app reaches it when the system property "act.server.url" is set
 * to {@link #url()}; the JNI stand-in stubs/native/Nis hands the app {@link #API_KEY}.
 * Start alone: java -cp (test classes and android-all) com.belvelia.snapbridge.stubs.ServerStandIn [port]
 */
public final class ServerStandIn {
    public static final String API_KEY = "stand-in-api-key-0001";
    static final String TOS_VERSION = "2.1";
    /** Bytes of images one account may hold. */
    public long quota = 64L * 1024 * 1024;

    static final class Account {
        String id, email, password, country, timezone, language, mdata, agreedTos = "";
        boolean clm;
        int duration = 365;
        final List<String[]> products = new ArrayList<>();
        final Map<String, byte[]> uploads = new LinkedHashMap<>();
    }

    static final class ApiError extends RuntimeException {
        final String code;
        ApiError(String code, String message) { super(message); this.code = code; }
    }

    private final Map<String, Account> accounts = new HashMap<>();   // by e-mail
    private final Map<String, Account> tokens = new HashMap<>();     // account API tokens
    private final Map<String, Account> sessions = new HashMap<>();   // image-store tokenIds
    private final Map<String, String[]> firmware = new HashMap<>();  // product -> name2, version, url, date
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public ServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized void publishFirmware(String product, String name2, String version, String url, String date) {
        firmware.put(product, new String[]{name2, version, url, date});
    }

    /** An image-store account that has no account of the registration server yet. */
    public synchronized void addImageStoreAccount(String email, String password) {
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.id = "C" + (accounts.size() + 1);
        a.mdata = newId();
        accounts.put(email, a);
    }

    /** Ends every image-store session, as their timeout would. */
    public synchronized void expireSessions() { sessions.clear(); }

    public synchronized Map<String, byte[]> uploads(String email) { return new LinkedHashMap<>(accounts.get(email).uploads); }

    /** The version of the terms of service the account agreed to ("" before it agrees). */
    public synchronized String agreedTerms(String email) { return accounts.get(email).agreedTos; }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        String reply;
        try {
            synchronized (this) {
                reply = answer(ex, body);
            }
        } catch (Exception e) {
            // a bad request body or a missing key counts as an invalid parameter
            String code = e instanceof ApiError ? ((ApiError) e).code : e instanceof JSONException ? "E007" : "C009";
            status = code.equals("C009") ? 500 : 400;
            reply = "{\"Error\":{\"Code\":\"" + code + "\",\"Message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}}";
        }
        if (reply == null) {
            status = 404;
            reply = "";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String answer(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        JSONObject in = body.length > 0 && path.startsWith("/api/") ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
        switch (path) {
            case "/api/v1/signin": {
                String token = header(ex, "_customer_api_token");
                Account a = token != null ? account(token) : signIn(in.getString("email"), in.getString("password"));
                JSONObject products = new JSONObject();
                for (int i = 0; i < a.products.size(); i++) {
                    products.put(String.valueOf(i + 1), new JSONObject().put("model_number", a.products.get(i)[0]).put("serial_number", a.products.get(i)[1]));
                }
                return ok().put("token_expired", "0").put("latest_tos_version", TOS_VERSION).put("agreed_tos_version", a.agreedTos)
                        .put("account_duration", String.valueOf(a.duration)).put("mdata", a.mdata).put("token", newToken(a))
                        .put("users_products", products).toString();
            }
            case "/api/v1/signup":
            case "/api/v1/imagestore/link": {
                String email = in.getString("email");
                Account a = accounts.get(email);
                if (path.endsWith("signup")) {
                    if (a != null) throw new ApiError("E001", "customer already exists");
                    if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError("E006", "e-mail value");
                    addImageStoreAccount(email, in.getString("password"));
                    a = accounts.get(email);
                } else if (signIn(email, in.getString("password")).clm) {
                    throw new ApiError("E001", "customer already exists");
                }
                a.country = known(in.getString("country_of_residence"), Locale.getISOCountries());
                a.timezone = known(in.getString("timezone"), TimeZone.getAvailableIDs());
                a.language = known(in.getString("language"), Locale.getISOLanguages());
                a.clm = true;
                addProduct(a, in);
                return ok().put("token", newToken(a)).put("mdata", a.mdata).put("account_duration", String.valueOf(a.duration)).toString();
            }
            case "/api/v1/imagestore/signin":
                signIn(in.getString("email"), in.getString("password"));
                return ok().toString();
            case "/api/v1/user/presence":
            case "/api/v1/imagestore/presence": {
                Account a = accounts.get(in.getString("email"));
                boolean present = a != null && (a.clm || path.contains("imagestore"));
                JSONObject out = ok().put("presence", present ? "1" : "0").put("activate_status", "0");
                return path.contains("imagestore") ? out.toString() : out.put("customer_id", present ? a.id : "").toString();
            }
            case "/api/v1/master":
                return ok().put("countries", codes(Locale.getISOCountries())).put("timezones", codes(TimeZone.getAvailableIDs()))
                        .put("languages", codes(Locale.getISOLanguages())).toString();
            case "/api/v1/terms-of-service": {
                String country = known(header(ex, "country_of_residence"), Locale.getISOCountries());
                String language = known(header(ex, "language"), Locale.getISOLanguages());
                String[] v = TOS_VERSION.split("\\.");
                return ok().put("tos_clm_major_version", v[0]).put("tos_clm_minor_version", v[1]).put("tos_nis_major_version", v[0])
                        .put("tos_nis_minor_version", v[1]).put("body", "Terms of service " + TOS_VERSION + " for " + country + " in " + language).toString();
            }
            case "/api/v1/terms-of-service/agree": {
                Account a = account(header(ex, "_customer_api_token"));
                a.country = known(header(ex, "country_of_residence"), Locale.getISOCountries());
                a.agreedTos = known(header(ex, "agreed_version"), new String[]{TOS_VERSION});
                return ok().put("account_duration", String.valueOf(a.duration)).toString();
            }
            case "/api/v1/products/new": {
                Account a = account(header(ex, "_customer_api_token"));
                addProduct(a, in);
                return ok().put("account_duration", String.valueOf(a.duration)).toString();
            }
            case "/myphoto/nis-auth": {
                if (!API_KEY.equals(query.get("apiKey"))) return systemError("NSSYS00101");
                Account a = null;
                for (Account x : accounts.values()) if (x.mdata.equals(query.get("mdata"))) a = x;
                if (a == null) return "{\"status\":\"success\",\"Login\":{\"code\":\"NSSYS00701\"}}";
                String tokenId = newId();
                sessions.put(tokenId, a);
                return new JSONObject().put("status", "success").put("Login", new JSONObject().put("code", "NSSCS00001").put("tokenId", tokenId)).toString();
            }
            case "/myphoto/nis-upload": {
                if (!API_KEY.equals(query.get("apiKey"))) return systemError("NSSYS00101");
                Account a = sessions.get(query.get("tokenId"));
                if (a == null) return systemError("NSSYS00201");
                return upload(a, ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            case "/nms/fwupdate":
                return firmwareInfo(body);
            default:
                return null;
        }
    }

    private Account signIn(String email, String password) {
        Account a = accounts.get(email);
        if (a == null) throw new ApiError("E002", "customer does not exist");
        if (!a.password.equals(password)) throw new ApiError("E003", "password mismatch");
        return a;
    }

    private Account account(String token) {
        Account a = token == null ? null : tokens.get(token);
        if (a == null) throw new ApiError("E004", "token invalid");
        return a;
    }

    private void addProduct(Account a, JSONObject in) throws JSONException {
        String[] product = {in.getString("model_number"), in.getString("serial_number")};
        if (product[0].isEmpty() || product[1].isEmpty()) throw new ApiError("E007", "invalid parameter");
        for (String[] p : a.products) if (Arrays.equals(p, product)) throw new ApiError("E101", "product already registered");
        a.products.add(product);
    }

    private String upload(Account a, String contentType, byte[] body) throws JSONException {
        Matcher b = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(contentType));
        if (!b.find()) return systemError("NSSYS00301");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find()) parts.put(name.group(1), part.substring(head + 4, part.length() - 2));
        }
        JSONObject item = new JSONObject(parts.get("jsondata")).getJSONObject("ClUploadItem");
        byte[] image = parts.get("profImg").getBytes(StandardCharsets.ISO_8859_1);
        if (image.length != Integer.parseInt(item.getString("fileSize"))) return systemError("NSSYS00302");
        String fileName = item.getString("fileName");
        long used = 0;
        for (byte[] stored : a.uploads.values()) used += stored.length;
        String status = a.uploads.containsKey(fileName) ? "7" : used + image.length > quota ? "8" : "0";
        if (status.equals("0")) a.uploads.put(fileName, image);
        JSONObject out = new JSONObject().put("code", status.equals("0") ? "NSSCS00001" : "NSSCE0000" + status)
                .put("itemId", status.equals("0") ? a.id + "-" + a.uploads.size() : "").put("uploadStatus", status);
        return new JSONObject().put("status", "success").put("ClUploadItem", out).toString();
    }

    private String firmwareInfo(byte[] body) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response>\n");
        String result = "0";
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            NodeList products = doc.getElementsByTagName("ProductInfo");
            if (products.getLength() == 0) result = "1";
            for (int i = 0; i < products.getLength(); i++) {
                Element p = (Element) products.item(i);
                String name = text(p, "ProductName"), version = text(p, "FWVersion");
                String[] fw = firmware.get(name);
                boolean newer = fw != null && newer(fw[1], version);
                out.append("<FWInfo><DataExistFlg>").append(newer ? "1" : "0").append("</DataExistFlg><ProductName1>").append(xml(name)).append("</ProductName1>");
                if (newer) {
                    out.append("<ProductName2>").append(xml(fw[0])).append("</ProductName2><FWVersion>").append(xml(fw[1]))
                            .append("</FWVersion><DLURL>").append(xml(fw[2])).append("</DLURL><PublishDate>").append(xml(fw[3])).append("</PublishDate>");
                }
                out.append("</FWInfo>\n");
            }
        } catch (Exception e) {
            result = "1";
        }
        return out.append("<ResultCode>").append(result).append("</ResultCode>\n</Response>\n").toString();
    }

    /** True when dotted version a is above b, comparing the numbers in turn ("1.10" above "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private String newToken(Account a) {
        String token = newId();
        tokens.put(token, a);
        return token;
    }

    private String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("result", "0"); }

    private static String systemError(String code) throws JSONException {
        return new JSONObject().put("status", "systemError").put("SystemError", new JSONObject().put("code", code)).toString();
    }

    private static String known(String value, String[] values) {
        if (value == null || !Arrays.asList(values).contains(value)) throw new ApiError("E007", "invalid parameter " + value);
        return value;
    }

    private static JSONArray codes(String[] values) throws JSONException {
        JSONArray out = new JSONArray();
        for (String v : values) out.put(new JSONObject().put("code", v));
        return out;
    }

    /** The request header of that name, ignoring case; a name starting with "_" matches as a suffix. */
    private static String header(HttpExchange ex, String name) {
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            String key = h.getKey().toLowerCase(Locale.ROOT);
            if (key.equals(name) || (name.startsWith("_") && key.endsWith(name))) return h.getValue().get(0);
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                out.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return out;
    }

    private static String text(Element e, String tag) {
        NodeList n = e.getElementsByTagName(tag);
        return n.getLength() > 0 ? n.item(0).getTextContent().trim() : "";
    }

    private static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
