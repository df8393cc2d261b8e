package com.zenbefen.android.utils;

import com.zenbefen.android.model.auth.User;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Classifies a server host string by its text alone; no name is resolved.
 */
public final class ServerUtils {

    private static final Pattern IP_ADDRESS = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * Labels of 1 to 63 characters with no leading or trailing hyphen, at most 253 in all; a
     * dotted IPv4 string also matches.
     */
    private static final Pattern HOST_NAME = Pattern.compile(
            "^(?=.{1,253}$)[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$");

    public static boolean isIpAddress(String host) {
        return host != null && IP_ADDRESS.matcher(host).matches();
    }

    public static boolean isHostName(String host) {
        return host != null && HOST_NAME.matcher(host).matches();
    }

    /**
     * True for IPv4 addresses of the private ranges 10/8, 172.16/12 and 192.168/16.
     */
    public static boolean isLocalIp(String host) {
        if (!isIpAddress(host)) {
            return false;
        }
        // The pattern match guarantees four numeric parts, so parseInt cannot fail here.
        String[] parts = host.split("\\.");
        int first = Integer.parseInt(parts[0]);
        int second = Integer.parseInt(parts[1]);
        return first == 10
                || (first == 172 && second >= 16 && second <= 31)
                || (first == 192 && second == 168);
    }

    /**
     * True for "localhost" and the loopback addresses 127.x.x.x and ::1.
     */
    public static boolean isLocalHost(String host) {
        if (host == null) {
            return false;
        }
        // Only the name compares case-insensitively; "::1" must match exactly, so other spellings
        // of the IPv6 loopback return false.
        return "localhost".equals(host.toLowerCase(Locale.ENGLISH))
                || "::1".equals(host)
                || (isIpAddress(host) && host.startsWith("127."));
    }

    /**
     * Any host other than the built-in production and QA servers.
     */
    public static boolean isCustomHost(String host) {
        // Exact, case-sensitive comparison, so any other spelling of a built-in server counts as
        // custom.
        return !(User.SERVER_DEFAULT.equals(host) || User.SERVER_QA.equals(host));
    }

}
