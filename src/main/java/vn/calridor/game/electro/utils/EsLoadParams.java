package vn.calridor.game.electro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The ElectroServer payment settings of the manifest meta-data (the vn.calridor.util.param.* family). */
public class EsLoadParams {
	private Bundle mMetaData;

	public EsLoadParams(Context context) {
		// If the package lookup fails, or the manifest has no meta-data, mMetaData stays null and
		// every getter returns null.
		try {
			mMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/** The SMS syntax of the purchase; null when unset, and the price record's smsPrefix is used. */
	public String getEsPaymentContentLevel1() {
		if (mMetaData == null)
			return null;
		return mMetaData.getString("vn.calridor.util.param.es_payment_content_level1");
	}
}
