/*
 * Stand-in for the two card billing services of the payment path, a handler of the web stand-in:
 * - the carrier scratch-card gateway, GET http://card.paygate.example:8080/PayGateURL/?iss=&code=&serial=&des=&user=&pass=
 *   (002 RestClient), answering "code|message|money": 01 accepted, 00 not found, 010 already used;
 * - the Qplay coupon host, POST http://xml.couponhost.example/coupon/index/pid/<pid>/code/<CODE>/chid/<ch>
 *   (CouponClient), answering the XML CouponXMLHandler reads: <result><VALUE/><MESSAGE/></result> or <result><ERROR/></result>.
 * They are billing: every card and coupon is unpaid (not found) unless a test's own call registers it with its
 * value (registerCard, registerCoupon); a registered one is accepted once, then reported as used.
 */
package vn.calridor.stubs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CardServices implements WebServer.Handler {
	private static final Map<String, Integer> paid = new HashMap<String, Integer>();
	private static final Set<String> used = new HashSet<String>();

	/** A test's own call: the carrier card (issuer VINA, MOBI or VT) is paid for, worth value. */
	public static synchronized void registerCard(String issuer, String code, String serial, int value) {
		paid.put("card " + issuer + " " + code + " " + serial, value);
	}

	/** A test's own call: the Qplay coupon is paid for, worth value (the client sends codes upper-cased). */
	public static synchronized void registerCoupon(String code, int value) {
		paid.put("coupon " + code.toUpperCase(), value);
	}

	/** The value of a registered, unused item, which is used from now on; -1 if it was used before, 0 if unknown. */
	private static synchronized int spend(String item) {
		Integer value = paid.remove(item);
		if (value != null) {
			used.add(item);
			return value;
		}
		return used.contains(item) ? -1 : 0;
	}

	/** Registers the two services with the web stand-in, with nothing paid yet. */
	static synchronized void install() {
		paid.clear();
		used.clear();
		CardServices service = new CardServices();
		WebServer.register("card.paygate.example", "/PayGateURL/", service);
		WebServer.register("xml.couponhost.example", "/coupon/", service);
	}

	@Override
	public String handle(WebServer.Request request) {
		if (request.host.equals("card.paygate.example")) {
			int value = spend("card " + request.param("iss") + " " + request.param("code") + " " + request.param("serial"));
			return value > 0 ? "01|Nạp thẻ thành công|" + value : value < 0 ? "010|Thẻ đã được sử dụng" : "00|Thẻ không tồn tại";
		}
		String[] path = request.path.split("/");
		String code = "";
		for (int i = 0; i + 1 < path.length; i++)
			if (path[i].equals("code"))
				code = path[i + 1];
		int value = spend("coupon " + code);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + (value > 0
				? "<VALUE>" + value + "</VALUE><MESSAGE>Nạp thẻ thành công</MESSAGE>"
				: "<ERROR>" + (value < 0 ? "Thẻ đã được sử dụng" : "Thẻ không tồn tại") + "</ERROR>") + "</result>";
	}
}
