/*
 * Keeps string, int and boolean settings encrypted on the device, each one written both to a
 * properties file on external storage and to two private SharedPreferences files. Every write
 * makes a fresh phrase, encrypts the padded value with a key built from that phrase, encrypts the
 * phrase with mKeyEncrypter, and stores a hash from mSHA that binds the padded value, the device
 * ID and the ciphertext. Reads try the properties file first, fall back to SharedPreferences, and
 * throw InvalidChecksumException when the stored hash differs. The partner key is read back from a
 * CalridorPerdevicePreferenceManager on every getUniqueID call, so it must be saved before
 * initAlgorithm runs.
 */
package vn.calridor.util.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import vn.calridor.util.ui.CalridorLoadParam;

public class CalridorToPartnerPreferenceManager {
	/**
	 * Its key is replaced with a per-value key on every read and write, so it holds no lasting
	 * state between calls.
	 */
	private Encrypter mEncrypter;
	/**
	 * Keeps the key derived from getUniqueID and only encrypts or decrypts the per-value phrases.
	 */
	private Encrypter mKeyEncrypter;
	private SHAEncrypter mSHA;
	private String mName;
	private Context mContext;
	private CalridorLoadParam mLoadParam;
	/**
	 * Null until reloadProperties loads the file; while null, reads and writes use only
	 * SharedPreferences.
	 */
	private Properties mPropertiesValue;
	private File mFileData;
	private String mstrPackageName = null;
	private CalridorPerdevicePreferenceManager mPartnerKeyManager;
	private String mstrPartnerKey = "";
	
	private final String KEY_16 = "MIIBIjANBgkqhki";
	
	private final String KEY_32 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8";
	
	private final String KEY_64 =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A" +
			"MIIBCgKCAQEAm9mNv0Xb1qhmXCA57kZ";
	
	private final String KEY_128 =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A" +
			"MIIBCgKCAQEAm9mNv0Xb1qhmXCA57kZ8bJkj6/QIaiftUKnZalRQNOTpCJ3VJPsePT2G7fmPLjsf" +
			"Q3V3/3iAqem3KRVEN2e";
	
	private final String KEY_256 =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A" +
			"MIIBCgKCAQEAm9mNv0Xb1qhmXCA57kZ8bJkj6/QIaiftUKnZalRQNOTpCJ3VJPsePT2G7fmPLjsf" +
			"Q3V3/3iAqem3KRVEN2ehNmLI6Fm04fGKEI6WFenaZfl4ZZqhLslF1wCfymM3GRY6HMhrO5PjznU" +
			"MJ7Q6s/LSiRU1EapAVIlaQK4QrqE2MiKnTsgImyugZ7mGg9h33ictQ/x4coSqR61c/nKT/Ce";
	
	private final String KEY_DIGEST = "04fGKEI6WFenaZfl4ZZqhLslF1wCfymM3GRY6HMhrO5PjznUMJ7Q6s/LSiRU1Ea";
	
	// Padding placed before and after every stored value
	private String mKeyFirst = KEY_16;
	
	/**
	 * Reads strip exactly mKeyFirst.length() leading and mKeyLast.length() trailing characters, so
	 * changing either padding makes values already stored decode to the wrong text.
	 */
	private String mKeyLast = KEY_32;
	
	
	/**
	 * Stores the given partner key first, because getUniqueID reads it back and initAlgorithm
	 * builds both encrypters from that ID.
	 */
	public CalridorToPartnerPreferenceManager(Context ctx, String strPackageName, String strPartnerKey) {
		mContext = ctx;
		mstrPackageName = strPackageName;
		// The field is still null on a new object, so this branch always creates the manager here.
		if(mPartnerKeyManager == null) {
			mPartnerKeyManager = new CalridorPerdevicePreferenceManager(mContext, "qstore/" + mstrPackageName, "REFPARTNERKEY", 1);
		}
		
		mstrPartnerKey = strPartnerKey;
		mPartnerKeyManager.saveValue("KEY", mstrPartnerKey);
		
		
		mContext = ctx;
		mName = "REFPARTNERPAYMENTCONTENT";
		mLoadParam = new CalridorLoadParam(ctx);
		initAlgorithm(getUniqueID());
		reloadProperties();
	}
	
