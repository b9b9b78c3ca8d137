/*
 * Stand-in for the Qplay account services, a handler of the web stand-in: connectdb.example/checkdb (the login and
 * register overlays, AccountServiceAdapter), auth-service.example/checkdb (LoginScreen and QplayLogin,
 * QplayLoginRestClient) and the web account page account.qplay.example/login (QplayAccountDialog). The real
 * services are not rebuilt: accounts live in memory; type=2 registers one, type=1 checks it and issues a new
 * token. Replies are what the clients split on '|': "1|id|name|sex|phone|company|token" (token at index 6), or
 * "0|message". The account page logs in the same accounts and reports through the page's AccountWebInterface.
 */
package vn.calridor.stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountService implements WebServer.Handler {
	private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private static final int PASSWORD = 0, SEX = 1, PHONE = 2, COMPANY = 3, ID = 4, TOKEN = 5;
	private static int lastId = 100000;

	/** Registers an account as type=2 does; returns the reply ("0|..." when the name is taken). */
	public static synchronized String register(String name, String password, String sex, String phone, String company) {
		if (name == null || name.isEmpty() || password == null || password.isEmpty())
			return "0|Thiếu tên đăng nhập hoặc mật khẩu";
		if (accounts.containsKey(name))
			return "0|Tên đăng nhập đã tồn tại";
		accounts.put(name, new String[] { password, sex == null ? "0" : sex, phone == null ? "" : phone,
				company == null ? "" : company, String.valueOf(++lastId), null });
		return login(name, password);
	}

	/** Logs in as type=1 does: a new token on success. */
	public static synchronized String login(String name, String password) {
		String[] a = accounts.get(name);
		if (a == null || !a[PASSWORD].equals(password))
			return "0|Tên đăng nhập hoặc mật khẩu không đúng";
		a[TOKEN] = UUID.randomUUID().toString().replace("-", "");
		return "1|" + a[ID] + "|" + name + "|" + a[SEX] + "|" + a[PHONE] + "|" + a[COMPANY] + "|" + a[TOKEN];
	}

	/** The token of the account's last login (null if none): what a service checks a signature against. */
	public static synchronized String token(String name) {
		String[] a = accounts.get(name);
		return a == null ? null : a[TOKEN];
	}

	/** Registers the three pages with the web stand-in, with no account yet. */
	static synchronized void install() {
		accounts.clear();
		AccountService service = new AccountService();
		WebServer.register("connectdb.example", "/checkdb", service);
		WebServer.register("auth-service.example", "/checkdb", service);
		WebServer.register("account.qplay.example", "/login", service);
	}

	@Override
	public String handle(WebServer.Request request) {
		Map<String, String> p = request.params;
		if (!request.path.startsWith("/checkdb"))
			return accountPage(p);
		if ("1".equals(p.get("type")))
			return login(p.get("username"), p.get("password"));
		if ("2".equals(p.get("type")))
			return register(p.get("username"), p.get("password"), p.get("sex"), p.get("phoneNumber"), p.get("company"));
		return "0|Yêu cầu không hợp lệ";
	}

	/** The account page: a login form; a login posted to it answers with the page's call of AccountWebInterface. */
	private static String accountPage(Map<String, String> p) {
		String script = "";
		if (p.containsKey("email")) {
			String[] reply = login(p.get("email"), p.get("password")).split("\\|");
			script = reply[0].equals("1")
					? "AccountWebInterface.onLoginSuccess('" + reply[1] + "', '" + reply[2].replace("'", "") + "');"
					: "AccountWebInterface.onLoginFailure();";
		}
		return "<html><body><form method='post' action='/login'>Email <input name='email'/>"
				+ " Mật khẩu <input name='password' type='password'/> <input type='submit' value='Đăng nhập'/></form>"
				+ "<script>" + script + "</script></body></html>";
	}
}
