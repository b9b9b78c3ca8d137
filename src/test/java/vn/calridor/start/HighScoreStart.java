package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.util.highscore.HighScoreClient;
import vn.calridor.util.highscore.HighScoreNode;
import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.qplayhighscore.QplayHighScoreClient;
import vn.calridor.util.qplayhighscore.QplayHighScoreGetClientCodeXMLHandler;
import vn.calridor.util.qplayhighscore.webview.QplayHighscoreWebView;
import vn.calridor.util.security.SecurityHighscoreManager;

/**
 * Start: a score (-Dstart.score) of a product (-Dstart.product) posted by a new virtual user to the Qplay high
 * score and viewed in the score page over an activity; then posted to the simple high score and its place shown.
 */
@RunWith(SdkTestRunner.class)
public class HighScoreStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		String score = System.getProperty("start.score", "1500"), pid = System.getProperty("start.product", "1001");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		QplayHighScoreGetClientCodeXMLHandler user = QplayHighScoreClient.getNewClientCode();
		String sha = new SecurityHighscoreManager().getSHAHighscore(user.getClientCode(), score, pid, user.getToken());
		String error = QplayHighScoreClient.doPostScore(user.getClientCode(), "1", score, pid, sha);
		System.out.println("Qplay: " + score + " by " + user.getClientCode() + ": " + (error == null ? "accepted" : error));
		QplayHighscoreWebView view = new QplayHighscoreWebView(activity, new ProgressBar(activity),
				QplayHighScoreClient.getViewScoreLink(user.getClientCode(), "1", pid, "1"));
		activity.setContentView(view);
		String url = shadowOf(view).getLastLoadedUrl();
		System.out.println("score page " + url + ":\n" + new CustomHttpClient(url).request(CustomHttpClient.RequestMethod.GET));

		String code = HighScoreClient.doGetClientCode();
		try {
			HighScoreClient.doPostScore(code, score, pid);
			HighScoreNode[] place = HighScoreClient.getPosition(code, pid);
			System.out.println("simple: " + code + " with " + place[1].strUserScore + " is number " + place[1].intPosition);
		} catch (Exception e) {
			System.out.println("simple: " + score + " by " + code + ": " + e.getMessage());
		}
	}
}
