/*
 * Stand-in for the remote-config service, a handler of the web stand-in:
 * xml.config.example/product/list-config/product_id/<product_id>/chid/<channel_id> (ConfigClient). The real service
 * is not rebuilt: it answers the settings it is started with (serve), for the product they were given for, in the
 * form that ConfigClient's comment shows: <result><config><key>K</key><value>V</value></config>...<ERROR></ERROR></result>.
 * A product it has no settings for gets <result><ERROR>message</ERROR></result>.
 */
package vn.calridor.stubs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigService implements WebServer.Handler {
	private static final Map<String, Map<String, String>> products = new HashMap<String, Map<String, String>>();

	/** Serves these settings (VERSION_CODE, VERSION_UPDATE_FORCE, MARKET_LINK, QPLAY_LINK, ...) for the product. */
	public static synchronized void serve(String productId, Map<String, String> settings) {
		products.put(productId, new LinkedHashMap<String, String>(settings));
	}

	static synchronized void install() {
		products.clear();
		WebServer.register("xml.config.example", "/product/list-config/", new ConfigService());
	}

	@Override
	public String handle(WebServer.Request request) {
		String[] parts = request.path.split("/");
		String productId = null;
		for (int i = 0; i + 1 < parts.length; i++)
			if ("product_id".equals(parts[i]))
				productId = parts[i + 1];
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
		synchronized (ConfigService.class) {
			Map<String, String> settings = products.get(productId);
			if (settings == null)
				return xml.append("<ERROR>Không có cấu hình cho sản phẩm ").append(escape(productId))
						.append("</ERROR></result>").toString();
			for (Map.Entry<String, String> e : settings.entrySet())
				xml.append("<config><key>").append(escape(e.getKey())).append("</key><value>")
						.append(escape(e.getValue())).append("</value></config>");
		}
		return xml.append("<ERROR></ERROR></result>").toString();
	}

	private static String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
