package vn.calridor.util.achievement.manager.network;

import android.content.Context;
import android.os.AsyncTask;

import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.ui.CalridorLoadParam;

/**
 * Sends an achievement the player reached to the achievement service (for the game's item product id, as the
 * achievement pages show it), and reports the answer
 * ("1|..." when accepted) to its listener on the UI thread.
 */
public class NetworkAchievementAdapter {
	public static final String URL = "http://achievement.qplay.example/achievement/send";
	public static final int TYPE_SEND_ACHIEVEMENT = 1;
	public static final int CODE_SUCCESS = 1;
	public static final int CODE_FAILURE = 2;
	public static final int CODE_CONNECTION_ERROR = 3;

	HttpEventListener eventListener;
	CustomHttpClient httpClient;

	public NetworkAchievementAdapter(HttpEventListener listener) {
		eventListener = listener;
		httpClient = new CustomHttpClient(URL);
	}

	public void sendAchievement(Context ctx, String userId, int typeId, int id) {
		// Each send builds a new client, so parameters of an earlier send are not carried over.
		httpClient = new CustomHttpClient(URL);
		httpClient.addParam("sng_id", userId);
		httpClient.addParam("type_id", "" + typeId);
		httpClient.addParam("achievement_id", "" + id);
		httpClient.addParam("product_id", new CalridorLoadParam(ctx).getItemProductID());
		httpClient.addParam("package", ctx.getPackageName());
		new RequestTask().execute();
	}

	private class RequestTask extends AsyncTask<String, Void, String> {
		/**
		 * Taken when the task is created. A later send that replaces httpClient does not change
		 * this request.
		 */
		final CustomHttpClient client = httpClient;

		@Override
		protected String doInBackground(String... arg0) {
			try {
				return client.request(CustomHttpClient.RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
				// A null result reaches onPostExecute as CODE_CONNECTION_ERROR.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (eventListener == null) {
				return;
			}
			if (result == null) {
				eventListener.onReceiveFailure(TYPE_SEND_ACHIEVEMENT, CODE_CONNECTION_ERROR, null);
			} else if ("1".equals(result.split("\\|")[0])) {
				eventListener.onReceiveSuccess(TYPE_SEND_ACHIEVEMENT, CODE_SUCCESS, result);
			} else {
				eventListener.onReceiveFailure(TYPE_SEND_ACHIEVEMENT, CODE_FAILURE, result);
			}
		}
	}
}
