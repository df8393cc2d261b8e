package com.zenbefen.android.utils;

import java.util.regex.Pattern;

/**
 * Each call compiles a new Pattern, so callers that reuse one should keep it.
 */
public final class RegexPatterns {

    /**
     * should match /pin/ with one optional character and any number of # before the closing slash
     *
     * @return a Pattern
     */
    public static Pattern pinPattern() {
        return Pattern.compile("/pin.?#*/", Pattern.CASE_INSENSITIVE);
    }

    public static Pattern pin0Pattern() {
        // Same shape as pinPattern, but the text must start with "/pin0" or "/pin1".
        return Pattern.compile("/pin0.?#*/", Pattern.CASE_INSENSITIVE);
    }

    public static Pattern pin1Pattern() {
        return Pattern.compile("/pin1.?#*/", Pattern.CASE_INSENSITIVE);
    }

    public static Pattern htmlTagPattern() {
        // Quoted attribute values may contain '>' without ending the tag match.
        return Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
    }

}
