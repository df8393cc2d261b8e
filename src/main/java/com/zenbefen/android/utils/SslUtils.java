package com.zenbefen.android.utils;

import android.content.res.Resources;

import com.zenbefen.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup for the server socket and the server's HTTP API. The built-in servers are trusted
 * through the platform's CAs; any custom host (a local or self-hosted server) must present the
 * certificate the app ships as res/raw/server_cert.
 */
public final class SslUtils {

    public static final class SslContextHolder {

        public final SSLContext context;
        /** The custom host's trust manager; null where the platform's CAs are trusted. */
        public final X509TrustManager trustManager;

        SslContextHolder(SSLContext context, X509TrustManager trustManager) {
            this.context = context;
            this.trustManager = trustManager;
        }
    }

    public static SslContextHolder createContext(Resources resources, String host) throws IOException, GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        X509TrustManager trustManager = null;
        if (ServerUtils.isCustomHost(host)) {
            TrustManager[] trustManagers = loadTrustManagerFactory(resources).getTrustManagers();
            trustManager = (X509TrustManager) trustManagers[0];
            context.init(null, trustManagers, null);
        } else {
            context.init(null, null, null);
        }
        return new SslContextHolder(context, trustManager);
    }

    private static TrustManagerFactory loadTrustManagerFactory(Resources resources) throws IOException, GeneralSecurityException {
        Certificate certificate;
        InputStream in = resources.openRawResource(R.raw.server_cert);
        try {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            StreamUtils.closeQuietly(in);
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("server", certificate);

        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return factory;
    }

}
