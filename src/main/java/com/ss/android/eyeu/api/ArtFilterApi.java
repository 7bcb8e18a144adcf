/*
 * Declares the art filter calls: two streaming POSTs to the same endpoint that send a multipart
 * body with a style query and return the raw response, and a GET that parses the list of styles
 * into ArtFilterStyle.
 */
package com.ss.android.eyeu.api;

import com.bytedance.retrofit2.mime.MultipartTypedOutput;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.Streaming;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilterStyle;

public interface ArtFilterApi {
    @Streaming
    @POST("/prisma")
    Call<TypedInput> artFilterFromFile(@Query("style") String style, @Body MultipartTypedOutput body);

    /**
     * Same endpoint as artFilterFromFile, but it also sends an md5 query parameter alongside the
     * style.
     */
    @Streaming
    @POST("/prisma")
    Call<TypedInput> artFilterFromMd5(@Query("style") String style, @Query("md5") String md5, @Body MultipartTypedOutput body);

    @GET("/style")
    Call<ArtFilterStyle> getArtFilterTypes();
}
