package vn.calridor.util.security;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * SHA-256 hashes as Base64 text.
 */
public class SHAEncrypter {

	public String generateHash(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// A SHA-256 digest is 32 bytes, so this is always 44 Base64 characters.
			return Base64.encodeToString(digest.digest(str.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// A null text also ends up here, wrapped as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** @return the hash of the empty text */
	public String generateHash() {
		return generateHash("");
	}
}