	/**
	 * Uses whatever partner key is already stored under this package's name, since none is passed
	 * in.
	 */
	public CalridorToPartnerPreferenceManager(Context ctx) {
		initValue(ctx);
	}
	
	private void initValue(Context ctx) {
		mContext = ctx;
		mName = "REFPARTNERPAYMENTCONTENT";
		mLoadParam = new CalridorLoadParam(ctx);
		mstrPackageName = ctx.getPackageName();
		initAlgorithm(getUniqueID());
		reloadProperties();
	}
	
	/**
	 * Both encrypters start from the same device-and-partner key; the two are kept separate
	 * because mEncrypter is re-keyed per value.
	 */
	protected void initAlgorithm(String strUniqueID) {
		mEncrypter = new DESEncrypter(strUniqueID);
		mKeyEncrypter = new DESEncrypter(strUniqueID);
		mSHA = new SHAEncrypter();
	}
	
	/**
	 * A value found in encrypted form is parsed with Integer.parseInt, so non-numeric text throws
	 * NumberFormatException. When nothing decodes and no phrase exists for the key, the plain int
	 * in the main preferences file is returned; if a phrase exists but decoding failed, intDefault
	 * is returned.
	 */
	public int getIntValue(String key, int intDefault) throws InvalidChecksumException {
		String strValue = getStringValue(key, null);
		if(strValue == null) {
			SharedPreferences preferencesKey = mContext.getSharedPreferences(mName + "::key", Context.MODE_PRIVATE);
	    	SharedPreferences preferences = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
			String keyEncodePhrase = preferencesKey.getString(key, null);
	        if(keyEncodePhrase == null) return preferences.getInt(key, intDefault);
		} else {
			return Integer.parseInt(strValue);
		}
		return intDefault;
	}
	
	/**
	 * Stored as its decimal text, for example 42 becomes "42".
	 */
	public void saveValue(String key, int intValue) {
		String strValue = intValue + "";
		saveValue(key, strValue);
		
	}
	
