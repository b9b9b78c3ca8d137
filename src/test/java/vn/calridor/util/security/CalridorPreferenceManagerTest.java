package vn.calridor.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.SdkTestRunner;

@RunWith(SdkTestRunner.class)
public class CalridorPreferenceManagerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void storedValuesReadBackAndATamperedOneThrows() throws Exception {
		// These arguments place the file at data/vn.calridor.game/BUY under external storage, the
		// path the tamper step opens.
		CalridorPreferenceManager store = new CalridorPreferenceManager(ctx, "vn.calridor.game", "BUY", 1);
		store.saveValue("first_install", "1700000000000");
		store.saveValue("level", 3);
		store.saveValue("buy_first", true);
		store.saveValue("shared", 5);
		// A cleared key reads back as the caller's default, which is -1 below.
		store.clearData("shared");

		// A second instance on the same file, so the checks go through a fresh object.
		CalridorPreferenceManager again = new CalridorPreferenceManager(ctx, "vn.calridor.game", "BUY", 1);
		assertEquals("1700000000000", again.getStringValue("first_install", null));
		assertEquals(3, again.getIntValue("level", -1));
		assertTrue(again.getBooleanValue("buy_first", false));
		assertEquals(-1, again.getIntValue("shared", -1));

		// a hand edit of the file: the value of one key put under another
		File file = new File(Environment.getExternalStorageDirectory(), "data/vn.calridor.game/BUY");
		Properties entries = new Properties();
		entries.load(new FileInputStream(file));
		// The stored form of level is copied over first_install. The file is still valid
		// Properties, but the value no longer matches its key.
		entries.setProperty("first_install", entries.getProperty("level"));
		entries.store(new FileOutputStream(file), null);
		try {
			again.getStringValue("first_install", null);
			fail("tampered value read back");
		} catch (InvalidChecksumException expected) {
		}
	}

	@Test(expected = InvalidChecksumException.class)
	public void aPerDeviceValueDoesNotReadBackOnAnotherDevice() throws Exception {
		// The device id is set before saving. The login store's values are tied to it, so a change
		// to it makes the later read throw.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		CalridorQplayLoginPreferenceManager.getCalridorPreference(ctx).saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, "t0k3n");
		// With the same device id, the value reads back.
		assertEquals("t0k3n", CalridorQplayLoginPreferenceManager.getCalridorPreference(ctx).getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, null));
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
		CalridorQplayLoginPreferenceManager.getCalridorPreference(ctx).getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, null);
	}
}
