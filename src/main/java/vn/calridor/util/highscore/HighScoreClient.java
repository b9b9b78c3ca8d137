package vn.calridor.util.highscore;

import java.util.ArrayList;

import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.httpclient.CustomHttpClient.RequestMethod;

/**
 * The simple high-score service. Replies are plain text: a client code, or one
 * "position|score" line a row (an empty line where a neighbour is missing);
 * "ERROR|message" when refused.
 */
public class HighScoreClient {
	private static final String URL = "http://highscore.example/simple/";

	public static String doGetClientCode() throws Exception {
		return request("client-code");
	}

	public static void doPostScore(String code, String score, String productId) throws Exception {
		request("post-score", "code", code, "score", score, "pid", productId);
	}

	public static void doPostUserName(String code, String name) throws Exception {
		request("post-name", "code", code, "name", name);
	}

	public static ArrayList<HighScoreNode> getTopTen(String productId) throws Exception {
		ArrayList<HighScoreNode> list = new ArrayList<HighScoreNode>();
		// Empty lines, such as one left by a trailing newline, are skipped.
		for (String line : request("top-ten", "pid", productId).split("\n")) {
			if (line.length() > 0)
				list.add(toNode(line));
		}
		return list;
	}

	/**
	 * @return the player above, the player and the player below (null where there is none)
	 */
	public static HighScoreNode[] getPosition(String code, String productId) throws Exception {
		// Limit -1 keeps trailing empty strings, so an empty last line still means "no player
		// below". For example, "3|500\n4|450\n" gives three entries, the last one empty.
		String[] lines = request("position", "code", code, "pid", productId).split("\n", -1);
		HighScoreNode[] nodes = new HighScoreNode[3];
		// If the reply has fewer than three lines, the remaining slots stay null.
		for (int i = 0; i < 3 && i < lines.length; i++) {
			nodes[i] = lines[i].length() > 0 ? toNode(lines[i]) : null;
		}
		return nodes;
	}

	private static HighScoreNode toNode(String line) {
		// Field 0 is parsed as the position and field 1 is kept as text. A line without "|" or
		// with a non-numeric position throws.
		String[] field = line.split("\\|");
		return new HighScoreNode(field[1], Integer.parseInt(field[0]));
	}

	private static String request(String action, String... params) throws Exception {
		CustomHttpClient client = new CustomHttpClient(URL + action);
		// params come as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			client.addParam(params[i], params[i + 1]);
		}
		String result = client.request(RequestMethod.POST);
		// The six-character "ERROR|" prefix is cut off, and the rest becomes the exception
		// message.
		if (result.startsWith("ERROR|"))
			throw new Exception(result.substring(6));
		return result;
	}
}
