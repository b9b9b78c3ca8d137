/*
 * Stand-in for the score service at highscore.example (127.0.0.1 through stubs/hosts), a handler of the web
 * stand-in. The real service is not rebuilt: this plain one keeps in memory what is posted to it.
 * /qplay/...  (QplayHighScoreClient, XML replies): client codes with their tokens for virtual users, signed
 *             score posts (checked with SecurityHighscoreManager against the virtual user's token or the token the
 *             account service issued at login), the rename of a virtual user to an account, and the score page.
 * /simple/... (HighScoreClient, plain text): client codes, names, best scores, the top ten and a player's place.
 * Each product keeps the best score of each player; places follow the scores, the earlier post first on a tie.
 */
package vn.calridor.stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import vn.calridor.util.security.SecurityHighscoreManager;

public class ScoreService implements WebServer.Handler {
	/** Virtual users' client codes and their tokens; simple client codes and their names. */
	private final Map<String, String> qplayTokens = new HashMap<String, String>(), simpleNames = new HashMap<String, String>();
	/** Product id → player → best score; a Qplay player is "0:name" (account) or "1:code" (virtual). */
	private final Map<String, Map<String, Long>> qplayScores = new HashMap<String, Map<String, Long>>(),
			simpleScores = new HashMap<String, Map<String, Long>>();
	private int lastCode = 1000;

	public synchronized String handle(WebServer.Request r) {
		if (r.path.startsWith("/qplay/view/"))
			return view(r.path.substring("/qplay/view/".length()).split("/", -1));
		if (!r.path.startsWith("/qplay/"))
			return simple(r.path, r.params);
		String error = null, code = null, token = null;
		if (r.path.equals("/qplay/client-code")) {
			code = "QP" + ++lastCode;
			token = UUID.randomUUID().toString().replace("-", "");
			qplayTokens.put(code, token);
		} else if (r.path.equals("/qplay/post-score")) {
			error = postQplayScore(r.param("user"), r.param("type"), r.param("score"), r.param("pid"), r.param("sha"));
		} else if (r.path.equals("/qplay/change-user")) {
			error = changeUser(r.param("virtual"), r.param("user"), r.param("sha"));
		} else {
			return null;
		}
		return "<result>" + tag("CLIENT_CODE", code) + tag("TOKEN", token) + tag("ERROR", error) + "</result>";
	}

	private String postQplayScore(String user, String type, String score, String pid, String sha) {
		String token = "1".equals(type) ? qplayTokens.get(user) : "0".equals(type) ? AccountService.token(user) : null;
		if (token == null)
			return "Không có người chơi " + user;
		if (!new SecurityHighscoreManager().getSHAHighscore(user, score, pid, token).equals(sha))
			return "Sai chữ ký";
		try {
			keepBest(qplayScores, pid, type + ":" + user, Long.parseLong(score));
		} catch (NumberFormatException e) {
			return "Điểm không hợp lệ: " + score;
		}
		return null;
	}

	private String changeUser(String virtual, String user, String sha) {
		String token = AccountService.token(user);
		if (token == null || !new SecurityHighscoreManager().getSHAHighscore(user, "0", "0", token).equals(sha))
			return "Sai chữ ký";
		if (qplayTokens.remove(virtual) == null)
			return "Không có người chơi " + virtual;
		for (Map.Entry<String, Map<String, Long>> product : qplayScores.entrySet()) {
			Long best = product.getValue().remove("1:" + virtual);
			if (best != null)
				keepBest(qplayScores, product.getKey(), "0:" + user, best);
		}
		return null;
	}

	/** The score page: the top ten of a product and the viewer's place (pid/P/chid/C/type/T/user/U). */
	private String view(String[] f) {
		String pid = f.length > 1 ? f[1] : "", type = f.length > 5 ? f[5] : "", user = f.length > 7 ? decode(f[7]) : "";
		List<String> ranking = ranking(qplayScores, pid);
		StringBuilder page = new StringBuilder("<html><body><h1>Qplay - điểm cao " + pid + "</h1><ol>");
		for (int i = 0; i < ranking.size() && i < 10; i++) {
			page.append("<li>").append(ranking.get(i).substring(2)).append(": ").append(qplayScores.get(pid).get(ranking.get(i))).append("</li>");
		}
		int place = ranking.indexOf(type + ":" + user) + 1;
		return page.append("</ol><p>").append(user).append(place > 0 ? ": hạng " + place : ": chưa có điểm").append("</p></body></html>").toString();
	}

	private String simple(String path, Map<String, String> p) {
		String code = p.get("code"), pid = p.get("pid");
		if (path.equals("/simple/client-code")) {
			code = "HS" + ++lastCode;
			simpleNames.put(code, "");
			return code;
		}
		if (path.equals("/simple/top-ten")) {
			StringBuilder lines = new StringBuilder();
			List<String> ranking = ranking(simpleScores, pid);
			for (int i = 0; i < ranking.size() && i < 10; i++)
				lines.append(row(pid, ranking, i)).append('\n');
			return lines.toString();
		}
		if (!simpleNames.containsKey(code))
			return "ERROR|Không có mã " + code;
		if (path.equals("/simple/post-name")) {
			simpleNames.put(code, p.get("name"));
			return "OK";
		} else if (path.equals("/simple/post-score")) {
			try {
				keepBest(simpleScores, pid, code, Long.parseLong(p.get("score")));
			} catch (NumberFormatException e) {
				return "ERROR|Điểm không hợp lệ: " + p.get("score");
			}
			return "OK";
		} else if (path.equals("/simple/position")) {
			List<String> ranking = ranking(simpleScores, pid);
			int i = ranking.indexOf(code);
			return i < 0 ? "\n\n" : row(pid, ranking, i - 1) + "\n" + row(pid, ranking, i) + "\n" + row(pid, ranking, i + 1);
		}
		return null;
	}

	/** "position|score" of the player at index i, "" when there is none. */
	private String row(String pid, List<String> ranking, int i) {
		return i < 0 || i >= ranking.size() ? "" : (i + 1) + "|" + simpleScores.get(pid).get(ranking.get(i));
	}

	private static void keepBest(Map<String, Map<String, Long>> scores, String pid, String player, long score) {
		Map<String, Long> product = scores.get(pid);
		if (product == null)
			scores.put(pid, product = new LinkedHashMap<String, Long>());
		Long best = product.get(player);
		if (best == null || score > best)
			product.put(player, score);
	}

	/** The players of a product, best first. */
	private static List<String> ranking(Map<String, Map<String, Long>> scores, String pid) {
		final Map<String, Long> product = scores.containsKey(pid) ? scores.get(pid) : new HashMap<String, Long>();
		List<String> players = new ArrayList<String>(product.keySet());
		players.sort((a, b) -> Long.compare(product.get(b), product.get(a)));
		return players;
	}

	private static String tag(String name, String value) {
		return value == null ? "" : "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
