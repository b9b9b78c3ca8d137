package vn.calridor.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Alvirix ad server (http://adsnet.example, a WebServer handler); the ad network is not rebuilt.
 * GET /ads/get-ad answers the ad of its small list for the widget_size asked, as the JSON {type, title, description,
 * target_url, img_url, client_id} that LoadNotificationAdapter's callers parse (a new client gets an id); a request
 * without widget_id gets 404. GET /ads/img/{n}.png serves ad n's image, a blank placeholder of the ad's size.
 */
public class AdServer implements WebServer.Handler {
	/** widget size, type (0 TEXT_ICON, 1 BANNER), title, description, target url, image width and height */
	private static final Object[][] ADS = {
		{ "SMALL", 0, "Calridor Racing", "Race for free", "http://link.games.example/game/1", 320, 50 },
		{ "LARGE", 1, "Calridor Chess", "Play chess online", "http://link.games.example/game/2", 300, 250 },
		{ "FULL_SCREEN", 1, "Calridor Farm", "Grow your farm", "http://link.games.example/game/3", 320, 480 },
	};

	@Override
	public Object handle(WebServer.Request request) throws Exception {
		String path = request.path;
		if (path.matches("/ads/img/\\d+\\.png")) {
			Object[] ad = ADS[Integer.parseInt(path.substring(9, path.length() - 4))];
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage((Integer) ad[5], (Integer) ad[6], BufferedImage.TYPE_INT_ARGB), "png", png);
			return png.toByteArray();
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
