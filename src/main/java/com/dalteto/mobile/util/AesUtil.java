/*
 * Crypto for the server protocol: AES encryption of the login password (AES/ECB/PKCS5Padding with
 * the caller's 16-byte key, result in Base64) and the signature sent in the Authorization header
 * of offline package downloads (SHA-256 over method, URL, timestamp, nonce and the stored API
 * key, in Base64).
 */
package com.dalteto.mobile.util;

import android.util.Base64;

import com.dalteto.mobile.base.UserBaseInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {

    private AesUtil() {
    }

    public static String encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    public static String sign(String method, String url, String timestamp, String nonce) {
        String text = method + url + timestamp + nonce + UserBaseInfo.getInstance().getApiKey();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
