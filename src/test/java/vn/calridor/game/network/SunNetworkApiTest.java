package vn.calridor.game.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.calridor.game.GameEvents.result;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.SdkTestRunner;
import vn.calridor.game.GameEvents;
import vn.calridor.stubs.GameServer;

@RunWith(SdkTestRunner.class)
public class SunNetworkApiTest {

	/**
	 * The REGISTER event is waited for before logging in, so the LO event read next is the
	 * login's.
	 */
	static SunNetworkApi login(String name, GameEvents events) throws InterruptedException {
		SunNetworkApi api = new SunNetworkApi();
		assertTrue(api.connect(new SunMessageChecker(api)));
		api.registIncommingMessageListener(SunMessageChecker.POSITION_LOGIN_SCREEN, events);
		api.doRegist(name, "pw", "1");
		events.next("REGISTER");
		api.doLogin(name, "pw");
		assertEquals("1", result(events.next("LO")));
		return api;
	}

	/** A client of GameEvents.serve(parts). */
	static SunNetworkApi serve(GameEvents events, String... parts) throws IOException {
		SunNetworkApi api = new SunNetworkApi();
		// Connects to the serve() socket instead of GameServer, so the raw bytes of each test
		// reach the client.
		assertTrue(api.connect(new SunMessageChecker(api), "127.0.0.1", GameEvents.serve(parts)));
		api.registIncommingMessageListener(SunMessageChecker.POSITION_LOGIN_SCREEN, events);
		return api;
	}

	@Before
	public void startServer() throws Exception {
		GameServer.start();
	}

	@Test
	public void loginJoinTableAndChat() throws Exception {
		GameEvents a = new GameEvents(), b = new GameEvents();
		SunNetworkApi dung = login("dung", a), em = login("em", b);
		assertEquals(GameServer.ROOMS, dung.maxRoom);

		dung.doGotoGame(3);
		a.next("GA");
		assertEquals(GameServer.ROOMS, dung.rooms.length);
		dung.doGotoRoom(1);
		a.next("SE");
		assertEquals(GameServer.TABLES, dung.maxTable);
		// The first table's bet is twice the room's minimum bet.
		assertEquals(2 * GameServer.MIN_BET, dung.tableMoneyBet[0]);

		em.doGotoGame(3);
		em.doGotoRoom(1);
		em.doGotoTable(2);
		b.next("RO");
		dung.doGotoTable(2);
		a.next("RO");
		// Players are listed in the order they joined the table; the second to join gets clientID
		// 1.
		assertArrayEquals(new String[] { "em", "dung" }, dung.tablePlayersName);
		assertEquals(1, dung.clientID);

		dung.doSentChat("chao em");
		// As framed in the tests, a message starts with '}', ends with '&' and splits fields on
		// '|'; CHAT has the sender in field 1 and the text in field 2.
		String[] chat = b.next("CHAT");
		assertEquals("dung", chat[1]);
		assertEquals("chao em", chat[2]);
		dung.disconnect();
		em.disconnect();
		assertFalse(dung.isAvailable());
	}

	@Test
	public void byteArrivingAloneStartsTheMessage() throws Exception {
		GameEvents e = new GameEvents();
		// The start byte '}' comes 200 ms ahead of the rest; the client must keep it and still
		// read LO with result 0.
		SunNetworkApi api = serve(e, "}", "LO|0&");
		assertEquals("0", result(e.next("LO")));
		api.disconnect();
	}

	@Test
	public void messageOver5000BytesIsRead() throws Exception {
		GameEvents e = new GameEvents();
		// 6000 ASCII characters are 6000 UTF-8 bytes, over 5000.
		String text = "a".repeat(6000);
		SunNetworkApi api = serve(e, "}CHAT|em|" + text + "&");
		assertEquals(text, e.next("CHAT")[2]);
		api.disconnect();
	}
}
