/*
 * Connects the server API clients to the app: it creates NisUploader, RequestHub and
 * FirmwareClient with itself as their callback, receives their results, and forwards a success
 * flag plus data to a CommunicationListener held only through a weak reference. The mData and
 * aData credentials are loaded from the act_admiral preferences at construction and saved back
 * whenever sign-up, log-in or NIS sign-in succeeds. Uploads start in uploadFile, which either
 * requests an auth token first or uploads with the cached one. onResultWithData and the upload
 * onResult then finish the upload, retry it once after an expired session, or report through
 * onAuthError.
 */
package com.belvelia.snapbridge.cmruact.communication.nis;

import android.content.ContextWrapper;
import android.net.Uri;

import com.belvelia.snapbridge.cmru.communication.server.nis.NisUploader;
import com.belvelia.snapbridge.cmru.communication.server.nis.func.LoginResponseHandler;
import com.belvelia.snapbridge.cmru.communication.server.nis.func.NkLNisApiAbstract;
import com.belvelia.snapbridge.cmru.communication.server.nis.upload.UploadItem;
import com.belvelia.snapbridge.cmruact.communication.request2.RequestHub;
import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.account.response.ResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.firmware.FirmwareClient;
import com.belvelia.snapbridge.cmruact.communication.firmware.handler.CallbackHandler;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.FirmwareInfo;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.lang.ref.WeakReference;

public final class NisResponseHandler implements NkLNisApiAbstract.Callback, CallbackHandler.ResultListener, ResponseHandler.ResponseListener {
    /**
     * aData and mData start as the stored values, or as empty strings when nothing is stored;
     * mData is sent in the auth request that uploadFile builds.
     */
    public String aData;
    public final NisUploader nisApi;
    public final RequestHub clmApi;
    public final FirmwareClient firmwareApi;
    private ContextWrapper context;
    private String mData;
    /**
     * A copy of the item being uploaded, kept across the asynchronous auth request so that
     * onResultWithData or an expired-session retry can send it; it is set back to null whenever a
     * final outcome is reported.
     */
    private UploadItem pendingUpload;
    /**
     * True only while an upload was sent with an already cached token. An expired session then
     * drops the token and calls uploadFile once more, which sets this to false before
     * re-authenticating, so a second expiry is reported as a failure instead of looping.
     */
    public boolean retryAfterAuth;
    /**
     * An empty string means there is no token, which makes uploadFile fetch one first.
     */
    public String authToken;
    /**
     * A weak reference does not keep the listener alive; each callback reaches it through get().
     */
    private final WeakReference<CommunicationListener> listenerRef;

    public enum ErrorCode {
        NKL_ERROR_NONE,
        NKL_ERROR_OUT_OF_SPACE,
        NKL_ERROR_ALREADY_EXIST,
        NKL_ERROR_INVALID_NETWORK,
        NKL_ERROR_ABORT,
        NKL_ERROR_ID_INVALID_NOT_EXIST
    }

    /**
     * readPref needs context, so the preference reads must stay after this.context is assigned.
     */
    public NisResponseHandler(final ContextWrapper context, final CommunicationListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.clmApi = new RequestHub(this);
        this.nisApi = new NisUploader(this);
        this.firmwareApi = new FirmwareClient(this);
        this.context = context;
        // A missing stored value becomes an empty string here.
        String mData = this.readPref("act_key_clm_mdata");
        if (mData == null) {
            mData = "";
        }
        this.mData = mData;
        String aData = this.readPref("act_key_clm_adata");
        if (aData == null) {
            aData = "";
        }
        this.aData = aData;
        this.authToken = "";
        this.pendingUpload = null;
        this.retryAfterAuth = false;
    }

    /**
     * Opens the act_admiral store on each call and reads key, passing an empty string as the
     * default.
     */
    private String readPref(final String key) {
        final PreferencesStore prefs = new PreferencesStore(this.context, "act_admiral");
        final String value = prefs.getString(key, "");
        return value;
    }

