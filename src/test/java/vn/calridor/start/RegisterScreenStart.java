package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.SdkTestRunner;
import vn.calridor.util.qplaylogin.RegisterScreen;
import vn.calridor.util.qplaylogin.RegisterScreenTest;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

/**
 * Start: RegisterScreen registers -Dstart.user with -Dstart.password (confirmed as -Dstart.confirm, default the same)
 * on the stand-in game server, on a device that has registered -Dstart.registered accounts before (default 0).
 */
@RunWith(SdkTestRunner.class)
public class RegisterScreenStart {

	@Test
	public void start() throws Exception {
		String password = System.getProperty("start.password", "secret1");
		// Stored before the screen opens so it reads this prior registration count.
		CalridorQplayLoginPreferenceManager.getCalridorPreference(RuntimeEnvironment.getApplication())
				.saveValue("regTimes", Integer.parseInt(System.getProperty("start.registered", "0")));
		RegisterScreen screen = RegisterScreenTest.open(RuntimeEnvironment.getApplication());
		// The screen can refuse at open, finishing or showing an alert; then only that message is
		// printed and no registration is tried.
		if (screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null) {
			System.out.println("RegisterScreen shows: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			return;
		}
		AlertDialog answer = RegisterScreenTest.register(screen, System.getProperty("start.user", "player1"), password,
				System.getProperty("start.confirm", password));
		System.out.println("RegisterScreen shows: " + shadowOf(answer).getMessage());
		RegisterScreenTest.close(answer);
		Intent result = shadowOf(screen).getResultIntent();
		// A result intent is set only when the registration went through; the stored count is read
		// back to show it was raised.
		if (result != null)
			System.out.println("RegisterScreen returns: username " + result.getStringExtra("username") + ", password "
					+ result.getStringExtra("password") + "; accounts registered on this device: "
					+ CalridorQplayLoginPreferenceManager.getCalridorPreference(screen).getIntValue("regTimes", 0));
	}
}
