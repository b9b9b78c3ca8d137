package vn.calridor.util.security;

import vn.calridor.util.ui.QplayLoadParam;

/**
 * Opens the payment short codes given in the manifest meta-data (or built in): each is sealed like a value of
 * CalridorPreferenceManager, under the fixed seed below instead of a store's.
 */
public class SecurityManifestManager {
	/**
	 * Every code opened by this class is opened under this seed, whether it is built in or comes
	 * from the manifest.
	 */
	static final String KEY_SEED =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A" +
			"MIIBCgKCAQEAm9mNv0Xb1qhmXCA57kZ8bJkj6/QIaiftUKnZalRQNOTpCJ3VJPsePT2G7fmPLjsf" +
			"Q3V3/3iAqem3KRVEN2ehNmLI6Fm04fGKEI6WFenaZfl4ZZqhLslF1wCfymM3GRY6HMhrO5PjznU" +
			"MJ7Q6s/LSiRU1EapAVIlaQK4QrqE2MiKnTsgImyugZ7mGg9h33ictQ/x4coSqR61c/nKT/Ce";

	private QplayLoadParam mLoadParam;

	public SecurityManifestManager(QplayLoadParam loadParam) {
		mLoadParam = loadParam;
	}

	/**
	 * @return the short code, or null when it doesn't match its checksum
	 */
	public String decryptSMSNumber(String strEncrypted, String strEncryptedPhrase, String strChecksum) {
		try {
			// A checksum mismatch becomes null, and CalridorLoadParam returns that null as the
			// number.
			return CalridorPreferenceManager.open(KEY_SEED, strEncryptedPhrase, strEncrypted, strChecksum);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}
}
