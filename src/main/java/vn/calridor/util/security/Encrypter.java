package vn.calridor.util.security;

import javax.crypto.SecretKey;

/**
 * A symmetric cipher over text: encrypt and decrypt give Base64 text, or null when they fail.
 */
public interface Encrypter {
	public String encrypt(String str);

	public String decrypt(String str);

	public SecretKey createKey(String phrase);

	/**
	 * Replaces the key that every later encrypt and decrypt uses.
	 */
	public void setKey(SecretKey key);

	/** @return a new random phrase to make a key from */
	public String generatePhraseKey();
}
