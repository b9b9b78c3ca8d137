package vn.calridor.util.qplaylogin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.R;
import vn.calridor.stubs.AccountService;
import vn.calridor.stubs.GameServer;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

/** Helpers for tests and Start commands that need a Qplay account (run with vn.calridor.WebServerRule). */
public class TestAccounts {

	/** The ids of the SDK's own calridor_login and calridor_register layouts. */
	public static LoginIDInfo loginIds() {
		// The last argument is the platform name; login() passes the same "ANDROID" to
		// doLoginDirectly.
		return new LoginIDInfo(R.layout.calridor_login, R.id.text_login_name, R.id.text_password, R.id.check_remember,
				R.id.button_login, R.id.button_regist, R.id.button_close, "ANDROID");
	}

	public static RegisterIDInfo registerIds() {
		return new RegisterIDInfo(R.layout.calridor_register, R.id.text_login_name, R.id.text_password,
				R.id.text_confirm_password, R.id.rdb_male, R.id.rdb_female, R.id.button_regist, R.id.button_close);
	}

	/** An account on the account services' stand-in, logged in on this device through QplayLogin (name, id, token saved). */
	public static void login(Context context, String name, String password) throws Exception {
		AccountService.register(name, password, "0", null, Constant.COMPANY_ID);
		// A refused login fails here rather than later, at a read of the saved name, id or token.
		if (!QplayLogin.doLoginDirectly(context, name, password, "ANDROID"))
			throw new AssertionError("login of " + name + " refused");
	}

	/** LoginScreen started as a game starts it, on the SDK's layouts. */
	public static ActivityController<LoginScreen> loginScreen() {
		// The permission is granted before setup(), so it is already in place for everything the
		// screen does while it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class)
				.putExtra("vn.calridor.util.loginid", loginIds()).putExtra("vn.calridor.util.registerid", registerIds());
		return Robolectric.buildActivity(LoginScreen.class, intent).setup();
	}

	/**
	 * Presses LoginScreen's register button and registers on the RegisterScreen it opens (on the game server's
	 * stand-in); its result goes back to LoginScreen. Returns RegisterScreen's message.
	 */
	public static String registerFromLoginScreen(ActivityController<LoginScreen> controller, String user, String password,
			String confirm) throws Exception {
		GameServer.start();
		LoginScreen screen = controller.get();
		screen.findViewById(R.id.button_regist).performClick();
		// This is the intent that opened RegisterScreen. It is passed back later as the request
		// the result answers.
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		// LoginScreen is paused, as it would be while RegisterScreen is in front. It is resumed
		// only after the result is delivered.
		controller.pause();
		RegisterScreen register = Robolectric.buildActivity(RegisterScreen.class, started).setup().get();
		View form = register.getWindow().getDecorView();
		type(form, R.id.text_login_name, user);
		type(form, R.id.text_password, password);
		type(form, R.id.text_confirm_password, confirm);
		// This is the message of the first new alert after the click. An alert that was already
		// showing is ignored.
		String message = clickForAlert(register.findViewById(R.id.button_regist));
		// The alert is closed with its negative button. The looper is then run so that whatever
		// the click posted has run before the result is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		register.finish();
		// RegisterScreen's result code and data go to LoginScreen, as onActivityResult would
		// receive them.
		shadowOf(screen).receiveResult(started, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		controller.resume();
		return message;
	}

	/** What the Qplay login store holds. */
	public static String saved(Context context) throws Exception {
		CalridorQplayLoginPreferenceManager store = CalridorQplayLoginPreferenceManager.getCalridorPreference(context);
		return "name " + store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, null)
				+ ", id " + store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_ID, null)
				+ ", token " + store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, null);
	}

	/** Types into the text fields of a view, by id. */
	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Clicks, then runs the main looper until a new alert (not a progress dialog) shows (10 s at most); returns its message. */
	public static String clickForAlert(View button) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog(), now;
		button.performClick();
		// The deadline is 10 s in nanoseconds: 10 × 1 000 000 000.
		long end = System.nanoTime() + 10000000000L;
		// The loop keeps going while the latest alert is the one from before the click, a
		// ProgressDialog (which is an AlertDialog), or not yet showing. now is dereferenced only
		// when it differs from before, so a null before is fine.
		while ((now = ShadowAlertDialog.getLatestAlertDialog()) == before || now instanceof ProgressDialog || !now.isShowing()) {
			if (System.nanoTime() > end)
				throw new AssertionError("no alert shown");
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives work off the main thread time to post its result before the next
			// idle.
			Thread.sleep(10);
		}
		// String.valueOf turns a null message into "null" instead of throwing.
		return String.valueOf(shadowOf(now).getMessage());
	}
}
