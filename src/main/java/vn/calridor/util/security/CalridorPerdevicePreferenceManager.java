package vn.calridor.util.security;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * A CalridorPreferenceManager whose values are bound to the device: its key and checksums are seeded with the
 * device's identity, so a store copied to another device does not read back.
 */
public class CalridorPerdevicePreferenceManager extends CalridorPreferenceManager {

	public CalridorPerdevicePreferenceManager(Context ctx, String folder, String name, int mode) {
		super(ctx, folder, name, mode);
	}

	/**
	 * Adds board, brand, device, model and ANDROID_ID to the folder/name seed, so a store read on
	 * another device throws InvalidChecksumException.
	 */
	@Override
	protected String getUniqueID() {
		return super.getUniqueID() + ":::" + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL
				+ Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
