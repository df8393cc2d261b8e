package com.zenbefen.android.communication.transport.http;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.model.ServerHolder;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * HTTP API of the server: tells whether the device with the auth token is online.
 */
public interface ProvisioningApi {

    /**
     * The auth token goes in the URL path.
     */
    @GET("{token}/isHardwareConnected")
    Call<Boolean> isHardwareConnected(@Path("token") String token);

    /**
     * The HTTP API listens on port 8080 of the server the app uses, as in ResetPasswordTask.
     */
    static ProvisioningApi create(ZenbefenBaseApp app) {
        ServerHolder serverHolder = app.userStore.getServerHolder();
        // The default server uses a fixed host, and a custom one uses the stored host. Both use
        // plain HTTP.
        String host = serverHolder.isDefault ? "lumio-server.example" : serverHolder.host;
        // A new Retrofit and HTTP client are built on every call.
        return ProvisioningClient.createRetrofit("http://" + host + ":8080/").create(ProvisioningApi.class);
    }

}
