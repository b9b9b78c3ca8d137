package vn.calridor.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Shares the player's score on Facebook: opens Facebook's web feed dialog of the game's app id with the game's name and the score. */
public class FacebookShareController {
	public static final String FEED_DIALOG_URL = "https://www.facebook.com/dialog/feed";
	/**
	 * Shared by every instance; set by initApp, which must run before any post.
	 */
	private static String gameName;
	private static String appID;
	private Activity activity;

	public static void initApp(String gameName, String appID) {
		FacebookShareController.gameName = gameName;
		FacebookShareController.appID = appID;
	}

	public FacebookShareController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * With name "Race" and score 120, the description is "Race: 120". Uri.Builder encodes each
	 * value.
	 */
	public void postScoreToWall(int score) {
		Uri uri = Uri.parse(FEED_DIALOG_URL).buildUpon().appendQueryParameter("app_id", appID)
				.appendQueryParameter("display", "touch").appendQueryParameter("name", gameName)
				.appendQueryParameter("description", gameName + ": " + score).build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
