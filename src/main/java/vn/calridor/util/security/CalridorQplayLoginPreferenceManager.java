package vn.calridor.util.security;

import android.content.Context;

/**
 * The Qplay login session of the device (account name, id, token, ...), shared by the games that use it.
 */
public class CalridorQplayLoginPreferenceManager extends CalridorPerdevicePreferenceManager {
	public static final String DATA_FIELD_NAME = "name";
	public static final String DATA_FIELD_PASSWORD = "password";
	public static final String DATA_FIELD_ID = "id";
	public static final String DATA_FIELD_TOKEN = "token";
	public static final String DATA_FIELD_VIRTUAL_NAME = "virtual_name";
	public static final String DATA_FIELD_SNG_ID = "sng_id";
	public static final String DATA_FIELD_PHONE_NUMBER = "phone_number";
	public static final String DATA_FIELD_EMAIL = "email";

	/**
	 * Fixed folder and name, so every app on the device using this class opens the same store.
	 * Being per-device, it does not read back elsewhere.
	 */
	private CalridorQplayLoginPreferenceManager(Context ctx) {
		super(ctx, "qstore/qplay", "QPLAYLOGIN", Context.MODE_PRIVATE);
	}

	public static CalridorQplayLoginPreferenceManager getCalridorPreference(Context ctx) {
		return new CalridorQplayLoginPreferenceManager(ctx);
	}
}
