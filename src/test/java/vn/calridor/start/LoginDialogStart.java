package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.qplaylogin.TestAccounts.clickForAlert;
import static vn.calridor.util.qplaylogin.TestAccounts.type;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.util.qplaylogin.ILoginEvent;
import vn.calridor.util.qplaylogin.LoginDialog;
import vn.calridor.util.qplaylogin.QplayLoginRestClient;
import vn.calridor.util.qplaylogin.RegisterDialog;
import vn.calridor.util.qplaylogin.TestAccounts;

/**
 * Start: the login dialog over an activity. Its register button opens the register dialog, where -Dstart.user
 * registers with -Dstart.password (and -Dstart.confirm, default the same); then the login dialog logs in with
 * -Dstart.login (default the same password). Prints each message shown and what the login saved.
 */
@RunWith(SdkTestRunner.class)
public class LoginDialogStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user", "player1"), password = System.getProperty("start.password", "secret1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		// The id sets tie the dialogs to the layout views the helpers type into.
		LoginDialog dialog = new LoginDialog(activity, TestAccounts.loginIds(), TestAccounts.registerIds(), new ILoginEvent() {
			public void onLoginSuccess(QplayLoginRestClient client, String id, String token, int code, String result, Exception e) {
				System.out.println("ILoginEvent.onLoginSuccess: id " + id + ", token " + token);
			}
			public void onLoginFailure(QplayLoginRestClient client, String id, String token, int code, String result, Exception e) {
				System.out.println("ILoginEvent.onLoginFailure: " + code);
			}
		});
		dialog.show();

		dialog.findView(R.id.button_regist).performClick();
		// The register dialog is taken as the last child added to the root view.
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
		RegisterDialog register = (RegisterDialog) root.getChildAt(root.getChildCount() - 1);
		type(register, R.id.text_login_name, user);
		type(register, R.id.text_password, password);
		type(register, R.id.text_confirm_password, System.getProperty("start.confirm", password));
		// clickForAlert returns the message the click brings up.
		System.out.println("register " + user + ": " + clickForAlert(register.findView(R.id.button_regist)));
		// The alert is closed with its negative button so it does not cover the login dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A successful register may close the dialog itself; otherwise it is closed here to get
		// back to the login dialog.
		if (!register.isFinished())
			register.finish();
		// Idle so the closing finishes before typing into the login dialog.
		shadowOf(Looper.getMainLooper()).idle();

		type(dialog, R.id.text_login_name, user);
		type(dialog, R.id.text_password, System.getProperty("start.login", password));
		System.out.println("login " + user + ": " + clickForAlert(dialog.findView(R.id.button_login)));
		// Shows what the login stored on the device, empty if the login failed.
		System.out.println("saved: " + TestAccounts.saved(activity));
	}
}
