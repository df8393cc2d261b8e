/*
 * Declares a Retrofit GET call to /api-create.php that passes the URL as the "url" query parameter
 * and expects a String body.
 */
package com.zenbefen.android.utils;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * TinyUrl client to simplificate long urls.
 */
public class TinyUrlClient {

    private interface TinyUrlService {

        @GET("/api-create.php")
        Call<String> simplificateUrl(@Query("url") String url);

    }

}
