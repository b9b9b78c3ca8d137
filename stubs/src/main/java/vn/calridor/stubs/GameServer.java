/*
 * Stand-in for the game server that the Sun and YoCity socket clients talk to (server.example:8888 and
 * game-server.example:8888, both 127.0.0.1 through stubs/hosts). The real server is not rebuilt: this plain one
 * reads the clients' `}PREFIX|field|...&` requests and answers each with the reply that MessageChecker and
 * SunMessageChecker parse, from the accounts, rooms, tables, players and friends it keeps in memory.
 * Registration adds an account, login checks it (a second login of one account kills the first), chat goes to
 * the other players in the same place (table, or lobby), friend messages to the friend. The card games
 * themselves are not played here (no money is won or lost), and scratch cards are always refused (unpaid).
 */
package vn.calridor.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

public class GameServer implements Runnable {
	public static final int PORT = 8888;
	public static final int ROOMS = 4, TABLES = 6, SEATS = 4, START_MONEY = 10000, MIN_BET = 200, POST_SCORE_MONEY = 100, TOP = 10;
	/** The price list sent for RQSMS: name|money (thousands)|gold (thousands)|kind|short code|syntax. */
	static final String PRICE_LIST = "Nap 10.000d|10|10|0|0701|YO NAP10|Nap 15.000d|15|20|0|0702|YO NAP15";

	private static GameServer running;

	private final ServerSocket serverSocket;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Table[]> rooms = new HashMap<String, Table[]>();
	private final List<Session> sessions = new ArrayList<Session>();

