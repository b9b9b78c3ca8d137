package vn.calridor.gdx.backends;

import com.badlogic.gdx.Preferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import vn.calridor.util.security.CalridorPreferenceManager;
import vn.calridor.util.security.InvalidChecksumException;

/**
 * libGDX Preferences kept in a checksummed CalridorPreferenceManager. Every value is written at once;
 * a value that fails its checksum reads as absent.
 */
public class CalridorPreferences implements Preferences {
	/**
	 * Stores the keys joined by newlines so that get() and clear() can find every value. A key
	 * that contains a newline would come back as two keys.
	 */
	private static final String KEYS = "calridor.preferences.keys";

	private CalridorPreferenceManager mManager;

	public CalridorPreferences(CalridorPreferenceManager manager) {
		mManager = manager;
	}

	private String read(String key) {
		try {
			return mManager.getStringValue(key, null);
		} catch (InvalidChecksumException e) {
			return null;
		}
	}

	/**
	 * Keeps the order in which keys were first put. An absent or empty list gives an empty set.
	 */
	private Set<String> keys() {
		String keys = read(KEYS);
		Set<String> set = new LinkedHashSet<String>();
		if (keys != null && keys.length() > 0) {
			set.addAll(Arrays.asList(keys.split("\n")));
		}
		return set;
	}

	private void saveKeys(Set<String> keys) {
		StringBuilder builder = new StringBuilder();
		for (String key : keys) {
			builder.append(builder.length() > 0 ? "\n" : "").append(key);
		}
		mManager.saveValue(KEYS, builder.toString());
	}

	/**
	 * The value is saved before the key list. The list is rewritten only when the key is new.
	 */
	public Preferences putString(String key, String val) {
		mManager.saveValue(key, val);
		Set<String> keys = keys();
		if (keys.add(key)) {
			saveKeys(keys);
		}
		return this;
	}

	public Preferences putBoolean(String key, boolean val) {
		return putString(key, "" + val);
	}

	public Preferences putInteger(String key, int val) {
		return putString(key, "" + val);
	}

	public Preferences putLong(String key, long val) {
		return putString(key, "" + val);
	}

	public Preferences putFloat(String key, float val) {
		return putString(key, "" + val);
	}

	public Preferences put(Map<String, ?> vals) {
		for (Map.Entry<String, ?> entry : vals.entrySet()) {
			putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return this;
	}

	public String getString(String key, String defValue) {
		String value = read(key);
		return value == null ? defValue : value;
	}

	/**
	 * Any stored text other than "true" (in any case) reads as false. Only an absent value gives
	 * the default.
	 */
	public boolean getBoolean(String key, boolean defValue) {
		String value = read(key);
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	/**
	 * An absent value reaches parseInt as null, which throws NumberFormatException, so the default
	 * is returned.
	 */
	public int getInteger(String key, int defValue) {
		try {
			return Integer.parseInt(read(key));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public long getLong(String key, long defValue) {
		try {
			return Long.parseLong(read(key));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public float getFloat(String key, float defValue) {
		try {
			return Float.parseFloat(read(key));
		} catch (NumberFormatException e) {
			return defValue;
		} catch (NullPointerException e) {
			return defValue;
		}
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	public long getLong(String key) {
		return getLong(key, 0);
	}

	public float getFloat(String key) {
		return getFloat(key, 0);
	}

	/**
	 * Values come back as stored strings, not typed values. Keys whose value is absent or fails
	 * its checksum are left out.
	 */
	public Map<String, ?> get() {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : keys()) {
			String value = read(key);
			if (value != null) {
				map.put(key, value);
			}
		}
		return map;
	}

	public boolean contains(String key) {
		return read(key) != null;
	}

	public void clear() {
		for (String key : keys()) {
			mManager.clearData(key);
		}
		mManager.clearData(KEYS);
	}

	public void remove(String key) {
		mManager.clearData(key);
		Set<String> keys = keys();
		if (keys.remove(key)) {
			saveKeys(keys);
		}
	}

	/**
	 * Nothing to do here, because every put and remove is saved at once.
	 */
	public void flush() {
	}
}
