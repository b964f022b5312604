/*
 * Retrofit interface for multipart POSTs whose path is given on each call through @Url and
 * resolved against the Retrofit base URL. Each map entry becomes one form part, and the reply is
 * parsed into DefaultJson or UserJson.
 */
package com.syrivan.skitudelibrary.Welcome.utils;

import com.syrivan.skitudelibrary.Welcome.pojos.DefaultJson;
import com.syrivan.skitudelibrary.Welcome.pojos.UserJson;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface APIs {

    @Multipart
    @POST
    Call<DefaultJson> getDefaultJson(@Url String url, @PartMap HashMap<String, RequestBody> params);

    @Multipart
    @POST
    Call<UserJson> getUserJson(@Url String url, @PartMap HashMap<String, RequestBody> params);


}
