package vn.calridor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Alvirix ad server (http://adsnet.example), which is not rebuilt: GET /ads/get-ad answers the ad
 * of its small list for the widget_size asked, as the JSON {type, title, description, target_url, img_url,
 * client_id} that LoadNotificationAdapter's callers parse (a new client gets an id); a request without widget_id
 * gets 404. GET /ads/img/{n}.png serves ad n's image, a blank placeholder of the ad's size.
 */
public class AdServer implements HttpHandler {
	/** widget size, type (0 TEXT_ICON, 1 BANNER), title, description, target url, image width and height */
	private static final Object[][] ADS = {
		{ "SMALL", 0, "Calridor Racing", "Race for free", "http://link.games.example/game/1", 320, 50 },
		{ "LARGE", 1, "Calridor Chess", "Play chess online", "http://link.games.example/game/2", 300, 250 },
		{ "FULL_SCREEN", 1, "Calridor Farm", "Grow your farm", "http://link.games.example/game/3", 320, 480 },
	};

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/ads/img/") && path.endsWith(".png")) {
			int n = Integer.parseInt(path.substring(9, path.length() - 4));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage((Integer) ADS[n][5], (Integer) ADS[n][6], BufferedImage.TYPE_INT_ARGB), "png", png);
			send(ex, 200, "image/png", png.toByteArray());
			return;
		}
		if (path.equals("/ads/get-ad") && q.get("widget_id") != null) {
			for (int n = 0; n < ADS.length; n++) {
				Object[] ad = ADS[n];
				if (ad[0].equals(q.get("widget_size"))) {
					String clientId = q.containsKey("client_id") ? q.get("client_id") : UUID.randomUUID().toString();
					String json = String.format("{\"type\":%d,\"title\":\"%s\",\"description\":\"%s\",\"target_url\":\"%s\","
							+ "\"img_url\":\"http://adsnet.example/ads/img/%d.png\",\"client_id\":\"%s\"}",
							ad[1], ad[2], ad[3], ad[4], n, clientId);
					send(ex, 200, "application/json", json.getBytes("UTF-8"));
					return;
				}
			}
		}
		send(ex, 404, "text/plain", "no ad".getBytes("UTF-8"));
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