	/** Starts the server once (later calls, and a port already served, leave the running one). */
	public static synchronized void start() throws IOException {
		if (running != null)
			return;
		try {
			running = new GameServer(new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1")));
		} catch (BindException e) {
			return; // already served (by this server started from another class loader)
		}
		Thread thread = new Thread(running, "game-server");
		thread.setDaemon(true);
		thread.start();
	}

	private GameServer(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	@Override
	public void run() {
		while (true) {
			try {
				final Session session = new Session(serverSocket.accept());
				synchronized (this) {
					sessions.add(session);
				}
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(session);
					}
				}, "game-server-session");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads `}message&` frames until the client goes. */
	void serve(Session s) {
		try {
			InputStream in = new BufferedInputStream(s.socket.getInputStream());
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			boolean inFrame = false;
			for (int b; (b = in.read()) >= 0;) {
				if (b == '}') {
					frame.reset();
					inFrame = true;
				} else if (b == '&' && inFrame) {
					inFrame = false;
					handle(s, frame.toString("UTF-8"));
				} else if (inFrame) {
					frame.write(b);
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		synchronized (this) {
			leaveTable(s);
			sessions.remove(s);
		}
		try {
			s.socket.close();
		} catch (IOException e) {
		}
	}

	synchronized void handle(Session s, String message) {
		String[] f = message.split("\\|", -1);
		String cmd = f[0];
		Account me = s.account;
		if (cmd.equals("REGISTER")) {
			if (arg(f, 1).isEmpty() || arg(f, 2).isEmpty() || accounts.containsKey(f[1])) {
				s.send("REGISTER|0");
			} else {
				accounts.put(f[1], new Account(accounts.size() + 1, f[1], f[2], toInt(arg(f, 3))));
				AccountService.register(f[1], f[2], arg(f, 3), null, null); // one Qplay account: LoginScreen logs it in
				s.send("REGISTER|1|" + f[1] + "|1");
			}
		} else if (cmd.equals("LO")) {
			Account a = accounts.get(arg(f, 1));
			if (a == null || !a.password.equals(arg(f, 2))) {
				s.send("LO|0");
				return;
			}
			for (Session other : new ArrayList<Session>(sessions))
				if (other != s && other.account == a) {
					leaveTable(other);
					other.account = null;
					other.send("KILL");
				}
			leaveTable(s);
			s.account = a;
			s.game = null;
			s.room = -1;
			s.loginTime = System.currentTimeMillis();
			s.send("LO|1|1|" + ROOMS + "|" + SEATS + "|" + a.money + "|" + a.sex + "|" + a.hair + "|" + a.clothes + "|"
					+ a.hat + "|" + a.experience + "|1.0.9|1|" + POST_SCORE_MONEY + "|" + MIN_BET);
		} else if (me == null) {
			return; // everything else needs a logged-in player
		} else if (cmd.equals("RLO")) {
			leaveTable(s);
			s.account = null;
			s.send("RLO|1");
		} else if (cmd.equals("GA")) {
			leaveTable(s);
			s.game = arg(f, 1);
			s.room = -1;
			s.send(roomList(s.game));
		} else if (cmd.equals("RSE")) {
			leaveTable(s);
			s.room = -1;
			s.send(roomList(s.game));
		} else if (cmd.equals("SE")) {
			leaveTable(s);
			int room = toInt(arg(f, 1));
			s.room = room >= 0 && room < ROOMS ? room : 0;
			s.send(tableLists(s));
		} else if (cmd.equals("UDRO")) {
			s.send(tableLists(s));
		} else if (cmd.equals("RO")) {
			Table[] tables = tables(s);
			int id = toInt(arg(f, 1));
			if (tables == null || id < 0 || id >= TABLES || tables[id].seats.size() >= SEATS) {
				s.send(tableLists(s));
				return;
			}
			leaveTable(s);
			s.table = tables[id];
			s.ready = 0;
			s.table.seats.add(s);
			sendTable(s.table);
		} else if (cmd.equals("RRO")) {
			leaveTable(s);
			s.send(tableLists(s));
		} else if (cmd.equals("RE") && s.table != null) {
			s.ready = toInt(arg(f, 1));
			sendTable(s.table);
		} else if (cmd.equals("MS") && s.table != null) {
			s.table.bet = Math.max(MIN_BET, toInt(arg(f, 1)));
			for (Session seated : s.table.seats)
				seated.send("MS|" + s.table.bet);
		} else if (cmd.equals("KICK") && s.table != null && s.table.seats.get(0) == s) {
			for (Session seated : new ArrayList<Session>(s.table.seats))
				if (seated != s && seated.account.name.equals(arg(f, 1))) {
					seated.send("KICK|" + seated.account.name);
					leaveTable(seated);
				}
		} else if (cmd.equals("AF")) {
			Table[] tables = tables(s);
			int found = -1;
			for (int i = 0; tables != null && i < TABLES && found < 0; i++)
				if (tables[i] != s.table && tables[i].seats.size() < SEATS)
					found = i;
			s.send("AF|" + found);
		} else if (cmd.equals("I")) {
			Account a = accounts.get(arg(f, 1));
			s.send(a == null ? "I|" + arg(f, 1) : "I|" + a.name + "|" + a.money + "|" + avatar(a) + "|" + a.experience);
		} else if (cmd.equals("CHAT")) {
			for (Session other : sessions)
				if (other != s && other.account != null && other.table == s.table)
					other.send("CHAT|" + me.name + "|" + arg(f, 1));
		} else if (cmd.equals("CPASS")) {
			boolean ok = me.name.equals(arg(f, 1)) && me.password.equals(arg(f, 2)) && !arg(f, 3).isEmpty();
			if (ok)
				me.password = f[3];
			s.send("CPASS|" + (ok ? 1 : 0));
		} else if (cmd.equals("RQSMS")) {
			s.send("INFOSMS|" + PRICE_LIST);
		} else if (cmd.equals("SMSCODE")) {
			s.send("SMSCODE|0"); // refused: no card is paid here
		} else if (cmd.equals("HS")) {
			int score = toInt(arg(f, 1));
			if (score > me.score) {
				me.score = score;
				me.runtime = (int) ((System.currentTimeMillis() - s.loginTime) / 1000);
			}
		} else if (cmd.equals("TR")) {
			s.send(top("TR", a -> a.money));
		} else if (cmd.equals("MITS")) {
			s.send(top("MITS", a -> a.score));
		} else if (cmd.equals("MITL")) {
			StringBuilder times = new StringBuilder("RUNTIME");
			for (Account a : ranking(a -> a.score))
				times.append('|').append(a.runtime);
			s.send(top("MITL", a -> a.score), times.toString());
		} else if (cmd.equals("LF")) {
			StringBuilder list = new StringBuilder("LF");
			for (String name : me.friends) {
				Account a = accounts.get(name);
				list.append('|').append(name).append('|').append(avatar(a)).append('|').append(online(a) != null ? 1 : 0);
			}
			s.send(list.toString());
		} else if (cmd.equals("MF")) {
			Account a = accounts.get(arg(f, 1));
			if (a != null && a != me && !me.friends.contains(a.name) && online(a) != null) {
				a.requests.add(me.name);
				online(a).send("MF|" + me.name);
			}
		} else if (cmd.equals("RMF")) {
			String from = !arg(f, 2).isEmpty() ? f[2] : me.requests.isEmpty() ? "" : me.requests.iterator().next();
			if (!me.requests.remove(from))
				return;
			int answer = toInt(arg(f, 1));
			Account a = accounts.get(from);
			if (answer != 0) {
				me.friends.add(a.name);
				a.friends.add(me.name);
			}
			if (online(a) != null)
				online(a).send("RMF|" + answer + "|" + me.name);
		} else if (cmd.equals("SMS")) {
			Session friend = online(accounts.get(arg(f, 1)));
			if (friend != null && me.friends.contains(f[1]))
				friend.send("MSG|" + me.name + "|" + arg(f, 2));
		}
		// MV (a move in the city) and ERROR (a suggestion) need no answer
	}

	private Table[] tables(Session s) {
		if (s.game == null || s.room < 0)
			return null;
		String key = s.game + "/" + s.room;
		if (!rooms.containsKey(key)) {
			Table[] tables = new Table[TABLES];
			for (int i = 0; i < TABLES; i++)
				tables[i] = new Table(MIN_BET * (s.room + 1));
			rooms.put(key, tables);
		}
		return rooms.get(key);
	}

	/** GA: the number of players in each room of the game. */
	private String roomList(String game) {
		StringBuilder list = new StringBuilder("GA");
		for (int room = 0; room < ROOMS; room++) {
			int players = 0;
			for (Session s : sessions)
				if (s.account != null && s.room == room && game != null && game.equals(s.game))
					players++;
			list.append('|').append(players);
		}
		return list.toString();
	}

	/** The four lists of a room's tables: seats, bets, playing status and players. */
	private String[] tableLists(Session s) {
		Table[] tables = tables(s);
		if (tables == null)
			return new String[] { roomList(s.game) };
		StringBuilder us = new StringBuilder("US"), sm = new StringBuilder("SM"), play = new StringBuilder("ISPLAY"),
				se = new StringBuilder("SE");
		for (Table t : tables) {
			us.append('|').append(SEATS);
			sm.append('|').append(t.bet);
			play.append('|').append(0);
			se.append('|').append(t.seats.size());
		}
		return new String[] { us.toString(), sm.toString(), play.toString(), se.toString() };
	}

	/** Sends the table's state (names, players, money, ready flags) to everyone seated at it. */
	private void sendTable(Table t) {
		StringBuilder ro = new StringBuilder("RO|" + t.bet), info = new StringBuilder("INFO"), mo = new StringBuilder("MO"),
				re = new StringBuilder("RE");
		for (Session seated : t.seats) {
			Account a = seated.account;
			ro.append('|').append(a.name);
			info.append('|').append(a.id).append('|').append(avatar(a)).append('|').append(a.experience);
			mo.append('|').append(a.money);
			re.append('|').append(seated.ready);
		}
		ro.append("|0|0"); // the owner and the first to play: the first seated
		mo.append('|').append(t.bet);
		for (Session seated : t.seats)
			seated.send(ro.toString(), info.toString(), mo.toString(), re.toString());
	}

	private void leaveTable(Session s) {
		Table t = s.table;
		s.table = null;
		if (t != null && t.seats.remove(s) && !t.seats.isEmpty())
			sendTable(t);
	}

	private List<Account> ranking(ToIntFunction<Account> value) {
		List<Account> list = new ArrayList<Account>(accounts.values());
		list.sort(Comparator.comparingInt(value).reversed());
		return list.subList(0, Math.min(TOP, list.size()));
	}

	private String top(String prefix, ToIntFunction<Account> value) {
		StringBuilder top = new StringBuilder(prefix);
		for (Account a : ranking(value))
			top.append('|').append(a.name).append('|').append(avatar(a)).append('|').append(value.applyAsInt(a));
		return top.toString();
	}

	private Session online(Account a) {
		for (Session s : sessions)
			if (a != null && s.account == a)
				return s;
		return null;
	}

	private static String avatar(Account a) {
		return a.sex + "|" + a.hair + "|" + a.clothes + "|" + a.hat;
	}

	private static String arg(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static class Account {
		final int id;
		final String name;
		String password;
		final int sex;
		int money = START_MONEY, hair, clothes, hat, experience, score, runtime;
		final LinkedHashSet<String> friends = new LinkedHashSet<String>();
		final LinkedHashSet<String> requests = new LinkedHashSet<String>();

		Account(int id, String name, String password, int sex) {
			this.id = id;
			this.name = name;
			this.password = password;
			this.sex = sex;
		}
	}

	static class Table {
		int bet;
		final List<Session> seats = new ArrayList<Session>();

		Table(int bet) {
			this.bet = bet;
		}
	}

	static class Session {
		final Socket socket;
		Account account;
		String game;
		int room = -1;
		Table table;
		int ready;
		long loginTime;

		Session(Socket socket) {
			this.socket = socket;
		}

		/** Writes the frames in one piece, as `}message&` each. */
		void send(String... messages) {
			StringBuilder out = new StringBuilder();
			for (String m : messages)
				out.append('}').append(m).append('&');
			try {
				OutputStream os = socket.getOutputStream();
				os.write(out.toString().getBytes("UTF-8"));
				os.flush();
			} catch (IOException e) {
				// the client went away; its reader ends the session
			}
		}
	}
}
