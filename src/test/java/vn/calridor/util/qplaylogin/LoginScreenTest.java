package vn.calridor.util.qplaylogin;

import static org.junit.Assert.assertEquals;
import static vn.calridor.util.qplaylogin.TestAccounts.clickForAlert;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.AccountService;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

@RunWith(SdkTestRunner.class)
public class LoginScreenTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void registersThroughRegisterScreenThenLogsIn() throws Exception {
		// The controller lets TestAccounts open RegisterScreen from this LoginScreen and return
		// its result.
		ActivityController<LoginScreen> controller = TestAccounts.loginScreen();
		LoginScreen screen = controller.get();
		// RegisterScreen's new account comes back into the login form
		assertEquals("Đăng ký thành công", TestAccounts.registerFromLoginScreen(controller, "player5", "secret5", "secret5"));
		// Only the name is checked in the form. The login that follows succeeds with the password
		// returned along with it.
		assertEquals("player5", ((TextView) screen.findViewById(R.id.text_login_name)).getText().toString());

		assertEquals("Bạn đã đăng nhập thành công!", clickForAlert(screen.findViewById(R.id.button_login)));
		CalridorQplayLoginPreferenceManager store = CalridorQplayLoginPreferenceManager.getCalridorPreference(screen);
		assertEquals("player5", store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, null));
		assertEquals(AccountService.token("player5"), store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, null));

		// A stored regTimes of 3 reaches the device limit. The register button then answers with
		// the quota alert.
		store.saveValue("regTimes", 3);
		assertEquals("Bạn đã đăng ký đủ 3 tài khoản tối đa và không thể đăng ký thêm được nữa!",
				clickForAlert(screen.findViewById(R.id.button_regist)));
	}
}
