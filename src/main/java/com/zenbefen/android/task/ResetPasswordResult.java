/*
 * Immutable outcome of a password reset: a success flag plus an optional message, which is null
 * when built with the flag alone.
 */
package com.zenbefen.android.task;

public class ResetPasswordResult {
    public final boolean success;
    public final String message;

    ResetPasswordResult(boolean success) {
        this.success = success;
        this.message = null;
    }

    ResetPasswordResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
