/*
 * Declares the app's own HTTP calls, both returning their payload wrapped in ResponseData. One is
 * a GET of the file list filtered by region, style name and a debug flag, and the other is a
 * form-encoded feedback POST.
 */
package com.ss.android.eyeu.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.ss.android.eyeu.model.GetFileResponse;
import com.ss.android.eyeu.model.ResponseData;

import java.util.List;

public interface EyeuApi {
    @GET("/eyeu/file/list/")
    Call<ResponseData<GetFileResponse>> getFileList(@Query("region") String region, @Query("style_name") String styleName, @Query("debug") String debug);

    @FormUrlEncoded
    @POST("/eyeu/feedback/")
    Call<ResponseData<Void>> feedBack(@Field("description") String description, @Field("email") String email, @Field("image_list") List<String> imageList);
}
