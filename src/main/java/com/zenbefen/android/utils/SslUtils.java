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
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS setup for the server socket. The built-in servers are trusted through the platform's CAs;
 * any custom host (a local or self-hosted server) must present the certificate the app ships as
 * res/raw/server_cert.
 */
public final class SslUtils {

    public static final class SslContextHolder {

        public final SSLContext context;

        SslContextHolder(SSLContext context) {
            this.context = context;
        }
    }

    public static SslContextHolder createContext(Resources resources, String host) throws IOException, GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // A custom host is checked only against the bundled certificate, not the platform CAs.
        if (ServerUtils.isCustomHost(host)) {
            context.init(null, loadTrustManagerFactory(resources).getTrustManagers(), null);
        } else {
            // Null arguments make init use the platform's default key managers, trust managers and
            // random source.
            context.init(null, null, null);
        }
        return new SslContextHolder(context);
    }

    private static TrustManagerFactory loadTrustManagerFactory(Resources resources) throws IOException, GeneralSecurityException {
        Certificate certificate;
        InputStream in = resources.openRawResource(R.raw.server_cert);
        try {
            // The stream is closed in finally whether parsing succeeds or throws.
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            StreamUtils.closeQuietly(in);
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, which must happen before any entry can be set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("server", certificate);

        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return factory;
    }

}
