package vn.calridor.util.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.util.achievement.manager.network.NetworkAchievementAdapter;
import vn.calridor.util.achievement.webview.QplayAchievementWebView;
import vn.calridor.util.core;
import vn.calridor.util.qplaylogin.weblogin.QplayAccountDialog;
import vn.calridor.util.security.CalridorPreferenceManager;

/**
 * Runs the achievement flows through core as a game would. The test is the game's own listener, so
 * every callback it gets is recorded in events.
 */
@RunWith(SdkTestRunner.class)
public class QplayAchievementUserInfoTest implements IQplayAchievementListener {
	@Rule
	public final WebServerRule web = new WebServerRule();

	/** What reached the game's listener, as "reached|sent|failed|denied name". */
	final List<String> events = new ArrayList<String>();

	@Test
	public void moneySpentReachesTheHighestNewLevelOnce() throws Exception {
		init();
		core.user.achievement.onPurchaseMoney(20000); // as the payment manager tells it after a paid purchase
		core.user.achievement.onPurchaseMoney(5000); // 25 000: level 4 needs 30 000
		core.user.achievement.onPurchaseMoney(5000);
		// Only purchases that gain a level report one. The second purchase brings the total to 25
		// 000 and reports nothing. The third brings it to 30 000 and reports level 4.
		assertEquals(Arrays.asList("reached Đại gia cấp 3", "reached Đại gia cấp 4"), events);
	}

	@Test
	public void moneySpentBeforeTheAppStartsAgainStillCounts() throws Exception {
		init();
		core.user.achievement.onPurchaseMoney(20000);
		// A second init stands for a restart. Level 4 after only 10 000 more is reached only if
		// the earlier 20 000 was kept, and level 3 is not reported again.
		init(); // the app started again
		core.user.achievement.onPurchaseMoney(10000); // 30 000 in all: level 4
		assertEquals(Arrays.asList("reached Đại gia cấp 3", "reached Đại gia cấp 4"), events);
	}

