package calridor.social;

import android.app.Activity;
import android.content.Intent;

import vn.calridor.util.visit.VisitQplayActivity;

/**
 * The "Ngân hàng QPlay" payment: the Qplay bank's page, opened in a web view.
 */
public class SocialQplay {
	public static final String URL = "http://bank.qplay.example/";

	/**
	 * Opens VisitQplayActivity with URL under the "vn.calridor.util.url" extra key, so the
	 * receiving activity must read that same key.
	 */
	public void showWebView(Activity activity) {
		Intent intent = new Intent(activity, VisitQplayActivity.class);
		intent.putExtra("vn.calridor.util.url", URL);
		activity.startActivity(intent);
	}
}
