package vn.calridor.start;

import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.SdkTestRunner;
import vn.calridor.game.GameEvents;
import vn.calridor.game.yocity.network.MessageChecker;
import vn.calridor.game.yocity.network.NetworkApi;
import vn.calridor.game.yocity.object.ChatNode;
import vn.calridor.game.yocity.object.FriendInfo;
import vn.calridor.game.yocity.object.PlayerInfo;
import vn.calridor.stubs.GameServer;

/**
 * Start: the game's side of the YoCity client against the stand-in game server. The player -Dstart.user registers
 * with -Dstart.password, logs in with -Dstart.login (default: the same password), lists the rooms, sends the score
 * -Dstart.score and reads the top list, befriends "friend" and sends it -Dstart.text.
 */
@RunWith(SdkTestRunner.class)
public class YoCityNetworkStart {

	static NetworkApi connect(GameEvents events) {
		NetworkApi api = new NetworkApi();
		// Prints the connect result; the message checker is bound to this api.
		System.out.println("connect game-server.example:8888: " + api.connect(new MessageChecker(api)));
		// Replies are delivered to events from the login screen position on.
		api.registIncommingMessageListener(MessageChecker.POSITION_LOGIN_SCREEN, events);
		return api;
	}

	static boolean login(NetworkApi api, GameEvents events, String user, String password, String login) throws Exception {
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
		GameServer.start();
		GameEvents events = new GameEvents(), friendEvents = new GameEvents();
		NetworkApi player = connect(events), friend = connect(friendEvents);
		// The friend logs in first so it is online for the request and message; on repeated runs
		// its registration is refused but login still works.
		login(friend, friendEvents, "friend", "friend1", "friend1");
		if (!login(player, events, user, password, System.getProperty("start.login", password))) {
			player.disconnect();
			friend.disconnect();
			return;
		}

		player.doGotoGame(1);
		// Each next(...) waits for that reply, so the api fields it fills are read only after it.
		events.next("GA");
		System.out.println("rooms (players in each): " + java.util.Arrays.toString(player.rooms));

		player.doSendScore(Integer.parseInt(System.getProperty("start.score", "1000")));
		player.doGetTopScore();
		// The MITS reply fills player.top, read below.
		events.next("MITS");
		System.out.println("top scores:");
		for (PlayerInfo row : player.top)
			System.out.println("  " + row.getName() + " " + row.getRecord());

		player.doMakeFriend("friend");
		friendEvents.next("MF");
		// The friend answers the request it got in MF, and the player waits for RMF before
		// messaging.
		friend.doMakeFriendReply(1, user);
		events.next("RMF");
		player.doSendFriendMessage("friend", System.getProperty("start.text", "xin chao"));
		// The chat log is read only once MSG has reached the friend.
		friendEvents.next("MSG");
		for (ChatNode line : friend.getChatLog(user))
			System.out.println("friend received from " + line.getFrom() + ": " + line.getText());
		player.doGetFriendList();
		// The LF reply fills player.friendList.
		events.next("LF");
		for (FriendInfo info : player.friendList)
			System.out.println("friend list: " + info.getName() + (info.isOnline() ? " (online)" : " (offline)"));
		player.disconnect();
		friend.disconnect();
	}
}
