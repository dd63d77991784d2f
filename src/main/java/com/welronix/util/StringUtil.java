package com.welronix.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class StringUtil {
	/**
	 * Encrypts value with an RSA public key given as Base64 X.509 data and returns the result in
	 * Base64. A null key returns the value unchanged.
	 */
	public static String encryptString(String value, String publicKey) {
		if (publicKey == null) {
			return value;
		}
		try {
			X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
			return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException("Cannot encrypt with the given key", e);
		}
	}
}
