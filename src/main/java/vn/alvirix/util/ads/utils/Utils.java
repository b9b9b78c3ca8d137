/*
 * Static helpers that read and write the client id through a CalridorPreferenceManager created
 * with the same fixed arguments on every call.
 */
package vn.alvirix.util.ads.utils;

import android.content.Context;

import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.CalridorPreferenceManager;

public class Utils {
	
	public static final CalridorPreferenceManager getPreferenceManager(Context ctx) {
		CalridorPreferenceManager spfManager = new CalridorPreferenceManager(ctx, "vn.alvirix", "prefs", 1);
		return spfManager;
	}

	public static final String getClientID(Context ctx) {
		// Get the clientID from preferences
		CalridorPreferenceManager spManager = Utils.getPreferenceManager(ctx);
		String id;
		try {
			// A missing value yields null, and an InvalidChecksumException is also turned into
			// null, so callers see one "no id" result for both cases.
			id = spManager.getStringValue("client_id", null);
		} catch (InvalidChecksumException e) {
			id = null;
		}

		return id;
	}

	public static final void setClientID(Context ctx, String clientId) {
		// Save the clientID to preferences
		CalridorPreferenceManager spManager = Utils.getPreferenceManager(ctx);
		spManager.saveValue("client_id", clientId);
	}
}
