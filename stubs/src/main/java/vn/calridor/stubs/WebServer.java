/*
 * Stand-in for the Qplay web services that the SDK calls over HTTP (the *.example hosts, 127.0.0.1 through
 * stubs/hosts): one small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1, ports 80 and 8080,
 * dispatching each request on its Host header and path to the handler registered for them. The real services
 * are not rebuilt: each service's plain handler is registered in registerServices() and answers, in the format
 * its client parses, from what the request carries. Billing answers are unpaid unless a test's own call marks
 * the item paid (markPaid); nothing else does. Tests start and stop it through vn.calridor.WebServerRule.
 */
package vn.calridor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class WebServer {
	public static final int[] PORTS = { 80, 8080 };

	/** A service's answer to one request: the body (XML, HTML or text; a PNG image as byte[]), or null for 404. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** One request: method, host (without port), path, and the query and form parameters (first value of each). */
	public static class Request {
		public final String method, host, path, body;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(String method, String host, String path, String query, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.body = body;
			parse(query);
			parse(body);
		}

		public String param(String name) {
			return params.get(name);
		}

		private void parse(String encoded) {
			if (encoded == null || encoded.isEmpty())
				return;
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				params.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private static final Set<String> paid = new HashSet<String>();
	private static final List<HttpServer> servers = new ArrayList<HttpServer>();

	/** The services' handlers: each service adds its line here. */
	private static void registerServices() {
		register("adsnet.example", "/ads/", new AdServer());
		register("highscore.example", "/", new ScoreService());
		AccountService.install();
		ConfigService.install();
		FeedbackService.install();
		CardServices.install();
		AchievementService.install();
		ChargingService.install();
	}

	/**
	 * Registers the handler of host + path. A request goes to the handler of its exact path, else to that of the
	 * nearest enclosing folder registered (a path ending in "/"; "/" takes the whole host).
	 */
	public static void register(String host, String path, Handler handler) {
		handlers.put(host + path, handler);
	}

	/** Marks a billing item (in the form its service's handler looks up) paid, for a test's own purchase. */
	public static synchronized void markPaid(String item) {
		paid.add(item);
	}

	public static synchronized boolean isPaid(String item) {
		return paid.contains(item);
	}

	/** Starts the server with the services registered (a second call leaves the running one). */
	public static synchronized void start() throws IOException {
		if (!servers.isEmpty())
			return;
		registerServices();
		for (int port : PORTS) {
			HttpServer server;
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
			} catch (BindException e) {
				stop();
				throw new IOException("port " + port + " of 127.0.0.1 is taken (another stand-in running?)", e);
			}
			server.createContext("/", WebServer::serve);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "web-stand-in");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
			servers.add(server);
		}
	}

	/** Stops the server and forgets the handlers and paid items. */
	public static synchronized void stop() {
		for (HttpServer server : servers)
			server.stop(0);
		servers.clear();
		handlers.clear();
		paid.clear();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		Object answer;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			Handler handler = find(host, path);
			answer = handler == null ? null : handler.handle(new Request(exchange.getRequestMethod(), host, path,
					exchange.getRequestURI().getRawQuery(), body.toString(StandardCharsets.UTF_8)));
			if (answer == null) {
				status = 404;
				answer = "No stand-in for http://" + host + path;
			}
		} catch (Exception e) {
			status = 500;
			answer = e.toString();
		}
		String text = answer instanceof String ? (String) answer : "";
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer : text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : (text.startsWith("<?xml")
				? "text/xml" : text.startsWith("<") ? "text/html" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Handler find(String host, String path) {
		for (String prefix = path; ; prefix = prefix.substring(0, prefix.lastIndexOf('/', prefix.length() - 2) + 1)) {
			Handler handler = handlers.get(host + prefix);
			if (handler != null || prefix.equals("/") || prefix.isEmpty())
				return handler;
		}
	}
}
