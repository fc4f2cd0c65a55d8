/*
 * Drives NisResponseHandler's account, image-store and firmware handlers against a local
 * ServerStandIn and checks what reaches the CommunicationListener. Each test encodes a request
 * with the handler's own static encoder, hands it to the handler through a fresh HttpRequestTask,
 * then waits in await, which runs the main looper until the named callback has been recorded. The
 * listener is a dynamic proxy logging every callback's name and arguments into two parallel lists,
 * so tests assert on exact argument arrays. Most tests sign up first because that leaves the
 * account token in client.aData, which later requests send under TOKEN_HEADER.
 */
package com.belvelia.snapbridge.cmruact.communication.nis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvelia.snapbridge.cmru.communication.server.nis.upload.UploadItem;
import com.belvelia.snapbridge.cmruact.communication.account.response.ActivationStatusHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.PresenceHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.ProductHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.RegisterResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.ResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.SignInHandler;
import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.firmware.handler.XmlResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.AppInfo;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.FirmwareInfo;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.ProductInfo;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;
import com.belvelia.snapbridge.stubs.ServerStandIn;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account, image-store and firmware jobs through NisResponseHandler and its handlers, sent
 * the way the background service sends them, against the local server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NisResponseHandlerTest {
    private static final String ACCOUNT = "https://reg.account.example/api/v1/";
    /** The app's header is X_<vendor>_CUSTOMER_API_TOKEN; the stand-in goes by the suffix. */
    private static final String TOKEN_HEADER = "X_VENDOR_CUSTOMER_API_TOKEN";
    /**
     * Callback names and their argument arrays, index for index; await replaces a consumed name
     * instead of removing it so the two lists stay aligned.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();
    private ServerStandIn server;
    private CommunicationListener listener;   // held strongly: the handlers keep it weakly
    private NisResponseHandler client;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(0);
        System.setProperty("act.server.url", server.url());
        listener = (CommunicationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CommunicationListener.class}, (proxy, method, a) -> {
                    calls.add(method.getName());
                    args.add(a);
                    return null;
                });
        client = new NisResponseHandler(RuntimeEnvironment.getApplication(), listener);
    }

    @After
    public void tearDown() {
        System.clearProperty("act.server.url");
        server.stop();
    }

    /** The arguments of the next callback of that name, running the main looper until it comes. */
    private Object[] await(String callback) throws InterruptedException {
        // Polls every 10 ms for up to 20 seconds; each pass first runs the tasks queued on the
        // main looper, then looks at the recorded calls.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            int i = calls.indexOf(callback);
            if (i >= 0) {
                // Marking the entry seen lets the next await for the same name find a later
                // callback, which the repeated onAuthError waits depend on.
                calls.set(i, "seen");
                return args.get(i);
            }
        }
        fail("no " + callback + " among " + calls);
        return null;
    }

    private static HttpRequest post(String url) {
        HttpRequest request = new HttpRequest(url, HttpRequest.RequestMethod.POST, (byte) 0);
        // Account requests go out as JSON, any other URL, such as the firmware check, as XML.
        request.addHeader("Content-Type", url.startsWith(ACCOUNT) ? "application/json" : "application/xml");
        return request;
    }

    private static void send(ResponseHandler handler, HttpRequest request) {
        handler.request = new HttpRequestTask(handler);
        handler.request.execute(request);
    }

    private Object[] signUp(String email, String password) throws InterruptedException {
        HttpRequest request = post(ACCOUNT + "signup");
        // Country JP, time zone, language and device N1/S1 are the values later tests look for in
        // the master lists and in the sign-in product list.
        RegisterResponseHandler.encodeRegisterRequest(email, password, "JP", "Asia/Tokyo", "ja", new DeviceIdentity("N1", "S1"), request);
        send(client.clmApi.registerResponse, request);
        return await("onSignUp");
    }

    private Object[] signIn(String email, String password) throws InterruptedException {
        HttpRequest request = post(ACCOUNT + "signin");
        SignInHandler.encodeCredentials(email, password, request);
        send(client.clmApi.signIn, request);
        return await("onLogIn");
    }

    @Test
    public void signUpStoresTheAccountToken() throws Exception {
        assertArrayEquals(new Object[]{true, 0, 365}, signUp("ann@example.org", "secret"));
        PreferencesStore prefs = new PreferencesStore(RuntimeEnvironment.getApplication(), "act_admiral");
        assertEquals(32, client.aData.length());
        assertEquals(client.aData, prefs.getString("act_key_clm_adata", ""));
        assertEquals(32, prefs.getString("act_key_clm_mdata", "").length());
    }

    @Test
    public void signInWithPasswordThenWithTheStoredToken() throws Exception {
        signUp("ann@example.org", "secret");
        Object[] a = signIn("ann@example.org", "secret");
        // The fifth value is empty here; termsOfServiceAndAgreeingToThem shows it becoming the
        // agreed version 2.1.
        assertEquals(Arrays.asList(true, 0, true, "2.1", "", 365), Arrays.asList(a).subList(0, 6));
        // a[6] holds the registered products, here only the one given at sign-up.
        DeviceIdentity product = ((DeviceIdentity[]) a[6])[0];
        assertEquals("N1/S1", product.modelNumber + "/" + product.serialNumber);

        String token = client.aData;
        // Signing in with the stored token reports through the same onLogIn callback as the
        // password sign-in.
        assertTrue(client.clmApi.signIn.signIn(token));
        assertEquals(true, await("onLogIn")[0]);
        assertFalse(token.equals(client.aData));   // the server issued a new token and it was kept
    }

    @Test
    public void errorRepliesMapToTheAppsCodes() throws Exception {
        signUp("ann@example.org", "secret");
        // Signing up the same email again fails with the already-exists code and 0 where a success
        // carries 365.
        assertArrayEquals(new Object[]{false, ResponseHandler.NKL_ERROR_CUSTOMER_ALREADY_EXISTS, 0}, signUp("ann@example.org", "other"));
        Object[] a = signIn("ann@example.org", "wrong");
        assertEquals(false, a[0]);
        assertEquals(ResponseHandler.NKL_ERROR_PASSWORD_MISMATCH, a[1]);
    }

    @Test
    public void emailPresenceResultsReachTheirOwnCallbacks() throws Exception {
        server.addImageStoreAccount("bob@example.org", "pw");
        HttpRequest clm = post(ACCOUNT + "user/presence");
        PresenceHandler.encodeEmail("bob@example.org", clm);
        send(client.clmApi.presence, clm);
        // The account check and the image-store check report through separate callbacks,
        // onClmPresence and onPresence, and differ in the third value.
        assertArrayEquals(new Object[]{true, 0, false, true}, await("onClmPresence"));
        HttpRequest nis = post(ACCOUNT + "imagestore/presence");
        ActivationStatusHandler.encodeEmail("bob@example.org", nis);
        send(client.clmApi.activationStatus, nis);
        assertArrayEquals(new Object[]{true, 0, true, true}, await("onPresence"));
    }

    @Test
    public void countryTimezoneAndLanguageLists() throws Exception {
        send(client.clmApi.countryList, post(ACCOUNT + "master"));
        Object[] a = await("onMaster");
        assertEquals(true, a[0]);
        // Each list is matched against the values signUp uses.
        assertTrue(Arrays.asList((String[]) a[2]).contains("JP"));
        assertTrue(Arrays.asList((String[]) a[3]).contains("Asia/Tokyo"));
        assertTrue(Arrays.asList((String[]) a[4]).contains("ja"));
    }

    @Test
    public void termsOfServiceAndAgreeingToThem() throws Exception {
        signUp("ann@example.org", "secret");
        HttpRequest terms = post(ACCOUNT + "terms-of-service");
        terms.addHeader("country_of_residence", "JP");
        terms.addHeader("language", "ja");
        send(client.clmApi.termsOfService, terms);
        assertArrayEquals(new Object[]{true, 0, "2", "1", "2", "1", "Terms of service 2.1 for JP in ja"}, await("onTermsResult"));

        HttpRequest agree = post(ACCOUNT + "terms-of-service/agree");
        agree.addHeader("country_of_residence", "JP");
        agree.addHeader("agreed_version", "2.1");
        agree.addHeader(TOKEN_HEADER, client.aData);
        // Agreeing goes through the accountDuration handler and needs the sign-up token in
        // TOKEN_HEADER.
        send(client.clmApi.accountDuration, agree);
        assertArrayEquals(new Object[]{true, 0, 365}, await("onTermsAgree"));
        // Sign-in now reports the agreed version where it gave an empty string before agreeing.
        assertEquals("2.1", signIn("ann@example.org", "secret")[4]);
    }

    @Test
    public void productRegistration() throws Exception {
        signUp("ann@example.org", "secret");
        HttpRequest request = post(ACCOUNT + "products/new");
        request.addHeader(TOKEN_HEADER, client.aData);
        ProductHandler.encodeProduct(new DeviceIdentity("N2", "S9"), request);
        send(client.clmApi.product, request);
        assertArrayEquals(new Object[]{true, 0, 365}, await("onProductsNew"));
        // The product from sign-up plus the one just registered.
        assertEquals(2, ((DeviceIdentity[]) signIn("ann@example.org", "secret")[6]).length);
    }

    private UploadItem image(String name, int size) throws Exception {
        File file = File.createTempFile("upload", ".jpg");
        file.deleteOnExit();
        byte[] bytes = new byte[size];
        // A repeating byte pattern, so the byte-for-byte comparison after upload would catch a
        // shifted or truncated file.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31);
        Files.write(file.toPath(), bytes);
        return new UploadItem(file, name, size, "-", "-", false);
    }

    @Test
    public void imageUploadGetsATokenThenPostsTheFile() throws Exception {
        signUp("ann@example.org", "secret");
        UploadItem item = image("DSC_0001.JPG", 70000);
        assertTrue(client.uploadFile(item));
        // The outcome comes through onAuthError as a success flag and an ErrorCode, not through
        // uploadFile's return value.
        assertArrayEquals(new Object[]{true, NisResponseHandler.ErrorCode.NKL_ERROR_NONE}, await("onAuthError"));
        assertArrayEquals(Files.readAllBytes(item.file.toPath()), server.uploads("ann@example.org").get("DSC_0001.JPG"));
        // Its return value goes unchecked; only the callback tells the duplicate apart.
        client.uploadFile(item);
        assertArrayEquals(new Object[]{false, NisResponseHandler.ErrorCode.NKL_ERROR_ALREADY_EXIST}, await("onAuthError"));
    }

    @Test
    public void expiredSessionReauthenticatesOnce() throws Exception {
        signUp("ann@example.org", "secret");
        client.uploadFile(image("A.JPG", 100));
        await("onAuthError");
        String held = client.authToken;
        server.expireSessions();
        client.uploadFile(image("B.JPG", 200));
        assertArrayEquals(new Object[]{true, NisResponseHandler.ErrorCode.NKL_ERROR_NONE}, await("onAuthError"));
        assertEquals(200, server.uploads("ann@example.org").get("B.JPG").length);
        assertFalse(held.equals(client.authToken));
        // Every onAuthError so far was consumed by await, so the expired session caused no extra
        // report.
        assertFalse(calls.contains("onAuthError"));
    }

    @Test
    public void firmwareCheckReportsNewerFirmware() throws Exception {
        server.publishFirmware("CAM-360", "Camera 360", "1.20", "http://127.0.0.1/fw/cam360.bin", "2024-05-01");
        HttpRequest request = post("https://msapi.account.example/nms/fwupdate");
        // CAM-360 is at 1.10 with 1.20 published for it; nothing is published for CAM-170.
        XmlResponseHandler.buildRequestXml(new AppInfo("App", "1.0", "en", "Android", "15", "en_US"),
                new ProductInfo[]{new ProductInfo("CAM-360", "", "1.10", ""), new ProductInfo("CAM-170", "", "1.00", "")}, request);
        // This handler takes its task through its own field named task, so send does not fit it.
        XmlResponseHandler handler = client.firmwareApi.handler;
        handler.task = new HttpRequestTask(handler);
        handler.task.execute(request);
        Object[] a = await("onFirmwareInfo");
        assertEquals(true, a[0]);
        FirmwareInfo[] info = (FirmwareInfo[]) a[1];
        // Results come back in the order of the products in the request.
        assertEquals("CAM-360 1.20 true", info[0].modelName + " " + info[0].version + " " + info[0].updateAvailable);
        assertEquals("CAM-170 false", info[1].modelName + " " + info[1].updateAvailable);
    }
}
