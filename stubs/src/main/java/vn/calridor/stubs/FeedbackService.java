/*
 * Stand-in for the feedback service, a handler of the web stand-in: games-data.example/feedback/androidapp
 * (FeedbackAdapter's form POST). The real service is not rebuilt: it keeps each feedback it accepts (its form
 * fields) in memory, in order (received), and replies "1|<number>"; one without product_id or content is refused
 * with "-1|message" (FeedbackFields.RESULT_MISSING_PARAMETERS).
 */
package vn.calridor.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackService implements WebServer.Handler {
	private static final List<Map<String, String>> received = new ArrayList<Map<String, String>>();

	/** The feedback accepted since the server started, oldest first. */
	public static synchronized List<Map<String, String>> received() {
		return new ArrayList<Map<String, String>>(received);
	}

	static synchronized void install() {
		received.clear();
		WebServer.register("games-data.example", "/feedback/androidapp", new FeedbackService());
	}

	@Override
	public String handle(WebServer.Request request) {
		String productId = request.param("product_id"), content = request.param("content");
		if (productId == null || productId.trim().isEmpty() || content == null || content.trim().isEmpty())
			return "-1|Thiếu nội dung góp ý hoặc mã sản phẩm";
		synchronized (FeedbackService.class) {
			received.add(new LinkedHashMap<String, String>(request.params));
			return "1|" + received.size();
		}
	}
}
