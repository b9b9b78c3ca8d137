package vn.calridor.util.security;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES over UTF-8 text, Base64 out; the key is made from a phrase (the first 8 bytes of its SHA-256).
 */
public class DESEncrypter implements Encrypter {
	/**
	 * ECB with PKCS5 padding. Each call builds its own Cipher, so calls share only the key.
	 */
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private SecretKey mKey;

	public DESEncrypter(String seed) {
		setKey(createKey(seed));
	}

	public String encrypt(String str) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			// NO_WRAP keeps the output on a single line.
			return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including null input, comes back as null rather than an exception.
			return null;
		}
	}

	public String decrypt(String str) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			return new String(cipher.doFinal(Base64.decode(str, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public SecretKey createKey(String phrase) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(phrase.getBytes("UTF-8"));
			// DES takes 8 key bytes, so only the first 8 of the 32 digest bytes are used. The same
			// phrase always gives the same key.
			return new SecretKeySpec(digest, 0, 8, "DES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void setKey(SecretKey key) {
		mKey = key;
	}

	public String generatePhraseKey() {
		// 18 random bytes give exactly 24 Base64 characters, with no padding.
		byte[] bytes = new byte[18];
		new SecureRandom().nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
