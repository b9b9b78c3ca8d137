package vn.calridor.util.highscore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;

@RunWith(SdkTestRunner.class)
public class HighScoreUserInfoTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	/** The player's score is posted for the product given, then shown with its place between two other players'. */
	@Test
	public void postAndShowThePlace() throws Exception {
		// Scores of 500 and 100 are posted first, so 300 falls between them, at place 2.
		for (String score : new String[] { "500", "100" }) {
			HighScoreClient.doPostScore(HighScoreClient.doGetClientCode(), score, "77");
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		HighScoreUserInfo info = new HighScoreUserInfo(activity, "77");
		info.setScore(300);
		info.postScore();
		info.showHighscoreDialog();
		AlertDialog shown = null;
		// Waits for a dialog other than the progress dialog. Up to 1000 rounds, each idling the
		// looper and then sleeping 10 ms.
		for (int i = 0; i < 1000 && ((shown = ShadowAlertDialog.getLatestAlertDialog()) == null || shown instanceof ProgressDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("Với $300 điểm,\nbạn đứng thứ 2\n\nĐối thủ trên bạn: $500 điểm\n\nĐối thủ dưới bạn:\n$100 điểm",
				String.valueOf(shadowOf(shown).getMessage()));
	}
}
