package com.zenbefen.android.communication.transport.http;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.transport.http.response.ConfigResponse;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * HTTP API of a device in access point mode, reached at the gateway of the device's Wi-Fi network:
 * it takes the home network and the server that the device is to connect to.
 */
public interface ProvisioningClient {

    @GET("config")
    Call<ConfigResponse> sendConfig(@Query("ssid") String ssid, @Query("pass") String password,
                                    @Query("token") String token, @Query("host") String host);

    static ProvisioningClient create(ZenbefenBaseApp app, String gatewayIp) {
        return createRetrofit("http://" + gatewayIp + "/", new OkHttpClient()).create(ProvisioningClient.class);
    }

    /**
     * Retrofit on OkHttp with JSON bodies read by Gson.
     */
    static Retrofit createRetrofit(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

}