    /**
     * Writes one key through the store's editor and commits it with apply().
     */
    private void writePref(final String key, final String value) {
        final PreferencesStore prefs = new PreferencesStore(this.context, "act_admiral");
        final PreferencesStore.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public final void onResult(final NkLNisApiAbstract.ResultCode status) {
        final StringBuilder sb = new StringBuilder("onUploadSuccess ");
        sb.append(status);
        switch (status) {
            case NKL_SUCCESS: {
                this.pendingUpload = null;
                this.listenerRef.get().onAuthError(true, ErrorCode.NKL_ERROR_NONE);
                return;
            }
            case NKL_ERROR_API_OUT_OF_SPACE: {
                this.pendingUpload = null;
                this.listenerRef.get().onAuthError(false, ErrorCode.NKL_ERROR_OUT_OF_SPACE);
                return;
            }
            case NKL_ERROR_API_ALREADY_EXIST: {
                this.pendingUpload = null;
                this.listenerRef.get().onAuthError(false, ErrorCode.NKL_ERROR_ALREADY_EXIST);
                return;
            }
            case NKL_ERROR_API_ABORT: {
                this.pendingUpload = null;
                this.listenerRef.get().onAuthError(false, ErrorCode.NKL_ERROR_ABORT);
                return;
            }
            // Retried only when the upload used a cached token: clearing authToken makes
            // uploadFile request a new token and resend the same pending item.
            case NKL_ERROR_API_EXPIRED_SESSION: {
                if (this.retryAfterAuth) {
                    this.authToken = "";
                    this.uploadFile(this.pendingUpload);
                    return;
                }
                this.pendingUpload = null;
                this.listenerRef.get().onAuthError(false, ErrorCode.NKL_ERROR_INVALID_NETWORK);

                return;
            }
            // Any other code, like an expired session with no retry left, is reported as
            // NKL_ERROR_INVALID_NETWORK.
            default: {
                this.pendingUpload = null;
                this.listenerRef.get().onAuthError(false, ErrorCode.NKL_ERROR_INVALID_NETWORK);
                return;
            }
        }
    }

    @Override
    public final void onResultWithData(final NkLNisApiAbstract.ResultCode status, final String authToken) {
        final StringBuilder sb = new StringBuilder("onAuthenticationSuccess ");
        sb.append(status);
        if (status == NkLNisApiAbstract.ResultCode.NKL_SUCCESS) {
            this.authToken = authToken;
            this.nisApi.upload(this.authToken, this.pendingUpload);
            return;
        }

        if (status == NkLNisApiAbstract.ResultCode.NKL_ERROR_API_MDATA) {
            this.pendingUpload = null;
            this.listenerRef.get().onAuthError(false, ErrorCode.NKL_ERROR_ID_INVALID_NOT_EXIST);
            return;
        }
        this.pendingUpload = null;
        this.listenerRef.get().onAuthError(false, ErrorCode.NKL_ERROR_INVALID_NETWORK);

    }

    @Override
    public final void onResult(final CallbackHandler.ResultCode result, final FirmwareInfo[] params) {
        final StringBuilder sb = new StringBuilder("onGetLatestFirmwareInfoSuccess ");
        sb.append(result);
        if (result == CallbackHandler.ResultCode.NKL_SUCCESS) {
            this.listenerRef.get().onFirmwareInfo(true, params);
        } else {
            this.listenerRef.get().onFirmwareInfo(false, null);
        }
    }

    @Override
    public final void onNetworkError(final ResponseHandler.ResultCode result) {
        final StringBuilder sb = new StringBuilder("onUserSuccess ");
        sb.append(result);
    }

    @Override
    public final void onApiError(final ResponseHandler.ResultCode result, final int params) {
        final StringBuilder sb = new StringBuilder("onNisCheckPasswordNisUserSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.listenerRef.get().onCheckPassword(true, params);
        } else {
            this.listenerRef.get().onCheckPassword(false, params);
        }
    }

    @Override
    public final void onSuccess(final ResponseHandler.ResultCode result) {
        final StringBuilder sb = new StringBuilder("onProductsListSuccess ");
        sb.append(result);
    }

    @Override
    public final void onAccountDuration(final ResponseHandler.ResultCode result, final int functionCode, final int params) {
        final StringBuilder sb = new StringBuilder("onProductsNewSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.listenerRef.get().onProductsNew(true, functionCode, params);
        } else {
            this.listenerRef.get().onProductsNew(false, functionCode, 0);
        }
    }

    @Override
    public final void onAccountResult(final ResponseHandler.ResultCode result, final int functionCode, final String aData, final String mData, final int params) {
        final StringBuilder sb = new StringBuilder("onSignUpSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.aData = aData;
            this.mData = mData;
            this.writePref("act_key_clm_adata", this.aData);
            this.writePref("act_key_clm_mdata", this.mData);
            this.listenerRef.get().onSignUp(true, functionCode, params);
        } else {
            this.listenerRef.get().onSignUp(false, functionCode, 0);
        }
    }

    @Override
    public final void onDurationUpdated(final ResponseHandler.ResultCode result, final int functionCode, final int params) {
        final StringBuilder sb = new StringBuilder("onTermsAgreeSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.listenerRef.get().onTermsAgree(true, functionCode, params);
        } else {
            this.listenerRef.get().onTermsAgree(false, functionCode, 0);
        }
    }

    @Override
    public final void onRegisterResult(final ResponseHandler.ResultCode result, final int functionCode,
                                    final String termsUrl, final String privacyPolicyUrl,
                                    final String regionCode, final String termsUpdateDateUrlA, final String termsUpdateDateUrlB) {
        final StringBuilder sb = new StringBuilder("onTermsSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.listenerRef.get().onTermsResult(true, functionCode, termsUrl, privacyPolicyUrl, regionCode, termsUpdateDateUrlA, termsUpdateDateUrlB);
        } else {
            this.listenerRef.get().onTermsResult(false, functionCode, "", "", "", "", "");
        }
    }

    @Override
    public final void onSignIn(final ResponseHandler.ResultCode result, final int functionCode, final boolean response,
                              final String clmMData, final String clmAData, final int params, final DeviceIdentity[] infos, final String mData, final String aData) {
        final StringBuilder sb = new StringBuilder("onLogInSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.aData = aData;
            this.mData = mData;
            this.writePref("act_key_clm_adata", this.aData);
            this.writePref("act_key_clm_mdata", this.mData);
            this.listenerRef.get().onLogIn(true, functionCode, response, clmMData, clmAData, params, infos);
        } else {
            this.listenerRef.get().onLogIn(false, functionCode, false, "", "", 0, null);
        }
    }

    @Override
    public final void onActivationStatus(final ResponseHandler.ResultCode result, final int status,
                                 final boolean clmRegistration, final boolean xdata) {
        final StringBuilder sb = new StringBuilder("onNisPresenceSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.listenerRef.get().onPresence(true, status, clmRegistration, xdata);
        } else {
            this.listenerRef.get().onPresence(false, status, false, true);
        }
    }

    @Override
    public final void onCountryList(final ResponseHandler.ResultCode result, final int functionCode,
                               final String[] telephoneNumbers, final String[] masterLabels, final String[] clmMasterIds) {
        final StringBuilder sb = new StringBuilder("onMasterSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.listenerRef.get().onMaster(true, functionCode, telephoneNumbers, masterLabels, clmMasterIds);
        } else {
            this.listenerRef.get().onMaster(false, functionCode, null, null, null);
        }
    }

    /**
     * Starts an upload; both the item and its file must be non-null. The copy uses the file's
     * last-modified time, as text, for two UploadItem fields and becomes pendingUpload. Without a
     * token, it queues an asynchronous GET for one and returns true, and the upload continues in
     * onResultWithData. With a token, it uploads at once and returns the uploader's result.
     */
    public final boolean uploadFile(final UploadItem upload) {
        this.pendingUpload = new UploadItem(upload.file,
                upload.fileName, upload.fileSize, Long.toString(upload.file.lastModified()),
                Long.toString(upload.file.lastModified()), upload.thumbnail);
        if (this.authToken.isEmpty()) {
            this.retryAfterAuth = false;
            // 認証トークン取得要求を送信する
            final NisUploader uploader = this.nisApi;
            final String mData = this.mData;
            final LoginResponseHandler authApi = uploader.loginHandler;
            // A null mData returns false and sends no request.
            if (mData == null) {
                return false;
            }
            final String baseUrl = "https://photos.service.example/myphoto/nis-auth?apiKey=" + authApi.apiKey;
            // Uri.encode keeps characters such as & or = in mData from splitting the query string.
            final String authUrl = baseUrl + "&mdata=" + Uri.encode(mData);
            final HttpRequest request = new HttpRequest(authUrl, HttpRequest.RequestMethod.GET, (byte) 0);
            // Each request gets a new HttpRequestTask built with the login handler and stored on
            // it.
            authApi.uploadTask = new HttpRequestTask(authApi);
            authApi.uploadTask.execute(new HttpRequest[]{request});
            return true;
        }
        // Marks this as a cached-token attempt, which allows one retry after an expired session.
        this.retryAfterAuth = true;
        return this.nisApi.upload(this.authToken, this.pendingUpload);
    }

    @Override
    public final void onRegistered(final ResponseHandler.ResultCode result, final int functionCode, final String aData, final String mData, final int params) {
        final StringBuilder sb = new StringBuilder("onNisSignInSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.aData = aData;
            this.mData = mData;
            this.writePref("act_key_clm_adata", this.aData);
            this.writePref("act_key_clm_mdata", this.mData);
            this.listenerRef.get().onNisSignIn(true, functionCode, params);
        } else {
            this.listenerRef.get().onNisSignIn(false, functionCode, 0);
        }
    }

    @Override
    public final void onPresence(final ResponseHandler.ResultCode result, final int status, final boolean clmRegistration, final boolean xdata) {
        final StringBuilder sb = new StringBuilder("onClmPresenceSuccess ");
        sb.append(result);
        if (result == ResponseHandler.ResultCode.NKL_SUCCESS) {
            this.listenerRef.get().onClmPresence(true, status, clmRegistration, xdata);
        } else {
            // Failure reports clmRegistration false and xdata true, matching onActivationStatus.
            this.listenerRef.get().onClmPresence(false, status, false, true);
        }
    }
}
