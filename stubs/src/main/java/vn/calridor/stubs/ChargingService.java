/*
 * Stand-in for the WAP charging API, http://api.charging.example:8080/api/ (WapChargingAdapter, WapChargingDialog),
 * a handler of the web stand-in, answering "0|..." for success and "1|message" otherwise:
 * - get-msisdn?nw=<MCC+MNC>: "0|<phone number>|<option>" for Vinaphone 45202, Mobifone 45201 (option 2: its charges
 *   go through the two Mobifone links) and Viettel 45204, one number a network; another or no network is refused.
 * - charging?prize=&description=&...: with device= (the page WapChargingDialog shows) the purchase page, whose script
 *   reports to the bridge PaymentWebInterface: onPaymentSuccess(prize, result, receipt URL) when paid, else
 *   onPaymentDeny(); without device (WapChargingAdapter.purchase) "0|<prize>|<description>" when paid.
 * - get-link-mobi?<charging's parameters>: "0|<URL of Mobifone's confirmation page>" (mobi?...), a page that links
 *   the charge; get-charging-link-mobi?html=<that page>: "0|<the charge link in it>".
 * - receipt?prize=&description=: the receipt of a paid charge, which the page hands the app to download.
 * It is billing: a charge is unpaid unless a test's own call marks it paid, WebServer.markPaid("wap <prize> <description>").
 */
package vn.calridor.stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChargingService implements WebServer.Handler {
	static final String API = "http://api.charging.example:8080/api/";
	private static final Map<String, String> prefixes = Map.of("45202", "8491", "45201", "8490", "45204", "8498");
	private final Map<String, String> numbers = new HashMap<String, String>();

	static void install() {
		WebServer.register("api.charging.example", "/api/", new ChargingService());
	}

	@Override
	public synchronized String handle(WebServer.Request request) {
		String prize = request.param("prize"), description = request.param("description");
		String charge = "prize=" + encode(prize) + "&description=" + encode(description);
		boolean paid = WebServer.isPaid("wap " + prize + " " + description);
		switch (request.path.substring(5)) {
		case "get-msisdn":
			String nw = request.param("nw"), prefix = nw == null ? null : prefixes.get(nw);
			if (prefix == null)
				return "1|Không nhận ra mạng di động";
			return "0|" + numbers.computeIfAbsent(nw, n -> prefix + (1000001 + numbers.size())) + "|" + (nw.equals("45201") ? 2 : 1);
		case "charging":
			if (request.param("device") == null)
				return paid ? "0|" + prize + "|" + description : "1|Chưa thanh toán";
			return "<html><body><p>" + escape(request.param("message")) + "</p><p>" + (paid ? "Đã thanh toán " : "Chưa thanh toán ")
					+ prize + "đ: " + escape(description) + "</p><script>PaymentWebInterface." + (paid ? "onPaymentSuccess("
					+ prize + ",'0|" + prize + "','" + API + "receipt?" + charge + "')" : "onPaymentDeny()") + ";</script></body></html>";
		case "get-link-mobi":
			return "0|" + API + "mobi?" + request.params.entrySet().stream()
					.map(e -> e.getKey() + "=" + encode(e.getValue())).reduce((a, b) -> a + "&" + b).orElse("");
		case "mobi":
			return "<html><body><p>Mobifone: thanh toán " + prize + "đ</p><a href=\"" + API + "charging?" + charge
					+ "\">Đồng ý</a></body></html>";
		case "get-charging-link-mobi":
			Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(String.valueOf(request.param("html")));
			return link.find() ? "0|" + link.group(1) : "1|Không thấy link thanh toán";
		case "receipt":
			return paid ? "Đã thanh toán " + prize + "đ: " + description : null;
		}
		return null;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
