/*
 * Stand-in for the two card billing services of the payment path, handlers of the web stand-in:
 * - the carrier scratch-card gateway, GET http://card.paygate.example:8080/PayGateURL/?iss=&code=&serial=&des=&user=&pass=
 *   (002 RestClient), answering "code|message|money": 01 accepted, 00 not found, 010 already used;
 * - the Qplay coupon host, POST http://xml.couponhost.example/coupon/index/pid/<pid>/code/<CODE>/chid/<ch>
 *   (CouponClient), answering the XML CouponXMLHandler reads: <result><VALUE/><MESSAGE/></result> or <result><ERROR/></result>.
 * They are billing: every card and coupon is unpaid (not found) unless a test's own call registers it with its
 * value (registerCard, registerCoupon); a registered one is accepted once, then reported as used.
 */
package vn.calridor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CardServices {
	private static final Map<String, Integer> paid = new ConcurrentHashMap<String, Integer>();
	private static final Set<String> used = ConcurrentHashMap.newKeySet();

	/** A test's own call: the carrier card (issuer VINA, MOBI or VT) is paid for, worth value. */
	public static void registerCard(String issuer, String code, String serial, int value) {
		paid.put("card:" + issuer + ":" + code + ":" + serial, value);
	}

	/** A test's own call: the Qplay coupon (code as typed; the client sends it upper-cased) is paid for, worth value. */
	public static void registerCoupon(String code, int value) {
		paid.put("coupon:" + code.toUpperCase(), value);
	}

	/** The value of a registered, unused item, which is used from now on; -1 if used before, 0 if unknown. */
	private static int spend(String key) {
		Integer value = paid.remove(key);
		if (value != null) {
			used.add(key);
			return value;
		}
		return used.contains(key) ? -1 : 0;
	}

	public static final HttpHandler PAYGATE = new HttpHandler() {
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> q = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			int value = spend("card:" + q.get("iss") + ":" + q.get("code") + ":" + q.get("serial"));
			answer(exchange, value > 0 ? "01|Nap the thanh cong|" + value
					: value < 0 ? "010|The da duoc su dung" : "00|The khong ton tai");
		}
	};

	public static final HttpHandler COUPON = new HttpHandler() {
		public void handle(HttpExchange exchange) throws IOException {
			String[] path = exchange.getRequestURI().getPath().split("/");
			String code = "";
			for (int i = 0; i + 1 < path.length; i++)
				if ("code".equals(path[i]))
					code = path[i + 1];
			int value = spend("coupon:" + code);
			answer(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>"
					+ (value > 0 ? "<VALUE>" + value + "</VALUE><MESSAGE>Nap the thanh cong</MESSAGE>"
					: value < 0 ? "<ERROR>The da duoc su dung</ERROR>" : "<ERROR>The khong ton tai</ERROR>") + "</result>");
		}
	};

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
