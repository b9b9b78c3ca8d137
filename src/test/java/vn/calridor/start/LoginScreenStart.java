package vn.calridor.start;

import static vn.calridor.util.qplaylogin.TestAccounts.clickForAlert;
import static vn.calridor.util.qplaylogin.TestAccounts.type;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.util.qplaylogin.LoginScreen;
import vn.calridor.util.qplaylogin.TestAccounts;

/**
 * Start: LoginScreen. Its register button opens RegisterScreen, where -Dstart.user registers with -Dstart.password
 * (and -Dstart.confirm, default the same); back on LoginScreen it logs in with -Dstart.login (default the same
 * password). Prints each message shown and what the login saved.
 */
@RunWith(SdkTestRunner.class)
public class LoginScreenStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user", "player1"), password = System.getProperty("start.password", "secret1");
		// The controller is kept because registering drives the screen's lifecycle on the way to
		// RegisterScreen and back.
		ActivityController<LoginScreen> controller = TestAccounts.loginScreen();
		LoginScreen screen = controller.get();
		// The confirm password defaults to the password; a different one shows the mismatch
		// message.
		System.out.println("RegisterScreen, register " + user + ": "
				+ TestAccounts.registerFromLoginScreen(controller, user, password, System.getProperty("start.confirm", password)));
		// Typed only after returning from RegisterScreen, into the LoginScreen's own window.
		type(screen.getWindow().getDecorView(), R.id.text_login_name, user);
		type(screen.getWindow().getDecorView(), R.id.text_password, System.getProperty("start.login", password));
		System.out.println("LoginScreen, login " + user + ": " + clickForAlert(screen.findViewById(R.id.button_login)));
		// Shows what the login stored, empty if the login failed.
		System.out.println("saved: " + TestAccounts.saved(screen));
	}
}
