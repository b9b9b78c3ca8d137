package vn.calridor.util.qplaylogin;

import static org.junit.Assert.assertEquals;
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
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

@RunWith(SdkTestRunner.class)
public class LoginScreenTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void logsInThenRefusesAFourthRegistration() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		AccountService.register("player5", "secret5", "0", null, Constant.COMPANY_ID);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class)
				.putExtra("vn.calridor.util.loginid", TestAccounts.loginIds())
				.putExtra("vn.calridor.util.registerid", TestAccounts.registerIds());
		LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
		type(screen.getWindow().getDecorView(), R.id.text_login_name, "player5");
		type(screen.getWindow().getDecorView(), R.id.text_password, "secret5");

		assertEquals("Bạn đã đăng nhập thành công!", clickForAlert(screen.findViewById(R.id.button_login)));
		CalridorQplayLoginPreferenceManager store = CalridorQplayLoginPreferenceManager.getCalridorPreference(screen);
		assertEquals("player5", store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, null));
		assertEquals(AccountService.token("player5"), store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, null));

		store.saveValue("regTimes", 3);
		assertEquals("Bạn đã đăng ký đủ 3 tài khoản tối đa và không thể đăng ký thêm được nữa!",
				clickForAlert(screen.findViewById(R.id.button_regist)));
	}
}
