package vn.calridor.util.qplaylogin.weblogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vn.calridor.SdkTestRunner;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

@RunWith(SdkTestRunner.class)
public class QplayAccountDialogTest {

	@Test
	public void theAccountPageLoginIsSavedReportedAndClosesTheDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This is a two-slot array because the anonymous listener can only capture final locals.
		final String[] result = new String[2];
		QplayAccountDialog dialog = new QplayAccountDialog(activity, new IQplayAccountEvent() {
			public void onLoginSuccess(String sngId, String email) {
				result[0] = sngId;
				result[1] = email;
			}
			public void onLoginFailure() {
			}
			public void onWebClose() {
			}
		});
		dialog.show();
		// show() loads the account page URL into the dialog's WebView.
		assertEquals(QplayAccountDialog.URL, shadowOf(dialog.mWebView).getLastLoadedUrl());

		// what the account page calls after a login
		((QplayAccountDialog.AccountWebInterface) shadowOf(dialog.mWebView).getJavascriptInterface("AccountWebInterface"))
				.onLoginSuccess("100001", "player1");
		// WebView calls its JavaScript interfaces off the main thread, so the idle runs whatever
		// the call posted there before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("100001", result[0]);
		assertEquals("player1", result[1]);
		CalridorQplayLoginPreferenceManager store = CalridorQplayLoginPreferenceManager.getCalridorPreference(activity);
		// Only the sngId is checked in the store; the email is checked through the callback.
		assertEquals("100001", store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_SNG_ID, null));
		assertTrue(dialog.isFinished());
	}

	@Test
	public void aToastAskedForOnAWorkerThreadIsShown() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null listener is enough, since only showToast is exercised.
		final QplayAccountDialog dialog = new QplayAccountDialog(activity, null);
		Thread worker = new Thread(new Runnable() {
			public void run() {
				dialog.showToast("Đăng nhập thành công");
			}
		});
		worker.start();
		// join makes sure showToast has been called before the looper runs. The toast is there
		// only after the idle.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast());
	}
}
