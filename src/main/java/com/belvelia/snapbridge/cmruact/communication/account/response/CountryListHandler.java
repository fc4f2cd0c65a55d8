/*
 * Turns a country-list reply into three string arrays of codes, for countries, timezones and
 * languages, and passes them to onCountryList. Each array is built by taking the "code" field of
 * every object in a JSON array. A missing key or a wrong element type throws and is reported as a
 * parse error, and every failure path delivers null arrays.
 */
package com.belvelia.snapbridge.cmruact.communication.account.response;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CountryListHandler extends ResponseHandler {
    public CountryListHandler(ResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public final void onFailure() {
        this.notifyError(ResultCode.NKL_ERROR_NETWORK_ACCESS, NKL_ERROR);
    }

    @Override
    public final void onErrorCode(Integer errorCode) {
        this.notifyError(ResultCode.NKL_ERROR_API, errorCode);
    }

    @Override
    public final void onResponse(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            String resultString = object.getString("result");
            JSONArray jCountries = object.getJSONArray("countries");
            // Arrays are sized from the JSON length, so an empty "countries" array yields a
            // zero-length String[] rather than null.
            String[] countries = new String[jCountries.length()];
            for (int i = 0; i < jCountries.length(); ++i) {
                String country = jCountries.getJSONObject(i).getString("code");
                countries[i] = country;
            }

            JSONArray jTimezones = object.getJSONArray("timezones");
            String[] timezones = new String[jTimezones.length()];
            for (int i = 0; i < jTimezones.length(); ++i) {
                String timezone = jTimezones.getJSONObject(i).getString("code");
                timezones[i] = timezone;
            }

            JSONArray jLanguages = object.getJSONArray("languages");
            String[] languages = new String[jLanguages.length()];
            for (int i = 0; i < jLanguages.length(); ++i) {
                String language = jLanguages.getJSONObject(i).getString("code");
                languages[i] = language;
            }

            // The result flag is checked only after all three arrays are parsed. A failure reply
            // lacking any of the lists therefore ends as NKL_ERROR_RESPONSE_PARSE rather than
            // NKL_ERROR_API.
            boolean result = StreamUtils.parseFlag(resultString);

            if (result) {
                this.notifyError(ResultCode.NKL_ERROR_API, NKL_ERROR);
                return;
            }
            // If the listener was collected, get() returns null and this call throws. The catch
            // then calls notifyError, which finds no listener and returns, so nothing is reported.
            this.listenerRef.get().onCountryList(ResultCode.NKL_SUCCESS, 0, countries, timezones, languages);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            this.notifyError(ResultCode.NKL_ERROR_RESPONSE_PARSE, NKL_ERROR);
        }
    }

    private void notifyError(ResultCode resultCode, int errorCode) {
        ResponseListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onCountryList(resultCode, errorCode, null, null, null);
    }
}
