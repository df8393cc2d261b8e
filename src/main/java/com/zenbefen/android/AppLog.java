/*
 * Sets up app-wide logging and Google Analytics reporting. init creates the analytics tracker and
 * then configures logback: in debug mode logs go to logcat and to a per-day file under the app's
 * files directory, and a background job deletes the other files there. Error, network and server
 * events reach the tracker only after init has set it; before that those calls do nothing.
 * sendLogFile shares today's file through a FileProvider in a send chooser, and attachHttpLogging
 * routes OkHttp traffic into an slf4j logger.
 */
package com.zenbefen.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import com.zenbefen.android.utils.ServerUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppLog {

    /**
     * Null until initTracker runs. Every tracking method checks it, so events sent before init are
     * dropped rather than queued.
     */
    private static Tracker tracker;

    /**
     * Named loggers with no appenders of their own. Their output goes wherever configureLogback
     * attached appenders to the root logger, and nowhere in non-debug mode.
     */
    private static final Logger errorLogger = LoggerFactory.getLogger("Error");
    private static final Logger debugLogger = LoggerFactory.getLogger("Debug");

    /**
     * Only today's file name is built, so logs from earlier days are not attached. In non-debug
     * mode no file appender exists, so that file may never have been written.
     */
    public static void sendLogFile(Context context) {
        File logFile = getLogFile(context);
        // The authority must match a FileProvider declared with the package name plus
        // ".fileprovider"; getUriForFile throws IllegalArgumentException otherwise or when the
        // file lies outside its configured paths.
        Uri logUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", logFile);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Log file");
        intent.putExtra(Intent.EXTRA_TEXT, "Please add your device info" +
                " and link to the question on community.example if it exists");
        intent.putExtra(Intent.EXTRA_STREAM, logUri);
        // The URI grants let the app chosen in the chooser open the content URI, which it could
        // not read otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Send log file..."));
    }

    /**
     * The tracker is created before logback is reset and reconfigured, so the tracking methods can
     * be used as soon as this returns.
     */
    public static void init(ZenbefenBaseApp application, boolean debug) {
        initTracker(application.getApplicationContext());
        configureLogback(application, debug);
    }

    /**
     * Level.BODY passes request and response lines, headers and full bodies to the named logger at
     * debug level. They are only written when configureLogback attached appenders, that is in
     * debug mode.
     */
    public static void attachHttpLogging(OkHttpClient.Builder builder, String tag) {
        final Logger logger = LoggerFactory.getLogger(tag);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String s) {
                        logger.debug(s);
                    }
                }
        );
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
    }

    /**
     * Sets the "&uid" field on the tracker itself, so it accompanies hits sent after this call,
     * not earlier ones.
     */
    static void setUserId(String userId) {
        if (tracker != null) {
            tracker.set("&uid", userId);
        }
    }

    /**
     * Both the local error log entry and the analytics exception hit need a non-null tracker and
     * throwable; if either is null the call does nothing. The hit is always marked non-fatal and
     * carries className and tag as custom fields.
     */
    public static void logError(String className, String tag, Throwable throwable) {
        if (tracker != null && throwable != null) {
            errorLogger.error(className + ": " + tag, throwable);
            tracker.send(
                    new HitBuilders.ExceptionBuilder()
                            .set("className", className)
                            .set("tag", tag)
                            .setDescription(
                                    new StandardExceptionParser(null, null)
                                            .getDescription(className, throwable)
                            )
                            .setFatal(false)
                            .build()
            );
        }
    }

    /**
     * Uses slf4j's {} placeholders, filled in order from objects.
     */
    public static void logDebug(String text, Object... objects) {
        debugLogger.debug(text, objects);
    }

    /**
     * Writes the current thread's stack as one debug message, one frame per line in the form
     * class.method:line, starting from the innermost frame.
     */
    public static void logStackTrace(Logger logger) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : elements) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(element.getClassName()).append('.').append(element.getMethodName()).append(':').append(element.getLineNumber());
        }
        logger.debug(builder.toString());
    }

    /**
     * Locale.US keeps the date digits ASCII whatever the device locale. The name changes at
     * midnight, and LogCleaner and getLogFile both rely on it to find today's file.
     */
    private static String createLogFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        return String.format("nimbo_%s.log", sdf.format(new Date()));
    }

    /**
     * No active network sends nothing. Wi-Fi sends the action only, and mobile sends the action
     * plus a subtype label. Any other connection type sets no network name, so no event is sent.
     */
    public static void trackNetwork(Context context) {
        if (tracker != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                String network = null;
                String subType = null;
                if (type == ConnectivityManager.TYPE_WIFI) {
                    network = "TYPE_WIFI";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    network = "TYPE_MOBILE";
                    // Maps the known telephony subtype codes to their constant names. Any code not
                    // listed, including newer ones, is reported as NETWORK_TYPE_UNKNOWN.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            subType = "NETWORK_TYPE_1xRTT";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            subType = "NETWORK_TYPE_CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            subType = "NETWORK_TYPE_EDGE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            subType = "NETWORK_TYPE_EHRPD";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            subType = "NETWORK_TYPE_EVDO_0";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            subType = "NETWORK_TYPE_EVDO_A";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            subType = "NETWORK_TYPE_EVDO_B";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            subType = "NETWORK_TYPE_GPRS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            subType = "NETWORK_TYPE_HSDPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            subType = "NETWORK_TYPE_HSPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            subType = "NETWORK_TYPE_HSPAP";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            subType = "NETWORK_TYPE_HSUPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            subType = "NETWORK_TYPE_IDEN";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            subType = "NETWORK_TYPE_LTE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            subType = "NETWORK_TYPE_UMTS";
                            break;
                        default:
                            subType = "NETWORK_TYPE_UNKNOWN";
                            break;
                    }
                }
                if (network != null) {
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                            .setCategory("Connection")
                            .setAction(network);
                    if (subType != null) {
                        builder.setLabel(subType);
                    }
                    tracker.send(builder.build());
                }
            }
        }
    }

    /**
     * Resetting first removes any appenders and configuration already on the context, so repeated
     * setup does not duplicate output. When debug is false nothing is attached afterwards, and
     * every log call through slf4j is discarded.
     */
    private static void configureLogback(ZenbefenBaseApp application, boolean debug) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggerContext.reset();
        Context context = application.getApplicationContext();
        ch.qos.logback.classic.Logger loggerRoot = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        if (debug) {
            PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
            logcatEncoder.setContext(loggerContext);
            logcatEncoder.setPattern("[%thread] %msg%n");
            // Logback encoders and appenders must be started before use; an unstarted appender
            // does not write events.
            logcatEncoder.start();

            LogcatAppender logcatAppender = new LogcatAppender();
            logcatAppender.setContext(loggerContext);
            logcatAppender.setEncoder(logcatEncoder);
            logcatAppender.start();

            loggerRoot.addAppender(logcatAppender);

            // Queued before the file appender exists. The cleaner skips today's file name, so the
            // file this appender writes survives whichever runs first.
            application.getRequestManager().addJobInBackground(new LogCleaner(getLogDir(context)));

            File logFile = getLogFile(context);

            // create FileAppender
            final FileAppender<ILoggingEvent> fileAppender = new FileAppender<ch.qos.logback.classic.spi.ILoggingEvent>();
            fileAppender.setContext(loggerContext);
            // Lazy mode opens the file on the first event instead of at start, so no empty file is
            // created when nothing is logged.
            fileAppender.setLazy(true);
            fileAppender.setFile(logFile.getAbsolutePath());

            // create PatternLayoutEncoder
            PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
            fileEncoder.setContext(loggerContext);
            // Each line holds the time, the level left-aligned in five characters, and the logger
            // name abbreviated to at most 36 characters.
            fileEncoder.setPattern("%d{HH:mm:ss} %-5level %logger{36} - %msg%n");
            fileEncoder.start();
            fileAppender.setEncoder(fileEncoder);
            fileAppender.start();

            // attach the file appender to the loggerRoot
            loggerRoot.addAppender(fileAppender);
        }
    }

    public static void trackServer(String server) {
        if (tracker != null) {
            // Hosts that ServerUtils.isCustomHost accepts are reported as "Local"; all others are
            // reported under the release label.
            String type = ServerUtils.isCustomHost(server) ? "Local" : "Nimbo/RELEASE";
            tracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory("Server")
                            .setAction(type)
                            .build()
            );
        }
    }

    /**
     * Same directory for the file appender, sendLogFile and LogCleaner; it is an app-private
     * directory under getFilesDir.
     */
    private static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "logs");
    }

    /**
     * Resolves to today's file only; calling it on a different day gives a different file.
     */
    private static File getLogFile(Context context) {
        return new File(getLogDir(context), createLogFileName());
    }

    // Deletes every log file except today's one.
    private static final class LogCleaner extends Job {

        private final File logDir;

        LogCleaner(File logDir) {
            // Runs with job priority 1 and no persistence or network requirement set in the
            // params.
            super(new Params(1));
            this.logDir = logDir;
        }

        @Override
        public void onAdded() {

        }

        /**
         * A failed cleanup is dropped rather than retried; the next debug start queues a new one.
         */
        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            return false;
        }

        @Override
        public void onRun() throws Throwable {
            // Skips the work when the directory was never created, e.g. before any log line was
            // written.
            if (logDir.exists()) {
                String[] fileNames = logDir.list(
                        new FilenameFilter() {
                            // Today's name is computed once, when the filter is created, so a run
                            // across midnight still keeps the file named at its start.
                            String logFileName = createLogFileName();

                            @Override
                            public boolean accept(File dir, String filename) {
                                return !TextUtils.equals(filename, logFileName);
                            }
                        }
                );
                for (String fileName : fileNames) {
                    // The boolean result of delete is ignored, so a file that cannot be deleted is
                    // left in place without an error.
                    new File(logDir, fileName).delete();
                }
            }
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * Tracker settings come from the XML resource AppResources.xml.logger_tracker.
     */
    private static void initTracker(Context application) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
        tracker = googleAnalytics.newTracker(AppResources.xml.logger_tracker);
    }
}
