package vn.calridor.util.qplayhighscore;

import android.util.Xml;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.httpclient.CustomHttpClient.RequestMethod;

/**
 * The Qplay score service: virtual users (client codes), signed score posts,
 * the rename of a virtual user to a Qplay account, and the score page.
 * Every reply is read by QplayHighScoreGetClientCodeXMLHandler.
 */
public class QplayHighScoreClient {
	private static final String URL = "http://highscore.example/qplay/";
	private static final String URL_VIEW = URL + "view/pid/<product_id>/chid/<channel_id>/type/<type>/user/<user>";

	/**
	 * Throws when the reply carries ERROR text. The client code and token can still be null if
	 * their tags are missing or empty.
	 */
	public static QplayHighScoreGetClientCodeXMLHandler getNewClientCode() throws Exception {
		QplayHighScoreGetClientCodeXMLHandler handler = request("client-code");
		if (handler.getError() != null)
			throw new Exception(handler.getError());
		return handler;
	}

	/**
	 * @param type "0" for a Qplay account, "1" for a virtual user
	 * @return null when the score was accepted, else the service's message
	 */
	public static String doPostScore(String user, String type, String score, String productId, String sha) throws Exception {
		// A null return means the score was accepted.
		return request("post-score", "user", user, "type", type, "score", score, "pid", productId, "sha", sha).getError();
	}

	/**
	 * Moves the scores of a virtual user to the Qplay account that just logged in.
	 */
	public static boolean changeUser(String virtualName, String userName, String sha) throws Exception {
		return request("change-user", "virtual", virtualName, "user", userName, "sha", sha).getError() == null;
	}

	public static String getViewScoreLink(String user, String type, String productId, String channel) throws UnsupportedEncodingException {
		// Only the user is URL-encoded; product, channel and type are inserted as given. A null
		// user becomes an empty path segment.
		return URL_VIEW.replace("<product_id>", productId).replace("<channel_id>", channel)
				.replace("<type>", type).replace("<user>", URLEncoder.encode(user == null ? "" : user, "UTF-8"));
	}

	private static QplayHighScoreGetClientCodeXMLHandler request(String action, String... params) throws Exception {
		CustomHttpClient client = new CustomHttpClient(URL + action);
		// params are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		for (int i = 0; i < params.length; i += 2) {
			client.addParam(params[i], params[i + 1]);
		}
		QplayHighScoreGetClientCodeXMLHandler handler = new QplayHighScoreGetClientCodeXMLHandler();
		Xml.parse(client.request(RequestMethod.POST), handler);
		return handler;
	}
}
