package com.o2o.hkday.Tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of short texts (the saved sign-in) under a text key, of which the first 8 bytes
 * are used. The encrypted form is Base64 text, so it can be kept in SharedPreferences, and
 * deCrypto(enCrypto(text, key), key) gives text back.
 */
public class Des {
	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String enCrypto(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new SecureRandom());
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String deCrypto(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new SecureRandom());
		byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static SecretKey secretKey(String key) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
	}
}
