package vn.calridor.game;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vn.calridor.game.network.SunIncommingMessageListener;
import vn.calridor.game.yocity.network.IncommingMessageListener;

/** A listener for both socket clients: queues each event's message with its result appended. */
public class GameEvents implements IncommingMessageListener, SunIncommingMessageListener {
	/**
	 * Events may be added from another thread than the test's; the blocking queue lets next() wait
	 * for them.
	 */
	private final BlockingQueue<String[]> queue = new LinkedBlockingQueue<String[]>();

	private void add(String[] message, int result) {
		// One field longer than the message: {"LO"} with result 1 becomes {"LO", "1"}.
		String[] event = Arrays.copyOf(message, message.length + 1);
		event[message.length] = String.valueOf(result);
		queue.add(event);
	}

	/** The next event of this command (fails after 5 s); its last field is the result. */
	public String[] next(String command) throws InterruptedException {
		// Events of other commands are dropped while waiting, so ask for them in the order they
		// come. The 5 s limit counts again after each dropped event.
		for (String[] e; (e = queue.poll(5, TimeUnit.SECONDS)) != null;)
			if (e[0].equals(command))
				return e;
		throw new AssertionError("no " + command);
	}

	public static String result(String[] event) {
		return event[event.length - 1];
	}

	/** A server on a free port whose client is sent the parts a moment apart, then waited for until it goes; its port. */
	public static int serve(String... parts) throws IOException {
		// Port 0 picks a free port; loopback only, with a backlog of 1 for the single client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			try (server; Socket s = server.accept()) {
				for (String part : parts) {
					// The pause makes the parts likely to reach the client in separate reads, e.g.
					// a message split after its first byte.
					Thread.sleep(200);
					s.getOutputStream().write(part.getBytes("UTF-8"));
				}
				// Keeps the socket open until the client closes it or sends; then both sockets are
				// closed.
				s.getInputStream().read();
			} catch (Exception e) {
			}
		});
		// A daemon, so a client that never goes does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	public void onLoginEvent(String h, String[] m, int r) { add(m, r); }
	public void onCityEvent(String h, String[] m, int r) { add(m, r); }
	public void onChooseRoomEvent(String h, String[] m, int r) { add(m, r); }
	public void onChooseTableEvent(String h, String[] m, int r) { add(m, r); }
	public void onTableEvent(String h, String[] m, int r) { add(m, r); }
	public void onPlayingGameEvent(String h, String[] m, int r) { add(m, r); }
	public void onChatEvent(String h, String[] m, int r) { add(m, r); }
	/**
	 * Disconnects are not queued: next() never returns one.
	 */
	public void onDisconnectEvent(String h, String[] m, int r) {}
}
