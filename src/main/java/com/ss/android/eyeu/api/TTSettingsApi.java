package com.ss.android.eyeu.api;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.http.GET;
import com.ss.android.eyeu.model.ResponseData;
import com.ss.android.eyeu.model.TTSettingsResponse;

public interface TTSettingsApi {
    @GET("/service/settings/v2/")
    b_2<ResponseData<TTSettingsResponse>> getSettings();
}
