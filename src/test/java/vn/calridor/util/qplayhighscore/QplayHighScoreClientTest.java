package vn.calridor.util.qplayhighscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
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

		String page = new CustomHttpClient(QplayHighScoreClient.getViewScoreLink(user.getClientCode(), "1", "9", "1"))
				.request(CustomHttpClient.RequestMethod.GET);
		assertTrue(page, page.contains("<li>" + user.getClientCode() + ": 1234</li>") && page.contains("hạng 1"));
	}
}
