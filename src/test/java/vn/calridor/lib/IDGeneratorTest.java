package vn.calridor.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.SparseIntArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import vn.calridor.SdkTestRunner;

@RunWith(SdkTestRunner.class)
public class IDGeneratorTest {
	@Test
	public void pluginIdsMapToTheAppsResourcesOfTheSameName() {
		// Names the package whose R the plug-in ids are mapped to; it is set before the generator
		// is built.
		IDGenerator.initPackage("vn.calridor");
		SparseIntArray ids = new IDGenerator(Robolectric.buildActivity(Activity.class).setup().get()).getIDList();
		// Keys are the plug-in's own R ids, values are the app's ids of the same type and name.
		assertEquals(vn.calridor.R.layout.payment_card_landscape, ids.get(R.layout.payment_card_landscape));
		assertEquals(vn.calridor.R.id.btn_topup, ids.get(R.id.btn_topup));
		assertEquals(vn.calridor.R.string.payment_vina, ids.get(R.string.payment_vina));
		assertEquals(vn.calridor.R.color.payment_button_bg_normal, ids.get(R.color.payment_button_bg_normal));
		assertEquals(vn.calridor.R.drawable.payment_button_bg, ids.get(R.drawable.payment_button_bg));
		// A name with no resource in the app maps to 0, SparseIntArray's default.
		assertEquals(0, ids.get(R.drawable.facebook_icon)); // not in the app
	}
}
