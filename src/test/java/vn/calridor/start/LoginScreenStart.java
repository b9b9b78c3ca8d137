package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.qplaylogin.TestAccounts.clickForAlert;
import static vn.calridor.util.qplaylogin.TestAccounts.type;

import android.Manifest;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.AccountService;
import vn.calridor.util.qplaylogin.Constant;
import vn.calridor.util.qplaylogin.LoginScreen;
import vn.calridor.util.qplaylogin.TestAccounts;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

/**
 * Start: LoginScreen. The account -Dstart.user with -Dstart.password exists on the account service's stand-in;
 * the screen logs in with -Dstart.login (default the same password). Prints the message shown and what was saved.
 */
@RunWith(SdkTestRunner.class)
public class LoginScreenStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user", "player1"), password = System.getProperty("start.password", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		System.out.println("account " + user + " on the service: " + (AccountService.register(user, password, "0", null, Constant.COMPANY_ID).startsWith("1") ? "registered" : "name taken"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class)
				.putExtra("vn.calridor.util.loginid", TestAccounts.loginIds())
				.putExtra("vn.calridor.util.registerid", TestAccounts.registerIds());
		LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
		type(screen.getWindow().getDecorView(), R.id.text_login_name, user);
		type(screen.getWindow().getDecorView(), R.id.text_password, System.getProperty("start.login", password));
		System.out.println("LoginScreen, login " + user + ": " + clickForAlert(screen.findViewById(R.id.button_login)));
		CalridorQplayLoginPreferenceManager store = CalridorQplayLoginPreferenceManager.getCalridorPreference(screen);
		System.out.println("saved: name " + store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, null)
				+ ", id " + store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_ID, null)
				+ ", token " + store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, null));
	}
}
