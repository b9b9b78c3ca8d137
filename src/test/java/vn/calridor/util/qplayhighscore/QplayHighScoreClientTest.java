package vn.calridor.util.qplayhighscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.AccountService;
import vn.calridor.util.httpclient.CustomHttpClient;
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

	/** On login a virtual user's scores move to the account, signed with the login token; a wrong signature is refused. */
	@Test
	public void virtualUserRenamedOnLogin() throws Exception {
		QplayHighScoreGetClientCodeXMLHandler user = QplayHighScoreClient.getNewClientCode();
		String code = user.getClientCode();
		assertNull(QplayHighScoreClient.doPostScore(code, "1", "700", "9", security.getSHAHighscore(code, "700", "9", user.getToken())));
		String token = AccountService.register("player1", "secret1", "1", "", "1000").split("\\|")[6];

		assertFalse(QplayHighScoreClient.changeUser(code, "player1", security.getSHAHighscore("player1", "0", "0", user.getToken())));
		assertTrue(QplayHighScoreClient.changeUser(code, "player1", security.getSHAHighscore("player1", "0", "0", token)));
		assertTrue(view("player1", "0").contains("<li>player1: 700</li>"));
		assertTrue(view(code, "1").contains("chưa có điểm"));
	}

	private static String view(String user, String type) throws Exception {
		return new CustomHttpClient(QplayHighScoreClient.getViewScoreLink(user, type, "9", "1")).request(CustomHttpClient.RequestMethod.GET);
	}
}
