package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.achievement.QplayAchievementUserInfoTest.find;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.AccountService;
import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.IQplayAchievementUserInfo;
import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.achievement.SendAchievementDialog;
import vn.calridor.util.achievement.webview.QplayAchievementWebView;
import vn.calridor.util.payment.PaymentDriver;
import vn.calridor.util.qplaylogin.weblogin.QplayAccountDialog;
import vn.calridor.util.security.CalridorPreferenceManager;

/**
 * Start: a game's QplayAchievementUserInfo (getInstance, no payment manager, so achievements go over HTTP) told of
 * -Dstart.money spent in a paid purchase (onPurchaseMoney, as the payment manager tells it after each one) and of a
 * 1 s game after -Dstart.minutes played in earlier sessions (kept in the achievement store); the send dialog of the
 * last achievement reached is shown and "Gửi" clicked. With no Qplay id the account page opens: the account
 * -Dstart.user (password -Dstart.password) logs in there with -Dstart.login, and the achievement is sent; then the
 * achievement page opens. Prints what each dialog and page shows and what reaches the game's listener.
 */
@RunWith(SdkTestRunner.class)
public class AchievementStart implements IQplayAchievementListener {
	@Rule
	public final WebServerRule web = new WebServerRule();

	/**
	 * Latest achievement the listener reported; still null after onStopGame means none was reached
	 * and the run ends there.
	 */
	private QplayAchievementElement last;
	/**
	 * Set by the success and failure callbacks only; it ends the wait for the send result.
	 */
	private boolean answered;

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user", "player1"), password = System.getProperty("start.password", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This class is passed as the listener, so the callbacks below record what the game would
		// hear.
		IQplayAchievementUserInfo info = QplayAchievementUserInfo.getInstance(activity, this).setDialogLayout(null, "5.000đ");

		int money = Integer.getInteger("start.money", 20000);
		System.out.println("Paid purchase of " + money);
		info.onPurchaseMoney(money);
		// Minutes to milliseconds; the default 12 gives 720000.
		long played = Long.getLong("start.minutes", 12) * 60000;
		System.out.println("Played " + played / 60000 + " min before, then a 1 s game");
		// Written before onStartGame so the store already holds the earlier play time when the 1 s
		// game is counted on top of it.
		new CalridorPreferenceManager(activity, "calridor_example", "ACHIEVEMENT.TIME", 1).saveValue("PLAYED_TIME", "" + played);
		info.onStartGame();
		// The sleep is what makes the game last about one second between start and stop.
		Thread.sleep(1000);
		info.onStopGame();
		if (last == null) {
			System.out.println("No achievement reached");
			return;
		}

		info.showSendAchievementDialog(last);
		SendAchievementDialog send = find(activity.getWindow().getDecorView(), SendAchievementDialog.class);
		System.out.println("Send dialog: " + PaymentDriver.texts(send));
		// Clicks the send button; with no Qplay id this opens the account page instead of sending
		// at once.
		find(send, Button.class).performClick();
		QplayAccountDialog login = find(activity.getWindow().getDecorView(), QplayAccountDialog.class);
		WebView page = find(login, WebView.class);
		System.out.println("Account page: " + shadowOf(page).getLastLoadedUrl());

		// The account must exist before the form is posted; a different -Dstart.login then gives a
		// failed login.
		AccountService.register(user, password, "0", null, null);
		// Posts the form the account page would send and reads back the script it answers with.
		String reply = post(QplayAccountDialog.URL, "email=" + URLEncoder.encode(user, "UTF-8") + "&password="
				+ URLEncoder.encode(System.getProperty("start.login", password), "UTF-8"));
		// Matches e.g. AccountWebInterface.onLoginSuccess('id', 'token'); group 1 is the method, 2
		// and 3 the arguments, which stay null for onLoginFailure().
		Matcher call = Pattern.compile("AccountWebInterface\\.(\\w+)\\((?:'([^']*)', '([^']*)')?\\)").matcher(reply);
		call.find(); // what the page's script calls
		System.out.println("Account page calls: " + call.group());
		// The bridge object is called directly, the way the page's script would call it.
		QplayAccountDialog.AccountWebInterface js = (QplayAccountDialog.AccountWebInterface) shadowOf(page).getJavascriptInterface("AccountWebInterface");
		if (call.group(1).equals("onLoginSuccess"))
			js.onLoginSuccess(call.group(2), call.group(3));
		else
			js.onLoginFailure();
		// Waits up to 500 × 20 ms = 10 s for the send result, idling the main looper so posted
		// callbacks run; after a failed login nothing is sent, so it does not wait.
		for (int i = 0; i < 500 && !answered && call.group(1).equals("onLoginSuccess"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle so the dialogs' closing is done before their state is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Send dialog " + (send.isFinished() ? "closed" : "still open") + ", account page " + (login.isFinished() ? "closed" : "still open"));

		info.openAchievementView();
		String url = shadowOf(find(activity.getWindow().getDecorView(), QplayAchievementWebView.class)).getLastLoadedUrl();
		System.out.println("Achievement page: " + url);
		try (InputStream in = new URL(url).openStream()) {
			// Strips tags and collapses spaces, so "<b>Top</b>  1" prints as "Top 1".
			System.out.println("  shows: " + new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]+>", " ").replaceAll(" +", " ").trim());
		}
	}

	/**
	 * setDoOutput makes this a POST with a UTF-8 form body; the whole reply is read as UTF-8 text.
	 */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Returning true lets every send go ahead.
	 */
	public boolean onValidBeforeSendAchievement(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		return true;
	}

	public void onAchievementReached(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		System.out.println("Listener: reached " + current.getName());
		last = current;
	}

	public void onSendAchievementSuccess(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		System.out.println("Listener: sent " + current.getName());
		answered = true;
	}

	public void onSendAchievementFailure(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		System.out.println("Listener: send failed " + current.getName());
		answered = true;
	}

	/**
	 * A deny leaves answered false, so the wait above runs its full 10 s.
	 */
	public void onSendAchievementDeny(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		System.out.println("Listener: send denied " + current.getName());
	}

	public void onAchievementViewClose(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		System.out.println("Listener: achievement page closed");
	}
}
