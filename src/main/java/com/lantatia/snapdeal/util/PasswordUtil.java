/*
 * Hashes and checks passwords with PBKDF2 through SimplePBKDF2's formatted strings. It also
 * computes a Base64 HMAC-SHA256 of a string.
 */
package com.lantatia.snapdeal.util;

import android.util.Base64;

import de.rtner.security.auth.spi.SimplePBKDF2;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PasswordUtil {


    public static String generatePasswordHash(String password) {
        SimplePBKDF2 simplePBKDF2 = new SimplePBKDF2();
        // The formatted result carries what verifyKeyFormatted needs, so it can be stored as is
        // and later passed to isPasswordMatch.
        String pw_hash = simplePBKDF2.deriveKeyFormatted(password);
        return pw_hash;
    }

    public static boolean isPasswordMatch(String entredPassword, String storedPassword) {
        SimplePBKDF2 simplePBKDF2 = new SimplePBKDF2();
        // The stored formatted hash goes first and the plain entered password second.
        boolean isValid = simplePBKDF2.verifyKeyFormatted(storedPassword, entredPassword);
        return isValid;
    }

    public static String getHMAC256Hash(String pass) {
        String encodedPassword = null;
        try {
            // With the key fixed here, the same input always gives the same output.
            String secret= "secret";
            String message = pass;
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(),"HmacSHA256");
            sha256_HMAC.init(secret_key);
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            encodedPassword = Base64.encodeToString(sha256_HMAC.doFinal(message.getBytes()),Base64.NO_WRAP);
        }catch (Exception e) {
            // Any failure returns null instead of throwing.
            encodedPassword = null;
        }

        return encodedPassword;
    }

}
