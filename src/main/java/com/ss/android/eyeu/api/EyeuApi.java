package com.ss.android.eyeu.api;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.ss.android.eyeu.model.GetFileResponse;
import com.ss.android.eyeu.model.ResponseData;

import java.util.List;

public interface EyeuApi {
    @GET(a = "/eyeu/file/list/")
    b_2<ResponseData<GetFileResponse>> getFileList(@Query(a = "region") String region, @Query(a = "style_name") String styleName, @Query(a = "debug") String debug);

    @FormUrlEncoded
    @POST(a = "/eyeu/feedback/")
    b_2<ResponseData<Void>> feedBack(@Field(a = "description") String description, @Field(a = "email") String email, @Field(a = "image_list") List<String> imageList);
}
