package com.zenbefen.android.communication.transport.http;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.utils.SslUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * HTTP API of the server: tells whether the device with the auth token is online.
 */
public interface ProvisioningApi {

    @GET("{token}/isHardwareConnected")
    Call<Boolean> isHardwareConnected(@Path("token") String token);

    /**
     * The HTTP API listens over TLS on port 8080 of the server the app uses, as in ResetPasswordTask.
     */
    static ProvisioningApi create(ZenbefenBaseApp app) {
        ServerHolder serverHolder = app.userStore.getServerHolder();
        String host = serverHolder.isDefault ? "lumio-server.example" : serverHolder.host;
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        try {
            SslUtils.SslContextHolder ssl = SslUtils.createContext(app.getResources(), host);
            if (ssl.trustManager != null) {
                client.sslSocketFactory(ssl.context.getSocketFactory(), ssl.trustManager);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return ProvisioningClient.createRetrofit("https://" + host + ":8080/", client.build()).create(ProvisioningApi.class);
    }

}
