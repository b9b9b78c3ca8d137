package vn.calridor.util.qplaylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.stubs.GameServer;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

@RunWith(SdkTestRunner.class)
public class RegisterScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** RegisterScreen opened as LoginScreen opens it, on the SDK's calridor_register layout. */
	public static RegisterScreen open(Application app) throws Exception {
		// open is called more than once in a test, and starts GameServer each time.
		GameServer.start();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		// The extra key and the RegisterIDInfo tie the screen to the calridor_register layout ids.
		Intent intent = new Intent(app, RegisterScreen.class).putExtra("vn.calridor.util.registerid",
				new RegisterIDInfo(R.layout.calridor_register, R.id.text_login_name, R.id.text_password,
						R.id.text_confirm_password, R.id.rdb_male, R.id.rdb_female, R.id.button_regist, R.id.button_close));
		return Robolectric.buildActivity(RegisterScreen.class, intent).setup().get();
	}

	/** Fills the form, presses register and returns the dialog that answers (after at most 5 s). */
	public static AlertDialog register(RegisterScreen screen, String user, String password, String confirm) throws Exception {
		// The alert shown before the click is remembered so it is not taken for the answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) screen.findViewById(R.id.text_login_name)).setText(user);
		((EditText) screen.findViewById(R.id.text_password)).setText(password);
		((EditText) screen.findViewById(R.id.text_confirm_password)).setText(confirm);
		screen.findViewById(R.id.button_regist).performClick();
		// Polls for up to 100 × 50 ms = 5 s. A ProgressDialog is an AlertDialog too, so the
		// waiting spinner is skipped.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != before && !(dialog instanceof ProgressDialog))
				return dialog;
			Thread.sleep(50);
		}
		throw new AssertionError("no answer");
	}

	public static void close(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void device() {
		// Each test runs under ANDROID_ID device-1 unless it changes it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@Test
	public void theThirdAccountIsTheLastOnADevice() throws Exception {
		// Starting from 2, one registration brings the count to 3, the limit.
		CalridorQplayLoginPreferenceManager.getCalridorPreference(app).saveValue("regTimes", 2);
		RegisterScreen screen = open(app);
		AlertDialog done = register(screen, "giang", "secret", "secret");
		assertEquals("Đăng ký thành công", shadowOf(done).getMessage().toString());
		close(done);
		// The result intent carries the name and password back to LoginScreen.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("giang", shadowOf(screen).getResultIntent().getStringExtra("username"));
		assertEquals("secret", shadowOf(screen).getResultIntent().getStringExtra("password"));
		assertEquals(3, CalridorQplayLoginPreferenceManager.getCalridorPreference(app).getIntValue("regTimes", 0));

		RegisterScreen full = open(app);
		// At the limit, opening the screen shows the quota alert at once. Closing it finishes the
		// screen.
		AlertDialog quota = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(quota).getMessage().toString().contains("3 tài khoản"));
		close(quota);
		assertTrue(full.isFinishing());
	}

	@Test
	public void aTamperedCountBlocksRegistration() throws Exception {
		CalridorQplayLoginPreferenceManager.getCalridorPreference(app).saveValue("regTimes", 1);
		// The count of 1 was saved under device-1. Read back under device-2 it must block
		// registration as if the limit were reached.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
		open(app);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("3 tài khoản"));
	}

	@Test
	public void aTakenNameIsRefused() throws Exception {
		RegisterScreen screen = open(app);
		close(register(screen, "hanh1", "secret", "secret"));
		AlertDialog taken = register(open(app), "hanh1", "other", "other");
		assertEquals("Tên đăng nhập này đã được sử dụng!", shadowOf(taken).getMessage().toString());
		// A refused name does not count: one success and one refusal leave the count at 1.
		assertEquals(1, CalridorQplayLoginPreferenceManager.getCalridorPreference(app).getIntValue("regTimes", 0));
	}
}
