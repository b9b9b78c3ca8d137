/*
 * Stand-in for the Qplay achievement service at achievement.qplay.example (127.0.0.1 through stubs/hosts), a handler
 * of the web stand-in. The real service is not rebuilt: /achievement/send (NetworkAchievementAdapter's form POST:
 * sng_id, product_id, type_id, achievement_id) keeps in memory, per user, each achievement sent and replies
 * "1|message", or "0|message" for a missing user or an unknown achievement; /achievement/product and
 * /achievement/user (QplayAchievementDialog's web pages) list what the players of a product, or one user, sent.
 * Achievements are named from QplayAchievementUserInfo's lists (type 1 money, 2 time, 3 share; ids from 1).
 */
package vn.calridor.stubs;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.achievement.QplayAchievementUserInfo;

public class AchievementService implements WebServer.Handler {
	private static final QplayAchievementElement[][] TYPES = { QplayAchievementUserInfo.TYPE_MONEY,
			QplayAchievementUserInfo.TYPE_TIME, QplayAchievementUserInfo.TYPE_SHARE };
	/** User → the achievements sent, as "product_id:type_id:achievement_id", in the order sent. */
	private final Map<String, Set<String>> sent = new LinkedHashMap<String, Set<String>>();

	static void install() {
		WebServer.register("achievement.qplay.example", "/achievement/", new AchievementService());
	}

	public synchronized String handle(WebServer.Request r) {
		String user = r.param("sng_id") != null ? r.param("sng_id") : r.param("user_id"), product = r.param("product_id");
		if (r.path.equals("/achievement/send")) {
			if (user == null || user.isEmpty())
				return "0|Chưa đăng nhập Qplay";
			if (name(r.param("type_id"), r.param("achievement_id")) == null)
				return "0|Không có huy chương " + r.param("type_id") + ":" + r.param("achievement_id");
			sent.computeIfAbsent(user, u -> new LinkedHashSet<String>()).add(product + ":" + r.param("type_id") + ":" + r.param("achievement_id"));
			return "1|Đã gửi huy chương";
		}
		StringBuilder page = new StringBuilder("<html><body><h1>Qplay - huy chương</h1>");
		if (r.path.equals("/achievement/user"))
			page.append("<h2>").append(user).append("</h2><ul>").append(items(user, product)).append("</ul>");
		else if (!r.path.equals("/achievement/product"))
			return null;
		else
			for (String player : sent.keySet())
				if (items(player, product).length() > 0)
					page.append("<h2>").append(player).append("</h2><ul>").append(items(player, product)).append("</ul>");
		return page.append("</body></html>").toString();
	}

	/** The achievements a player sent in a product, as list items. */
	private String items(String player, String product) {
		StringBuilder items = new StringBuilder();
		for (String achievement : sent.getOrDefault(player, new LinkedHashSet<String>())) {
			String[] f = achievement.split(":");
			if (f[0].equals(product))
				items.append("<li>").append(name(f[1], f[2])).append("</li>");
		}
		return items.toString();
	}

	/** The name of an achievement, null for none. */
	private static String name(String typeId, String id) {
		try {
			return TYPES[Integer.parseInt(typeId) - 1][Integer.parseInt(id) - 1].getName();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
