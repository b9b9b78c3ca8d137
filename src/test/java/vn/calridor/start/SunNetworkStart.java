package vn.calridor.start;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.SdkTestRunner;
import vn.calridor.game.GameEvents;
import vn.calridor.game.network.SunMessageChecker;
import vn.calridor.game.network.SunNetworkApi;
import vn.calridor.stubs.GameServer;

/**
 * Start: the game's side of the Sun client against the stand-in game server. The player -Dstart.user registers
 * with -Dstart.password, logs in with -Dstart.login (default: the same password), opens room -Dstart.room of the
 * game, sits at table -Dstart.table beside "partner", and says -Dstart.text there.
 */
@RunWith(SdkTestRunner.class)
public class SunNetworkStart {

	static SunNetworkApi connect(GameEvents events) {
		SunNetworkApi api = new SunNetworkApi();
		// Prints the connect result; the message checker is bound to this api.
		System.out.println("connect server.example:8888: " + api.connect(new SunMessageChecker(api)));
		// Replies are delivered to events from the login screen position on.
		api.registIncommingMessageListener(SunMessageChecker.POSITION_LOGIN_SCREEN, events);
		return api;
	}

	static boolean login(SunNetworkApi api, GameEvents events, String user, String password, String login) throws Exception {
		api.doRegist(user, password, "0");
		// A REGISTER reply of more than 4 fields means registered; a shorter one means the name is
		// taken.
		System.out.println("register " + user + ": " + (events.next("REGISTER").length > 4 ? "ok" : "refused (name taken)"));
		api.doLogin(user, login);
		// Logged in only when the LO reply's result is "1".
		boolean ok = "1".equals(GameEvents.result(events.next("LO")));
		System.out.println("login " + user + ": " + (ok ? "ok, money " + api.currentPlayer.money : "refused"));
		return ok;
	}

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user", "player1");
		String password = System.getProperty("start.password", "secret1");
		int room = Integer.parseInt(System.getProperty("start.room", "0"));
		int table = Integer.parseInt(System.getProperty("start.table", "0"));
		// The server must run before any client connects.
		GameServer.start();
		GameEvents events = new GameEvents(), partnerEvents = new GameEvents();
		SunNetworkApi player = connect(events), partner = connect(partnerEvents);
		// The partner's result is not checked: on repeated runs its registration is refused but
		// login with the same password still works.
		login(partner, partnerEvents, "partner", "partner1", "partner1");
		if (!login(player, events, user, password, System.getProperty("start.login", password))) {
			player.disconnect();
			partner.disconnect();
			return;
		}

		partner.doGotoGame(1);
		partner.doGotoRoom(room);
		partner.doGotoTable(table);
		// The partner is seated first, waiting for RO, so it is at the table when the player
		// arrives and reads the chat.
		partnerEvents.next("RO");
		player.doGotoGame(1);
		// Each next(...) waits for that reply, so the api fields it fills are read only after it.
		events.next("GA");
		System.out.println("rooms (players in each): " + Arrays.toString(player.rooms));
		player.doGotoRoom(room);
		events.next("SE");
		System.out.println("room " + player.roomID + " tables, bets: " + Arrays.toString(player.tableMoneyBet)
				+ ", players: " + Arrays.toString(player.tableNumUser));
		player.doGotoTable(table);
		events.next("RO");
		System.out.println("table " + player.tableID + " (bet " + player.tableThisMoneyBet + "): "
				+ Arrays.toString(player.tablePlayersName));
		player.doSentChat(System.getProperty("start.text", "chao ban"));
		String[] chat = partnerEvents.next("CHAT");
		// In the CHAT reply, index 1 is the sender and index 2 the text.
		System.out.println("partner read: " + chat[1] + ": " + chat[2]);
		player.disconnect();
		partner.disconnect();
	}
}
