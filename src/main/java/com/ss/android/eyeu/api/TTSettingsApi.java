/*
 * Declares a single GET that fetches remote settings as a TTSettingsResponse wrapped in
 * ResponseData.
 */
package com.ss.android.eyeu.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.ss.android.eyeu.model.ResponseData;
import com.ss.android.eyeu.model.TTSettingsResponse;

public interface TTSettingsApi {
    @GET("/service/settings/v2/")
    Call<ResponseData<TTSettingsResponse>> getSettings();
}
