/*
 * A background job that POSTs an email and app name, form-encoded, to a fixed-port HTTPS
 * resetPassword endpoint. It reports the outcome as one ResetPasswordResult on the default
 * EventBus: success on HTTP 200, otherwise failure carrying either the server's body text or
 * "error". The constructor picks the host, onRun does the whole request, and failed runs are not
 * retried.
 */
package com.zenbefen.android.task;

import android.content.res.Resources;
import android.net.Uri;

import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.utils.RegexPatterns;
import com.zenbefen.android.utils.SslUtils;
import com.zenbefen.android.utils.StreamUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ResetPasswordTask extends Job {

    private final String email;
    private final String host;
    private final int port;
    private final String appName;
    /**
     * Transient so it is left out if the job is serialized; it is used only to build the SSL
     * context.
     */
    private final transient Resources resources;

    public ResetPasswordTask(ServerHolder serverHolder, String email, String appName, Resources resources) {
        // Priority 1, with no persistence or grouping options set.
        super(new Params(1));
        this.email = email;
        this.port = 8080;
        this.appName = appName;
        this.resources = resources;
        // A default server holder maps to a fixed host, otherwise the holder's own host is used;
        // the port is always 8080.
        this.host = serverHolder.isDefault ? "lumio-server.example" : serverHolder.host;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // No retries; onRun also catches Exception itself and reports it as an "error" result.
        return false;
    }

    @Override
    public void onRun() throws Throwable {
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            connection = (HttpURLConnection) new URL(String.format("https://%s:%s/resetPassword", host, String.valueOf(port))).openConnection();
            ((HttpsURLConnection) connection).setSSLSocketFactory(SslUtils.createContext(resources, host).context.getSocketFactory());

            // Timeouts are in milliseconds: a 20 s read and a 30 s connect.
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            connection.connect();

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("appName", appName);
            String query = builder.build().getEncodedQuery();

            out = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            out.close();

            // Only 200 counts as success, so other 2xx codes go to the failure branch.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                EventBus.getDefault().post(new ResetPasswordResult(true));
            } else {
                // The error stream holds the body for codes 400 and above; other non-200 codes
                // read the normal input stream.
                if (connection.getResponseCode() >= 400) {
                    in = connection.getErrorStream();
                } else {
                    in = connection.getInputStream();
                }
                String string = new String(StreamUtils.readBytes(in), "utf-8");
                // matches() tests the whole body against the pattern, so a full HTML page becomes
                // "error" and the screen shows its generic message.
                if (RegexPatterns.htmlTagPattern().matcher(string).matches()) {
                    //wrong response
                    EventBus.getDefault().post(new ResetPasswordResult(false, "error"));
                } else {
                    EventBus.getDefault().post(new ResetPasswordResult(false, string));
                }
            }
        } catch (Exception e) {
            // Any exception, such as a timeout, SSL failure or IO error, becomes the generic
            // "error" result.
            EventBus.getDefault().post(new ResetPasswordResult(false, "error"));
        } finally {
            // Streams may already be closed on the success path; closeQuietly covers the
            // early-exit paths.
            if (out != null) {
                StreamUtils.closeQuietly(out);
            }

            if (in != null) {
                StreamUtils.closeQuietly(in);
            }
        }
    }

    @Override
    protected void onCancel() {
    }

}
