package vn.calridor.stubs;

import java.io.InputStream;
import java.util.UUID;

/**
 * Stand-in for the Alvirix ad server (http://adsnet.example, a WebServer handler); the ad network is not rebuilt.
 * GET /ads/get-ad answers the ad of its small list for the widget_size asked, as the JSON {type, title, description,
 * target_url, img_url, client_id} that LoadNotificationAdapter's callers parse (a new client gets an id); a request
 * without widget_id gets 404. GET /ads/img/{n}.png serves ad n's image, a placeholder of the ad's size
 * in one colour (ads/{n}.png beside this class).
 */
public class AdServer implements WebServer.Handler {
	/** widget size, type (0 TEXT_ICON, 1 BANNER), title, description, target url; images 320x50, 300x250, 320x480 */
	private static final Object[][] ADS = {
		{ "SMALL", 0, "Calridor Racing", "Race for free", "http://link.games.example/game/1" },
		{ "LARGE", 1, "Calridor Chess", "Play chess online", "http://link.games.example/game/2" },
		{ "FULL_SCREEN", 1, "Calridor Farm", "Grow your farm", "http://link.games.example/game/3" },
	};

	@Override
	public Object handle(WebServer.Request request) throws Exception {
		String path = request.path;
		if (path.matches("/ads/img/\\d+\\.png")) {
			try (InputStream png = AdServer.class.getResourceAsStream("ads/" + path.substring(9))) {
				return png != null ? png.readAllBytes() : null;
			}
		}
		if (!path.equals("/ads/get-ad") || request.param("widget_id") == null) {
			return null;
		}
		for (int n = 0; n < ADS.length; n++) {
			Object[] ad = ADS[n];
			if (ad[0].equals(request.param("widget_size"))) {
				String clientId = request.param("client_id");
				return String.format("{\"type\":%d,\"title\":\"%s\",\"description\":\"%s\",\"target_url\":\"%s\","
						+ "\"img_url\":\"http://adsnet.example/ads/img/%d.png\",\"client_id\":\"%s\"}", ad[1], ad[2], ad[3],
						ad[4], n, clientId != null ? clientId : UUID.randomUUID().toString());
			}
		}
		return null;
	}
}
