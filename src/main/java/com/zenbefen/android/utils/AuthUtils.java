package com.zenbefen.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The password is never sent as typed: login and register send SHA-256 of the password salted
 * with the SHA-256 of the lower-cased login, Base64 encoded, so the same account always gives the
 * same hash whatever case the login was typed in.
 */
public final class AuthUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String hashPassword(String password, String login) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The ENGLISH locale keeps lower-casing the same on every device; digest() resets the
            // instance, so it is reused for the hash below.
            byte[] salt = digest.digest(login.toLowerCase(Locale.ENGLISH).getBytes(UTF_8));
            digest.update(password.getBytes(UTF_8));
            // The result is SHA-256 over the password bytes followed by the 32-byte salt.
            byte[] hash = digest.digest(salt);
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
