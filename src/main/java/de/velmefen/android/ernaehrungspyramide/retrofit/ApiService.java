/*
 * Retrofit interface with two calls. One is a GET to a URL given per call, which returns the raw
 * body. The other is a form-encoded POST that sends a search string and maps the reply to
 * ImageSearchTransporter.
 */
package de.velmefen.android.ernaehrungspyramide.retrofit;

import de.velmefen.android.ernaehrungspyramide.pojos.ImageSearchTransporter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {


    @GET
    Call<ResponseBody> downloadFileWithDynamicUrl(@Url String fileUrl);

    @FormUrlEncoded
        @POST("searchImage?XDEBUG_SESSION_START=xdebug")
    Call<ImageSearchTransporter> searchImages(
            @Field("search_string") String searchString
    );


}
