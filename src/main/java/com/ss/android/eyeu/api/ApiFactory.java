package com.ss.android.eyeu.api;

import com.bytedance.ttnet.utils.RetrofitUtils;

public class ApiFactory {
    public ApiFactory() {
    }

    /**
     * Each call builds a fresh client through RetrofitUtils for its fixed base URL. Nothing is
     * cached here.
     */
    public static EyeuApi eyeuApi() {
        return RetrofitUtils.a(RetrofitUtils.c("http://app-api.example"), EyeuApi.class);
    }

    public static TTSettingsApi ttSettingsApi() {
        return RetrofitUtils.a(RetrofitUtils.c("http://settings-api.example"), TTSettingsApi.class);
    }

    public static ArtFilterApi artFilterApi() {
        return RetrofitUtils.a(RetrofitUtils.c("http://filter-api.example"), ArtFilterApi.class);
    }
}
