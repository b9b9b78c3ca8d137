package vn.calridor.game.yocity.network;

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
import vn.calridor.game.yocity.object.FriendInfo;
import vn.calridor.stubs.GameServer;

@RunWith(SdkTestRunner.class)
public class NetworkApiTest {

	/** A connected client that has registered name on the stand-in. */
	static NetworkApi register(String name, GameEvents events) throws InterruptedException {
		NetworkApi api = new NetworkApi();
		assertTrue(api.connect(new MessageChecker(api)));
		api.registIncommingMessageListener(MessageChecker.POSITION_LOGIN_SCREEN, events);
		// The password is built from the name so that login() can repeat it; field 3 of the
		// REGISTER event must be 1.
		api.doRegist(name, "pass-" + name, "0");
		assertEquals("1", events.next("REGISTER")[3]);
		return api;
	}

	static NetworkApi login(String name, GameEvents events) throws InterruptedException {
		NetworkApi api = register(name, events);
		api.doLogin(name, "pass-" + name);
		// LO ends in 1 for a good password and in 0 for a wrong one.
		assertEquals("1", result(events.next("LO")));
		return api;
	}

	/** A client of GameEvents.serve(parts). */
	static NetworkApi serve(GameEvents events, String... parts) throws IOException {
		NetworkApi api = new NetworkApi();
		assertTrue(api.connect(new MessageChecker(api), "127.0.0.1", GameEvents.serve(parts)));
		api.registIncommingMessageListener(MessageChecker.POSITION_LOGIN_SCREEN, events);
		return api;
	}

	@Before
	public void startServer() throws Exception {
		GameServer.start();
	}

	@Test
	public void loginFriendChatAndTopList() throws Exception {
		GameEvents a = new GameEvents(), b = new GameEvents();
		NetworkApi anna = login("anna", a), binh = login("binh", b);
		// A new account starts with GameServer.START_MONEY.
		assertEquals(GameServer.START_MONEY, anna.currentPlayer.money);

		anna.doMakeFriend("binh");
		// MF carries the asker's name in field 1; RMF carries the answering friend's name in field
		// 2.
		assertEquals("anna", b.next("MF")[1]);
		binh.doMakeFriendReply(1, "anna");
		assertEquals("binh", a.next("RMF")[2]);
		binh.doSendFriendMessage("anna", "xin chao");
		a.next("MSG");
		assertEquals("xin chao", anna.getChatLog("binh").get(0).getText());
		anna.doGetFriendList();
		a.next("LF");
		FriendInfo friend = anna.friendList.get(0);
		assertEquals("binh", friend.getName());
		// The friend is online and has an unread message from the chat sent above.
		assertTrue(friend.isOnline() && friend.hasNewMsg());

		anna.doSendScore(1500);
		anna.doGetTopRecord();
		// MITL and RUNTIME are both waited for before top is read.
		a.next("MITL");
		a.next("RUNTIME");
		assertEquals("anna", anna.top.get(0).getName());
		// Scores come with thousands commas: 1500 becomes "1,500". The record holds digits and
		// commas only.
		assertEquals("1,500", anna.top.get(0).getScore());
		assertTrue(anna.top.get(0).getRecord().matches("[0-9,]+"));
		anna.disconnect();
		binh.disconnect();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		GameEvents e = new GameEvents();
		NetworkApi api = register("chau", e);
		api.doLogin("chau", "wrong");
		assertEquals("0", result(e.next("LO")));
		api.disconnect();
		// After disconnect the client reports itself unavailable.
		assertFalse(api.isAvailable());
	}

	@Test
	public void byteArrivingAloneStartsTheMessage() throws Exception {
		GameEvents e = new GameEvents();
		// The start byte '}' comes 200 ms ahead of the rest; the client must keep it and still
		// read LO with result 0.
		NetworkApi api = serve(e, "}", "LO|0&");
		assertEquals("0", result(e.next("LO")));
		api.disconnect();
	}

	@Test
	public void messageOver5000BytesIsRead() throws Exception {
		GameEvents e = new GameEvents();
		// 6000 ASCII characters are 6000 UTF-8 bytes, over 5000; field 2 must come back whole.
		String text = "a".repeat(6000);
		NetworkApi api = serve(e, "}CHAT|binh|" + text + "&");
		assertEquals(text, e.next("CHAT")[2]);
		api.disconnect();
	}
}
