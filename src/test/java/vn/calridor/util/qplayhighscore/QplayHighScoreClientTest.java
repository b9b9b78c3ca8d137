package vn.calridor.util.qplayhighscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.AccountService;
import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.qplaylogin.ILoginEvent;
import vn.calridor.util.qplaylogin.LoginDialog;
import vn.calridor.util.qplaylogin.QplayLoginRestClient;
import vn.calridor.util.qplaylogin.TestAccounts;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.security.SecurityHighscoreManager;

@RunWith(SdkTestRunner.class)
public class QplayHighScoreClientTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	private final SecurityHighscoreManager security = new SecurityHighscoreManager();

	/** A virtual user's signed score is kept and shows on the score page; a score not matching its signature is refused. */
	@Test
	public void virtualUserPostsAndViews() throws Exception {
		QplayHighScoreGetClientCodeXMLHandler user = QplayHighScoreClient.getNewClientCode();
		String sha = security.getSHAHighscore(user.getClientCode(), "1234", "9", user.getToken());
		assertNull(QplayHighScoreClient.doPostScore(user.getClientCode(), "1", "1234", "9", sha));
		assertEquals("Sai chữ ký", QplayHighScoreClient.doPostScore(user.getClientCode(), "1", "9999", "9", sha));

		String page = view(user.getClientCode(), "1");
		assertTrue(page, page.contains("<li>" + user.getClientCode() + ": 1234</li>") && page.contains("hạng 1"));
	}

	/** Logging in through LoginDialog moves the virtual user's scores to the account (signed with the login token). */
	@Test
	public void virtualUserRenamedOnLogin() throws Exception {
		QplayHighScoreGetClientCodeXMLHandler user = QplayHighScoreClient.getNewClientCode();
		String code = user.getClientCode();
		assertNull(QplayHighScoreClient.doPostScore(code, "1", "700", "9", security.getSHAHighscore(code, "700", "9", user.getToken())));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		CalridorQplayLoginPreferenceManager store = CalridorQplayLoginPreferenceManager.getCalridorPreference(activity);
		store.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, code);
		AccountService.register("player1", "secret1", "1", "", "1000");

		LoginDialog dialog = new LoginDialog(activity, TestAccounts.loginIds(), null, new ILoginEvent() {
			public void onLoginSuccess(QplayLoginRestClient c, String id, String token, int code, String result, Exception e) {
			}

			public void onLoginFailure(QplayLoginRestClient c, String id, String token, int code, String result, Exception e) {
			}
		});
		dialog.show();
		TestAccounts.type(dialog, R.id.text_login_name, "player1");
		TestAccounts.type(dialog, R.id.text_password, "secret1");
		assertEquals("Bạn đã đăng nhập thành công!", TestAccounts.clickForAlert(dialog.findView(R.id.button_login)));
		assertTrue(view("player1", "0").contains("<li>player1: 700</li>"));
		assertTrue(view(code, "1").contains("chưa có điểm"));
		assertEquals(code, store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, null));
	}

	private static String view(String user, String type) throws Exception {
		return new CustomHttpClient(QplayHighScoreClient.getViewScoreLink(user, type, "9", "1")).request(CustomHttpClient.RequestMethod.GET);
	}
}