	@Test
	public void twoAchievementsSentInARowThroughOneAdapterKeepTheirOwnUsers() throws Exception {
		Activity activity = init();
		List<Runnable> requests = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add); // both sent before either request runs
		NetworkAchievementAdapter adapter = new NetworkAchievementAdapter(null);
		adapter.sendAchievement(activity, "100001", 2, 1);
		adapter.sendAchievement(activity, "100002", 2, 2);
		// Both requests run only after both were queued, so each request has to carry the user it
		// was sent with.
		for (Runnable request : requests)
			request.run();
		// The first user's page must list just what was sent for that user.
		String url = "http://achievement.qplay.example/achievement/user?product_id=102&user_id=100001";
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<ul><li>Tập sự cấp 1</li></ul>"));
		}
	}

	@Test
	public void playTimeReachesATimeLevelAndATamperedLevelReadsAsNone() throws Exception {
		Activity activity = init();
		store(activity, "TIME").saveValue("PLAYED_TIME", "29990"); // played before, as an earlier session left it
		// Two games of at least 20 ms each, on top of 29 990, bring level 1, reported once.
		play();
		play();
		assertEquals(Arrays.asList("reached Tập sự cấp 1"), events);

		// a hand edit of the store: the played time's sealed value put under the level
		File file = new File(Environment.getExternalStorageDirectory(), "data/calridor_example/ACHIEVEMENT.TIME");
		// Copies the sealed value of PLAYED_TIME into LEVEL, so the value is valid in form but
		// stored under the wrong key.
		Properties entries = new Properties();
		entries.load(new FileInputStream(file));
		entries.setProperty("LEVEL", entries.getProperty("PLAYED_TIME"));
		entries.store(new FileOutputStream(file), null);
		play();
		// Level 1 is reported again: the copied value was read as no level rather than as a level
		// or an error.
		assertEquals(Arrays.asList("reached Tập sự cấp 1", "reached Tập sự cấp 1"), events);
	}

	@Test
	public void aShareCountsThroughOnActivityResultOnceIn30Seconds() throws Exception {
		Activity activity = init();
		core.param.onActivityResult(activity, this, 2007, Activity.RESULT_OK, null);
		// A second share within 30 seconds counts for nothing.
		core.param.onActivityResult(activity, this, 2007, Activity.RESULT_OK, null);
		store(activity, "SHARE").saveValue("LAST_TIME", "" + (System.currentTimeMillis() - 31000)); // 31 s later
		core.param.onActivityResult(activity, this, 2006, Activity.RESULT_OK, null);
		// The result with code 2006 added no level.
		assertEquals(Arrays.asList("reached Cởi mở cấp 1"), events);
		// LAST_TIME was moved back 31 s, so this share is outside the 30 seconds and counts.
		core.param.onActivityResult(activity, this, 2007, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("reached Cởi mở cấp 1", "reached Cởi mở cấp 2"), events);
	}

	@Test
	public void anAchievementIsSentOverHttpAfterTheQplayLoginAndShownOnTheUserPage() throws Exception {
		Activity activity = init();
		core.payment = null; // no payment manager: the achievement goes over HTTP
		// Index 4 of TYPE_TIME is the element named Tập sự cấp 5, as the event below shows.
		core.user.achievement.showSendAchievementDialog(QplayAchievementUserInfo.TYPE_TIME[4]);
		SendAchievementDialog send = find(activity.getWindow().getDecorView(), SendAchievementDialog.class);
		find(send, Button.class).performClick(); // "Gửi", with no Qplay id yet
		QplayAccountDialog login = find(activity.getWindow().getDecorView(), QplayAccountDialog.class);
		((QplayAccountDialog.AccountWebInterface) shadowOf(find(login, android.webkit.WebView.class))
				.getJavascriptInterface("AccountWebInterface")).onLoginSuccess("100007", "player7"); // what the account page calls
		// The send finishes off the main thread. Polls up to 500 × 20 ms, about 10 s, and idles
		// the main looper each round so the callback is delivered.
		for (int i = 0; i < 500 && events.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("sent Tập sự cấp 5"), events);
		// A successful send closes both the send dialog and the login dialog.
		assertTrue(send.isFinished() && login.isFinished());

		core.user.achievement.openAchievementView();
		String url = shadowOf(find(activity.getWindow().getDecorView(), QplayAchievementWebView.class)).getLastLoadedUrl();
		// The user page is opened for the id the login gave.
		assertTrue(url, url.contains("/achievement/user?product_id=102&") && url.endsWith("&user_id=100007"));
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<li>Tập sự cấp 5</li>"));
		}
	}

	/**
	 * Grants network state before core.init, builds a fresh activity and sets this test as the
	 * listener. Calling it again stands for a restart.
	 */
	private Activity init() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		core.init(activity);
		core.user.achievement.setContext(activity).setListener(this);
		return activity;
	}

	/** The achievement store of a kind, as the SDK keeps it. */
	private static CalridorPreferenceManager store(Activity activity, String kind) {
		// Same folder, file name and 1 as the SDK uses. For TIME this is the file the tamper step
		// edits by hand.
		return new CalridorPreferenceManager(activity, "calridor_example", "ACHIEVEMENT." + kind, 1);
	}

	/** A game played for 20 ms. */
	private void play() throws InterruptedException {
		// The sleep gives at least 20 ms between start and stop; it may take longer.
		core.user.achievement.onStartGame();
		Thread.sleep(20);
		core.user.achievement.onStopGame();
	}

	/** The first view of the type under root, depth first. */
	public static <T> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		// null when no view of the type is found.
		return null;
	}

	/**
	 * Allows every send, so the game never holds one back.
	 */
	public boolean onValidBeforeSendAchievement(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		return true;
	}

	public void onAchievementReached(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		events.add("reached " + current.getName());
	}

	public void onSendAchievementSuccess(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		events.add("sent " + current.getName());
	}

	public void onSendAchievementFailure(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		events.add("failed " + current.getName());
	}

	public void onSendAchievementDeny(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
		events.add("denied " + current.getName());
	}

	public void onAchievementViewClose(IQplayAchievementUserInfo info, QplayAchievementElement current, int type) {
	}
}
