/*
 * Builds the typed HTTP service clients. Each static method turns a fixed base URL string into a
 * base-URL object and has RetrofitUtils create an implementation of one API interface against that
 * host.
 */
package com.ss.android.eyeu.api;

import com.bytedance.ttnet.utils.RetrofitUtils;

public class ApiFactory {
    public ApiFactory() {
    }

    public static EyeuApi eyeuApi() {
        return RetrofitUtils.createService(RetrofitUtils.createBaseUrl("http://app-api.example"), EyeuApi.class);
    }

    public static TTSettingsApi ttSettingsApi() {
        return RetrofitUtils.createService(RetrofitUtils.createBaseUrl("http://settings-api.example"), TTSettingsApi.class);
    }

    public static ArtFilterApi artFilterApi() {
        return RetrofitUtils.createService(RetrofitUtils.createBaseUrl("http://filter-api.example"), ArtFilterApi.class);
    }
}