	/**
	 * Like the other named getters here, a checksum mismatch is turned into null, the same result
	 * as a missing value.
	 */
	public String getLinkDownloadHotGame() {
		try {
			return getStringValue("link_download_hot_game", null);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}
	public void setLinkDownloadHotGame(String strLink) {
		saveValue("link_download_hot_game", strLink);
	}
	
	public String getPaymentContentLevel1() {
		try {
			return getStringValue("payment_content_level1", null);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}
	public void setPaymentContentLevel1(String strContent) {
		saveValue("payment_content_level1", strContent);
	}
	
	public String getPaymentContentHighscoreLevel1() {
		try {
			return getStringValue("payment_content_highscore_level1", null);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}
	
	public String getPaymentContentQplayLevel1() {
		try {
			return getStringValue("payment_content_qplay_level1", null);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}
	
	public void setPaymentContentHighscoreLevel1(String strContent) {
		saveValue("payment_content_highscore_level1", strContent);
	}
	
	public String getPaymentContentAchievementLevel1() {
		try {
			return getStringValue("payment_content_achievement_level1", null);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}
	
	public String getPaymentContentYociLevel1() {
		try {
			// The stored key is spelled differently from the method name; the setter uses the same
			// spelling, so both must change together.
			return getStringValue("payment_content_yocy_level1", null);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}
	
	public void setUserInstall(String strContent) {
		saveValue("payment_content_user_install", strContent);
	}
	
	public String getUserInstall() {
		try {
			return getStringValue("payment_content_user_install", null);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}
	
	public void setPaymentContentYociLevel1(String strContent) {
		saveValue("payment_content_yocy_level1", strContent);
	}
	
	public void setTraceVersion(boolean blnIsTrace) {
		saveValue("trace_version_name", blnIsTrace);
	}
	
	/**
	 * The argument is not read; a missing value yields false.
	 */
	public boolean isTraceVersion(boolean blnIsTrace) {
		try {
			return getBooleanValue("trace_version_name", false);
		} catch (InvalidChecksumException e) {
			return false;
		}
	}
	
	/**
	 * Only the exact text "true" counts as true; "TRUE" or "1" gives false.
	 */
	public boolean getBooleanValue(String key, boolean blnDefault) throws InvalidChecksumException {
		String strValue = getStringValue(key, null);
		if(strValue == null) {
			return blnDefault;
		} else {
			boolean blnValue = strValue.equals("true");
			return blnValue;
		}
	}
	
	public void saveValue(String key, boolean blnValue) {
		String strValue = "";
		strValue = blnValue ? "true" : "false";
		saveValue(key, strValue);
	}
	
	/**
	 * The value is taken from the properties file only when the phrase, value and sum entries are
	 * all present; otherwise SharedPreferences are read.
	 */
	public String getStringValue(String key, String strDefault) throws InvalidChecksumException {
		String strGetCheckSumValue = null;
		String strCheckSumValue = null;
		String strValue = null;
		String strNukeValue = null;
		String keyPhrase = null;
		String strEncodeValue = null;
		String keyEncodePhrase = null;
		
		
		// A stored sum equal to this no-argument hash makes the value be returned without
		// comparing it to the computed checksum.
		String strWrongCheckSumValue  = mSHA.generateHash();
		
		// Reloads the file on every read so changes written by other instances are seen.
		reloadProperties();
		
		if(mPropertiesValue != null) {
			// Read from the properties file
			keyEncodePhrase = (String) mPropertiesValue.get(key + "::phrase");
			if(keyEncodePhrase != null) {
				keyPhrase = mKeyEncrypter.decrypt(keyEncodePhrase);
			}
			strEncodeValue = (String) mPropertiesValue.get(key);
			strGetCheckSumValue = (String) mPropertiesValue.get(key + "::sum");
			if(keyEncodePhrase != null && keyPhrase != null && strEncodeValue != null && strGetCheckSumValue != null) {
				mEncrypter.setKey(mEncrypter.createKey(keyPhrase));
				strNukeValue = mEncrypter.decrypt(strEncodeValue);
				// The padding is 15 plus 31 characters. For a stored "abc" the decrypted text has
				// 49 characters and substring(15, 18) yields "abc"; shorter text returns
				// strDefault without consulting SharedPreferences.
				if (strNukeValue != null && strNukeValue.length() >= (mKeyFirst.length() + mKeyLast.length())) {
					strValue = strNukeValue.substring(mKeyFirst.length(), strNukeValue.length()
								- mKeyLast.length());
					
					// Must be built exactly as in saveValue, or every stored value fails the
					// check.
					strCheckSumValue = mSHA.generateHash(strNukeValue + ":::" + getUniqueID()
							+ ":::" + strEncodeValue);
	
					if (strWrongCheckSumValue.equals(strGetCheckSumValue)) {
						return strValue;
					} else if (!strCheckSumValue.equals(strGetCheckSumValue)) {
						throw new InvalidChecksumException();
					}
					return strValue;
				}
				
				return strDefault;
			}
		}
		
		// Read from preference
    	SharedPreferences preferencesKey = mContext.getSharedPreferences(mName + "::key", Context.MODE_PRIVATE);
    	SharedPreferences preferences = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    	
        // The phrase lives in the separate "::key" file, while the value and its sum live in the
        // main file.
        keyEncodePhrase = preferencesKey.getString(key, null);
        if(keyEncodePhrase == null) return strDefault;
        
        keyPhrase = mKeyEncrypter.decrypt(keyEncodePhrase);
        if(keyPhrase == null) return strDefault;
        
        strEncodeValue = preferences.getString(key, null);
        if(strEncodeValue == null) return strDefault;
        
        mEncrypter.setKey(mEncrypter.createKey(keyPhrase));
        strNukeValue = mEncrypter.decrypt(strEncodeValue);
        
        if (strNukeValue == null
				|| strNukeValue.length() < (mKeyFirst.length() + mKeyLast.length())) {
			return strDefault;
		}
        
        strValue = strNukeValue.substring(mKeyFirst.length(), strNukeValue.length()
				- mKeyLast.length());
        
        strCheckSumValue = mSHA.generateHash(strNukeValue + ":::" + getUniqueID()
				+ ":::" + strEncodeValue);
        
        // When no sum is stored and strDefault is null, neither comparison matches and the method
        // throws.
        strGetCheckSumValue = preferences.getString(key + "::sum", strDefault);

		if (strWrongCheckSumValue.equals(strGetCheckSumValue)) {
			return strValue;
		} else if (!strCheckSumValue.equals(strGetCheckSumValue)) {
			throw new InvalidChecksumException();
		}
	
		return strValue;
		
		
	}
	
	/**
	 * A new phrase per call means saving the same value twice gives different ciphertext and
	 * checksum.
	 */
	public void saveValue(String key, String strValue) {
		String keyPhrase = mEncrypter.generatePhraseKey();
		String keyEncodePhrase = mKeyEncrypter.encrypt(keyPhrase);
		String strNukeValue;
		
		// The key must be set before encrypt, because mEncrypter still holds whatever key the
		// previous call left.
		mEncrypter.setKey(mEncrypter.createKey(keyPhrase));
		// For example "7" is stored as KEY_16 + "7" + KEY_32 before encryption.
		strNukeValue = mKeyFirst + strValue + mKeyLast;
		
		String strEncodeValue = mEncrypter.encrypt(strNukeValue);
		String strCheckSumValue = mSHA.generateHash(strNukeValue + ":::" + getUniqueID()
				+ ":::" + strEncodeValue);
		
		// Save to the properties file
		if(mPropertiesValue != null) {
			try {
				mPropertiesValue.setProperty(key + "::phrase", keyEncodePhrase);
				mPropertiesValue.setProperty(key, strEncodeValue);
				mPropertiesValue.setProperty(key + "::sum", strCheckSumValue);
				// The whole properties file is rewritten; any failure here is ignored and the
				// SharedPreferences copy below is still written.
				try (FileOutputStream out = new FileOutputStream(mFileData)) {
					mPropertiesValue.save(out, null);
				}
			} catch(Exception e) {
			}
		}
		saveValueToPreference(key, keyEncodePhrase, strEncodeValue, strCheckSumValue);
	}
	
	/**
	 * The key file is committed before the value file, and commit writes each file synchronously.
	 */
	private void saveValueToPreference(String key, String keyEncodePhrase, String strEncodeValue, String strCheckSumValue) {
		
	 	SharedPreferences preferencesKey = mContext.getSharedPreferences(mName + "::key", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editorKey = preferencesKey.edit();
    	
    	editorKey.putString(key, keyEncodePhrase);
    	
    	SharedPreferences preferences = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    
        editor.putString(key, strEncodeValue);
        editor.putString(key + "::sum", strCheckSumValue);
        
        editorKey.commit();
        editor.commit();
	}
	
	
	/**
	 * True only when the data directory exists and this process can write to it.
	 */
	private boolean hasDataDir() {

        File root = Environment.getDataDirectory();

        if (root.exists() && root.canWrite()){
        	return true;
        }
        return false;

  }
	
	private File getDataFile() {

        File file = new File(Environment.getDataDirectory() + "/" + mstrPackageName +"/" + mName + ".properties");
        
        return file;
	}
	
	/**
	 * Gates reloadProperties: without writable external storage no properties file is used.
	 */
	private boolean hasExtarnalStorage() {

        File root = Environment.getExternalStorageDirectory();

        if (root.exists() && root.canWrite()){
        	return true;
        }
        return false;

  }
	
	private File getExternalFile() {

        // The file has no extension and sits under the package name, for example
        // external/data/qstore/<package>/REFPARTNERPAYMENTCONTENT.
        File file = new File(Environment.getExternalStorageDirectory() + "/data/qstore/" + mstrPackageName +"/" + mName);
        
        return file;
	}
	
	/**
	 * Joins the literal "35", several Build fields and ANDROID_ID, hashes them with MD5 and
	 * returns 32 uppercase hex characters, so the result changes if any of those fields change.
	 */
	public String getDeviceID() {
		String m_szDevIDShort = "35" + 
		Build.BOARD + Build.BRAND + 
        Build.CPU_ABI + Build.DEVICE + 
        Build.DISPLAY + Build.HOST + 
        Build.ID + Build.MANUFACTURER + 
        Build.MODEL + Build.PRODUCT +
        Build.TAGS + Build.TYPE + 
        Build.USER;
                
		String m_szAndroidID = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		String m_szLongID = m_szDevIDShort + m_szAndroidID;
		
		
		MessageDigest m=null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		byte p_md5Data[] = m.digest();
		String m_szUniqueID = new String();
		for (int i=0;i<p_md5Data.length;i++) {
		int b = (0xFF & p_md5Data[i]);
		// Pads bytes below 16 so each byte gives two digits, for example 0x0A becomes "0A" rather
		// than "A".
		if (b <= 0xF) {
		m_szUniqueID+="0";
		}
		
		m_szUniqueID+=Integer.toHexString(b);
		}
		
		m_szUniqueID = m_szUniqueID.toUpperCase();
		return m_szUniqueID;
	}
	
	/**
	 * Returns the device ID followed by the stored partner key, or the device ID alone when
	 * reading that key throws. Values saved under one partner key cannot be decrypted or verified
	 * under another.
	 */
	private String getUniqueID() {
		
		if(mPartnerKeyManager == null) {
			mPartnerKeyManager = new CalridorPerdevicePreferenceManager(mContext, "qstore/" + mstrPackageName, "REFPARTNERKEY", 1);
		}
		
		mstrPartnerKey = "";
		try {
			mstrPartnerKey = mPartnerKeyManager.getStringValue("KEY", "");
		} catch (Exception e) {
			mstrPartnerKey = "";
		}
		
		return getDeviceID() + mstrPartnerKey;
	}
	
	/**
	 * Removes the phrase, value and sum entries from both the properties file and
	 * SharedPreferences so no half-stored copy remains for later reads.
	 */
	public void clearData(String key) {
		
		// Remove from the properties file
		if(mPropertiesValue != null) {
			try {
				mPropertiesValue.remove(key + "::phrase");
				mPropertiesValue.remove(key);
				mPropertiesValue.remove( key + "::sum");
				try (FileOutputStream out = new FileOutputStream(mFileData)) {
					mPropertiesValue.save(out, null);
				}
				
			} catch(Exception e) {
			}
		}
		// clear value in share preference
		
		SharedPreferences preferencesKey = mContext.getSharedPreferences(mName + "::key", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editorKey = preferencesKey.edit();
    	
    	editorKey.remove(key);
    	
    	SharedPreferences preferences = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    
        editor.remove(key);
        editor.remove(key + "::sum");
        
        editorKey.commit();
        editor.commit();
	}
	
	/**
	 * When storage is unwritable or the file cannot be created, mPropertiesValue keeps whatever it
	 * held before; a load failure sets it to null.
	 */
	public void reloadProperties() {
		if (!hasExtarnalStorage()) {
			return;
		}
		
		mFileData = getExternalFile();
		
		// Creates the parent folders and an empty file, so the first load yields an empty
		// Properties object instead of null.
		if (!mFileData.exists()) {
			try {
				mFileData.getParentFile().mkdirs();
				mFileData.createNewFile();
				
			}  catch(Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
		if (!mFileData.exists()) {
			return;
		}
		
		mPropertiesValue = new Properties();
		try (FileInputStream in = new FileInputStream(mFileData)) {
			mPropertiesValue.load(in);
		}catch(Exception e) {
			mPropertiesValue = null;
		}
		
	}
	

}
