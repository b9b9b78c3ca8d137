package vn.calridor.util.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * A checksummed key/value store, in the scheme of CalridorToPartnerPreferenceManager: each value is padded,
 * DES-encrypted under its own random phrase (kept encrypted under the store's key) and signed with an SHA
 * checksum; a stored value that was changed throws InvalidChecksumException. The entries are kept in the
 * application's preferences and, when the external storage is writable, also in the file
 * data/<folder>/<name> there, which is read first.
 */
public class CalridorPreferenceManager {
	/**
	 * Padding around every value before encryption. open strips exactly these lengths, so changing
	 * either makes every stored value unreadable.
	 */
	private static final String KEY_FIRST = "MIIBIjANBgkqhki";
	private static final String KEY_LAST = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8";

	protected Context mContext;
	private String mFolder;
	private String mName;
	private String mUniqueID;
	private File mFileData;

	/**
	 * @param mode kept for the callers; the preferences are always private
	 */
	public CalridorPreferenceManager(Context ctx, String folder, String name, int mode) {
		mContext = ctx;
		mFolder = folder;
		mName = name;
		// mContext, mFolder and mName must be set first, because getUniqueID runs from this
		// constructor and subclasses read mContext in it.
		mUniqueID = getUniqueID();
		mFileData = new File(Environment.getExternalStorageDirectory(), "data/" + folder + "/" + name);
	}

	/**
	 * @return the seed of the store's key and checksums
	 */
	protected String getUniqueID() {
		return mFolder + "/" + mName;
	}

	/**
	 * @return {encrypted phrase, encrypted value, checksum} of the value under the seed
	 */
	static String[] seal(String seed, String strValue) {
		// Both encrypters start on the seed. One keeps it to encrypt the phrase, the other is
		// rekeyed with a fresh random phrase for the value.
		Encrypter keyEncrypter = new DESEncrypter(seed);
		Encrypter encrypter = new DESEncrypter(seed);
		String keyPhrase = encrypter.generatePhraseKey();
		encrypter.setKey(encrypter.createKey(keyPhrase));
		String strNukeValue = KEY_FIRST + strValue + KEY_LAST;
		String strEncodeValue = encrypter.encrypt(strNukeValue);
		// The checksum covers the padded plaintext, the seed and the ciphertext, so a change to
		// any of them fails in open.
		return new String[] { keyEncrypter.encrypt(keyPhrase), strEncodeValue,
				new SHAEncrypter().generateHash(strNukeValue + ":::" + seed + ":::" + strEncodeValue) };
	}

	/**
	 * @return the value sealed under the seed
	 */
	static String open(String seed, String keyEncodePhrase, String strEncodeValue, String strCheckSumValue)
			throws InvalidChecksumException {
		Encrypter encrypter = new DESEncrypter(seed);
		String keyPhrase = encrypter.decrypt(keyEncodePhrase);
		// A phrase that does not decrypt under this seed is treated like a bad checksum.
		if (keyPhrase == null) {
			throw new InvalidChecksumException();
		}
		encrypter.setKey(encrypter.createKey(keyPhrase));
		String strNukeValue = encrypter.decrypt(strEncodeValue);
		if (strNukeValue == null || strNukeValue.length() < KEY_FIRST.length() + KEY_LAST.length()
				|| !new SHAEncrypter().generateHash(strNukeValue + ":::" + seed + ":::" + strEncodeValue)
						.equals(strCheckSumValue)) {
			throw new InvalidChecksumException();
		}
		return strNukeValue.substring(KEY_FIRST.length(), strNukeValue.length() - KEY_LAST.length());
	}

	public String getStringValue(String key, String strDefault) throws InvalidChecksumException {
		Properties properties = loadProperties();
		String[] names = { key + "::phrase", key, key + "::sum" };
		String[] entry = new String[3];
		for (int i = 0; i < 3; i++) {
			// The file is used only when it holds the key itself. Otherwise all three parts come
			// from the preferences, so the two sources are never mixed for one key.
			entry[i] = properties != null && properties.containsKey(key) ? properties.getProperty(names[i])
					: getPreferences().getString(names[i], null);
		}
		// Only when both phrase and value are absent is the default returned. A missing checksum
		// alone throws in open.
		if (entry[0] == null && entry[1] == null) {
			return strDefault;
		}
		return open(mUniqueID, entry[0], entry[1], entry[2]);
	}

	public int getIntValue(String key, int intDefault) throws InvalidChecksumException {
		String strValue = getStringValue(key, null);
		// A stored value that is not a number makes parseInt throw NumberFormatException.
		return strValue == null ? intDefault : Integer.parseInt(strValue);
	}

	public boolean getBooleanValue(String key, boolean blnDefault) throws InvalidChecksumException {
		String strValue = getStringValue(key, null);
		// Anything other than exactly "true" reads as false.
		return strValue == null ? blnDefault : strValue.equals("true");
	}

	public void saveValue(String key, String strValue) {
		store(key, seal(mUniqueID, strValue));
	}

	public void saveValue(String key, int intValue) {
		saveValue(key, "" + intValue);
	}

	public void saveValue(String key, boolean blnValue) {
		saveValue(key, blnValue ? "true" : "false");
	}

	public void clearData(String key) {
		// Three nulls remove the entries: putString with null removes the key, and store drops
		// them from the file.
		store(key, new String[3]);
	}

	private void store(String key, String[] entry) {
		String[] names = { key + "::phrase", key, key + "::sum" };
		Properties properties = loadProperties();
		SharedPreferences.Editor editor = getPreferences().edit();
		for (int i = 0; i < 3; i++) {
			editor.putString(names[i], entry[i]);
			if (properties != null && entry[i] != null) {
				properties.setProperty(names[i], entry[i]);
			} else if (properties != null) {
				properties.remove(names[i]);
			}
		}
		// The preferences are committed before the file is written. Errors writing the file are
		// swallowed.
		editor.commit();
		if (properties != null) {
			try (FileOutputStream out = new FileOutputStream(mFileData)) {
				properties.store(out, null);
			} catch (Exception e) {
			}
		}
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences((mFolder + "." + mName).replace('/', '.'), Context.MODE_PRIVATE);
	}

	/**
	 * @return the entries of the file on the external storage, or null when it can't be written
	 */
	private Properties loadProperties() {
		File root = Environment.getExternalStorageDirectory();
		// Null when external storage can't be written or the folder can't be made. The store then
		// uses only the preferences.
		if (root == null || !root.canWrite() || !(mFileData.getParentFile().isDirectory() || mFileData.getParentFile().mkdirs())) {
			return null;
		}
		Properties properties = new Properties();
		try {
			if (mFileData.exists()) {
				try (FileInputStream in = new FileInputStream(mFileData)) {
					properties.load(in);
				}
			}
			return properties;
		} catch (Exception e) {
			return null;
		}
	}
}
