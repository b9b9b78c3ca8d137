package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.util.highscore.HighScoreUserInfo;
import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.qplayhighscore.IQplayHighScoreListener;
import vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;
import vn.calridor.util.qplaylogin.TestAccounts;

/**
 * Start: a game without payment sends a score (-Dstart.score) to the Qplay high score from an activity, as a new
 * virtual user or, with -Dstart.user, as that Qplay account (registered on the stand-in and logged in first), then
 * opens the score page; the same score goes to the simple high score, whose dialog shows the player's place.
 */
@RunWith(SdkTestRunner.class)
public class QplayHighScoreStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Set only by the listener callbacks; stays null until one fires, which ends the wait loop
	 * below.
	 */
	String event;

	@Test
	public void start() throws Exception {
		int score = Integer.parseInt(System.getProperty("start.score", "1500"));
		String user = System.getProperty("start.user");
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		// Only with -Dstart.user; otherwise the score goes out as a new virtual user.
		if (user != null)
			TestAccounts.login(activity, user, "secret1");
		QplayHighScoreUserInfo info = new QplayHighScoreUserInfo(activity, new IQplayHighScoreListener() {
			public void onSendScoreSuccess(IQplayHighScoreUserInfo u, int type) { event = "sent"; }
			// The reason is the latest alert's message, or null when none is shown.
			public void onSendScoreFailure(IQplayHighScoreUserInfo u, int type) { event = "failed: " + alert(); }
			public void onSendScoreDeny(IQplayHighScoreUserInfo u, int type) { event = "denied"; }
			public void onLogoutSuccess(IQplayHighScoreUserInfo u, int type) { }
			public void onScoreViewClose(IQplayHighScoreUserInfo u, int type) { }
			// Returning true lets every send go ahead.
			public boolean onValidBeforeSendScore(IQplayHighScoreUserInfo u, int type) { return true; }
		}, TestAccounts.loginIds(), TestAccounts.registerIds(), null);
		info.prepareUserInfo();
		info.setScore(score);
		info.sendScoreRawQuestionHandler("10.000 xu");
		// Depends on the SendHighScoreDialog view tree: the send button has id 0, and its
		// grandparent's first child holds the question text.
		View send = ((ViewGroup) top()).findViewById(0);
		System.out.println("SendHighScoreDialog: " + ((TextView) ((ViewGroup) send.getParent().getParent()).getChildAt(0)).getText());
		send.performClick();
		// Up to 1000 rounds of about 10 ms, i.e. roughly 10 s, for a callback to set event.
		for (int i = 0; i < 1000 && event == null; i++)
			idle();
		System.out.println("Qplay high score: " + event);
		info.openScoreActivity();
		// The score page's WebView is taken as the first child of the top view's first child.
		String url = shadowOf((WebView) ((ViewGroup) ((ViewGroup) top()).getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
		System.out.println("QplayHighscoreDialog " + url + ":\n" + new CustomHttpClient(url).request(CustomHttpClient.RequestMethod.GET));

		HighScoreUserInfo simple = new HighScoreUserInfo(activity, System.getProperty("start.product", "102"));
		simple.setScore(score);
		simple.postScore();
		simple.showHighscoreDialog();
		// Waits while the latest alert is still the ProgressDialog, up to about 10 s, so the
		// dialog read next is the result.
		for (int i = 0; i < 1000 && (ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++)
			idle();
		System.out.println("simple high score: " + alert());
	}

	/**
	 * Idles first so views posted to the main looper are attached; the last child of the root is
	 * the newest view.
	 */
	View top() {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
		return root.getChildAt(root.getChildCount() - 1);
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf prints a null message as "null" rather than failing.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * The sleep gives worker threads time between idles; an interruption only shortens one wait.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}
}
