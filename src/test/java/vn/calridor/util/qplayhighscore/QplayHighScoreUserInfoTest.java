package vn.calridor.util.qplayhighscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.qplaylogin.TestAccounts.clickForAlert;
import static vn.calridor.util.qplaylogin.TestAccounts.type;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.AccountService;
import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.qplayhighscore.webview.QplayHighscoreWebView;
import vn.calridor.util.qplaylogin.LoginDialog;
import vn.calridor.util.qplaylogin.TestAccounts;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

/** The Qplay high score of a game without payment (QplayHighScoreUserInfo as CalridorApplication builds it): sent over HTTP. */
@RunWith(SdkTestRunner.class)
public class QplayHighScoreUserInfoTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	/**
	 * setup() runs the activity lifecycle, so its window exists for the overlays that top() reads.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> events = new ArrayList<String>();
	/**
	 * A null payment manager makes the score go over HTTP rather than by SMS.
	 */
	final QplayHighScoreUserInfo info = new QplayHighScoreUserInfo(activity, new IQplayHighScoreListener() {
		public void onSendScoreSuccess(IQplayHighScoreUserInfo u, int type) { events.add("success"); }
		public void onSendScoreFailure(IQplayHighScoreUserInfo u, int type) { events.add("failure"); }
		public void onSendScoreDeny(IQplayHighScoreUserInfo u, int type) { events.add("deny"); }
		public void onLogoutSuccess(IQplayHighScoreUserInfo u, int type) { events.add("logout"); }
		public void onScoreViewClose(IQplayHighScoreUserInfo u, int type) { events.add("close"); }
		public boolean onValidBeforeSendScore(IQplayHighScoreUserInfo u, int type) { return true; }
	}, TestAccounts.loginIds(), TestAccounts.registerIds(), null);

	{
		// This initializer runs after info is built but before any test sends anything.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
	}

	/** The overlay shown last over the activity. */
	<T> T top() {
		// Idle first, so overlays posted to the main looper are attached before the last child is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
		// The cast is unchecked. A wrong expected type fails with ClassCastException at the
		// caller's assignment.
		return (T) root.getChildAt(root.getChildCount() - 1);
	}

	/** Asks to send the score and clicks Send in SendHighScoreDialog; waits for the listener's answer. */
	String send(long score) throws Exception {
		// Counting events first makes the loop wait for a new answer, not one left from an earlier
		// send.
		int before = events.size();
		info.setScore(score);
		info.sendScoreRawQuestionHandler("10.000 xu");
		SendHighScoreDialog dialog = top();
		dialog.findView(0).performClick();
		// The loop polls for up to 1000 × 10 ms, about 10 s. The answer comes from another thread
		// and lands on the main looper, so each pass idles it.
		for (int i = 0; i < 1000 && events.size() == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return events.get(events.size() - 1);
	}

	/** The score page that openScoreActivity shows in QplayHighscoreDialog. */
	String viewed() throws Exception {
		info.openScoreActivity();
		// The WebView is the first child of the overlay's first child.
		WebView view = (WebView) ((ViewGroup) ((ViewGroup) top()).getChildAt(0)).getChildAt(0);
		String url = shadowOf(view).getLastLoadedUrl();
		// The shadow WebView only records the URL, so the page is fetched directly.
		return new CustomHttpClient(url).request(CustomHttpClient.RequestMethod.GET);
	}

	@Test
	public void virtualUserPostsTwiceAndViews() throws Exception {
		assertEquals("success", send(900));
		// The virtual name is stored by the first send. The second send must post under the same
		// name.
		String code = CalridorQplayLoginPreferenceManager.getCalridorPreference(activity)
				.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, null);
		assertEquals("success", send(1200));
		String page = viewed();
		assertTrue(page, page.contains("<li>" + code + ": 1200</li>") && page.contains(code + ": hạng 1"));
	}

	/** Logging in from SendHighScoreDialog moves the virtual user's score to the account, which then posts; then logout. */
	@Test
	public void loginRenamesTheVirtualUserThenLogout() throws Exception {
		assertEquals("success", send(700));
		String code = CalridorQplayLoginPreferenceManager.getCalridorPreference(activity)
				.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, null);
		AccountService.register("player1", "secret1", "1", "", "1000");
		info.setScore(800);
		info.sendScoreRawQuestionHandler("10.000 xu");
		SendHighScoreDialog dialog = top();
		dialog.findView(1).performClick();
		LoginDialog login = top();
		type(login, R.id.text_login_name, "player1");
		type(login, R.id.text_password, "secret1");
		assertEquals("Bạn đã đăng nhập thành công!", clickForAlert(login.findView(R.id.button_login)));
		dialog.findView(0).performClick();
		// Waits for a second event: the first came from send(700).
		for (int i = 0; i < 1000 && events.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("success", events.get(1));
		String page = viewed();
		// The whole list is just player1, and the virtual name is gone from the page.
		assertTrue(page, page.contains("<ol><li>player1: 800</li></ol>") && !page.contains(code));

		info.logout();
		// Logout asks for confirmation. Only the positive button logs out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(info.isLogin());
		assertEquals("logout", events.get(events.size() - 1));
	}

	/** postScore, logged in: the score reaches the service from its worker thread, while the UI thread runs nothing. */
	@Test
	public void postScorePostsOffTheUiThread() throws Exception {
		AccountService.register("player2", "secret1", "1", "", "1000");
		info.postScore();
		LoginDialog login = top();
		type(login, R.id.text_login_name, "player2");
		type(login, R.id.text_password, "secret1");
		assertEquals("Bạn đã đăng nhập thành công!", clickForAlert(login.findView(R.id.button_login)));
		info.setScore(800);
		String url = info.getScoreWebActivity().getDataString();
		info.postScore();
		String page = "";
		// The page is polled for up to 500 × 10 ms without idling the main looper. The post must
		// complete without the UI thread.
		for (int i = 0; i < 500 && !page.contains("player2: 800"); i++) {
			Thread.sleep(10);
			page = new CustomHttpClient(url).request(CustomHttpClient.RequestMethod.GET);
		}
		assertTrue(page, page.contains("<li>player2: 800</li>"));
		// Idling only now delivers the success callback to the listener.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("success", events.get(events.size() - 1));
	}

	@Test
	public void aWrongSignatureIsRefused() throws Exception {
		assertEquals("success", send(300));
		// Replacing the stored token makes the next post's signature wrong.
		CalridorQplayLoginPreferenceManager.getCalridorPreference(activity).saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, "stolen");
		assertEquals("failure", send(99999));
		assertEquals("Có lỗi: Sai chữ ký", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
