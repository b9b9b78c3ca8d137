package vn.calridor.util.qplaylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.qplaylogin.TestAccounts.clickForAlert;
import static vn.calridor.util.qplaylogin.TestAccounts.type;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.AccountService;
import vn.calridor.stubs.WebServer;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

@RunWith(SdkTestRunner.class)
public class LoginDialogTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * loggedIn stays null unless onLoginSuccess runs.
	 */
	String[] loggedIn;

	@Before
	public void connected() {
		// Each test starts with network state permission granted.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
	}

	LoginDialog open() {
		LoginDialog dialog = new LoginDialog(activity, TestAccounts.loginIds(), TestAccounts.registerIds(), new ILoginEvent() {
			public void onLoginSuccess(QplayLoginRestClient client, String id, String token, int code, String result, Exception e) {
				loggedIn = new String[] { id, token };
			}
			public void onLoginFailure(QplayLoginRestClient client, String id, String token, int code, String result, Exception e) {
			}
		});
		dialog.show();
		return dialog;
	}

	/** The overlay shown last over the activity. */
	<T> T top() {
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
		return (T) root.getChildAt(root.getChildCount() - 1);
	}

	String stored(String field) throws Exception {
		return CalridorQplayLoginPreferenceManager.getCalridorPreference(activity).getStringValue(field, null);
	}

	@Test
	public void registerThenLogInThroughTheDialog() throws Exception {
		LoginDialog dialog = open();
		// The register button opens RegisterDialog as the new top overlay.
		dialog.findView(R.id.button_regist).performClick();
		RegisterDialog register = top();
		type(register, R.id.text_login_name, "player1");
		type(register, R.id.text_password, "secret1");
		type(register, R.id.text_confirm_password, "secret1");
		assertEquals("Đăng ký thành công", clickForAlert(register.findView(R.id.button_regist)));
		// The negative button closes the success alert and hands the new account back to the login
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// the new account comes back into the login dialog, which logs it in
		assertEquals("secret1", ((EditText) dialog.findView(R.id.text_password)).getText().toString());
		// The id and token passed to onLoginSuccess must be the ones stored in the preferences.
		assertEquals("Bạn đã đăng nhập thành công!", clickForAlert(dialog.findView(R.id.button_login)));
		assertEquals(AccountService.token("player1"), loggedIn[1]);
		assertEquals("player1", stored(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME));
		assertEquals(loggedIn[0], stored(CalridorQplayLoginPreferenceManager.DATA_FIELD_ID));
		assertEquals(loggedIn[1], stored(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		AccountService.register("player2", "secret2", "1", null, Constant.COMPANY_ID);
		LoginDialog dialog = open();
		type(dialog, R.id.text_login_name, "player2");
		type(dialog, R.id.text_password, "secret3");
		assertEquals("Tên đăng nhập hoặc mật khẩu không đúng!", clickForAlert(dialog.findView(R.id.button_login)));
		assertNull(loggedIn);
		// A refused login stores no token.
		assertNull(stored(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN));
	}

	@Test
	public void aNetworkErrorShowsTheNetworkMessage() throws Exception {
		// With the server stopped, registration fails with a connection error. Both RegisterDialog
		// and RegisterLayout must show the same network message.
		WebServer.stop();
		RegisterDialog dialog = new RegisterDialog(activity, TestAccounts.registerIds(), null);
		RegisterLayout layout = new RegisterLayout(activity, TestAccounts.registerIds(), null);
		// The same form steps are run on the dialog and on the layout.
		for (ViewGroup register : new ViewGroup[] { dialog, layout }) {
			type(register, R.id.text_login_name, "player3");
			type(register, R.id.text_password, "secret3");
			type(register, R.id.text_confirm_password, "secret3");
			assertEquals("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!", clickForAlert(register.findViewById(R.id.button_regist)));
		}
	}
}
