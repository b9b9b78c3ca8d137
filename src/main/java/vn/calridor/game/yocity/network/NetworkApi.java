/*
 * Holds one shared client session for the game server and turns user actions into queued protocol
 * messages. getInstance returns the single instance. connect opens the socket, hands its output
 * stream to a WriterThread and the socket plus a MessageChecker to a ReaderThread, and starts
 * both. Each do method builds a string with StringMaker and queues it on the writer, returning
 * true at once because sending is asynchronous; replies arrive through the reader and
 * MessageChecker, not as return values. The public fields hold room, table, player, friend and
 * chat state, which the reset methods and clearData wipe. Messages can only be sent and listeners
 * only registered after connect has created the threads.
 */
package vn.calridor.game.yocity.network;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import vn.calridor.game.yocity.object.ChatNode;
import vn.calridor.game.yocity.object.FriendInfo;
import vn.calridor.game.yocity.object.PlayerInfo;
import vn.calridor.util.yocity.payment.YoPaymentInfo;

public class NetworkApi {

	// singleton
	protected static NetworkApi singleInstance;

	// constants
	public static final int MIN_BET = 200;
	public static final int MAX_BET_NORMAL = 1000;
	public static final int MAX_BET_VIP = 10000;
	public int maxBet = 0;
	public int minBet = MIN_BET;
	public int postScoreMoney = 0;

	// connection
	public Socket socket;
	/**
	 * Created by connect and set to null by disconnect; every do method checks it and silently
	 * queues nothing while it is null, yet still returns true.
	 */
	public WriterThread _writerThread;
	/**
	 * Also null until connect; isAvailable and listener registration depend on it.
	 */
	public ReaderThread _readerThread;
	protected PrintStream _out = null;

	// server result
	public int result;
	public int maxServer;
	public int maxRoom;
	public int maxTable;
	public int maxUser;
    /**
     * Null until clearData first runs. clearData replaces it with a fresh Player on every call, so
     * references held elsewhere stop matching this field after login, registration or disconnect.
     */
    public Player currentPlayer;
	public String serverVersion;
	public String dataVersion;

	// game info
	public int[] rooms;
	public int tableID;
	public ArrayList<Player> tablePlayers;
	public String[] tablePlayersName;
	public int tablePlayerOwner;
	public int tablePlayerFirst;
	public int[] tablePlayerMoney;
	public int[] tablePlayerLostMoney;
	public int[] tablePlayerStatus;

	// room info
	public int tableThisMoneyBet;
	public int roomID;
	public int[] tableMoneyBet;
	public int[] tableMaxUser;
	public int[] tableNumUser;
	public int[] tableStatus;

	// constants
	public static final int TABLE_STATUS_PLAYING = 1;
	public static final int TABLE_STATUS_WAIT = 0;

	// constants
	public static final int USER_STATUS_READY = 1;
	public static final int USER_STATUS_WAIT = 0;

	// announcement
	public String announcement;

	// payment
	public YoPaymentInfo[] paymentList;

	/**
	 * Set true only after both threads have started, and false by a failed connect or by
	 * disconnect. It stays true if the reader stops on its own, so isAvailable is the check for a
	 * live reader.
	 */
	protected boolean mblnNetworkOk = false;
	/**
	 * Last connect failure. It is cleared at the start of connect, disconnect, doLogin, doLogout,
	 * doRegist and doGotoGame, by both reset methods and by processException.
	 */
	protected Exception mException = null;

	// login status
	public String strUserName;
	protected String strUserPass;

	// client ID
	public int clientID;

	// top resource
	public ArrayList<PlayerInfo> top;

	// friend
	public ArrayList<String> friendRequestList = new ArrayList<String>();
	public ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();

	/**
	 * Chat history keyed by id; lists are created on first lookup and then returned by reference,
	 * so callers append to the stored list.
	 */
	private HashMap<String, ArrayList<ChatNode>> chatLog = new HashMap<String, ArrayList<ChatNode>>();

	/**
	 * Lazily creates the instance on the first call; later calls return the same object.
	 */
	public static NetworkApi getInstance() {
		if (singleInstance != null) {
			return singleInstance;
		}

		singleInstance = new NetworkApi();
		return singleInstance;
	}

	public boolean isNetworkOK() {
		return mblnNetworkOk;
	}
	
	public Exception getException() {
		return mException;
	}

	public void processException() {
		mException = null;
	}

	/**
	 * Returns true without reopening when the flag says a connection exists. Otherwise it opens
	 * the default host and port, enables TCP keep-alive, and starts the writer, then the reader.
	 * On UnknownHostException or any other IOException it records the exception in mException,
	 * leaves the flag false and returns false.
	 */
	public boolean connect(MessageChecker messageChecker) {
		mException = null;

		if (isNetworkOK()) {
			// already connect
			return true;
		}

		try {
			this.socket = new Socket("game-server.example", 8888);
			socket.setKeepAlive(true);
			_out = new PrintStream(socket.getOutputStream());
			_writerThread = new WriterThread(_out);
			_writerThread.start();
			_readerThread = new ReaderThread(socket, this, messageChecker);
			_readerThread.start();
			// Reached only if the socket and both threads were created without an exception.
			mblnNetworkOk = true;

			return true;
		} catch (UnknownHostException e) {
			mblnNetworkOk = false;
			mException = e;
		} catch (IOException e) {
			mException = e;
			mblnNetworkOk = false;
		}

		return false;
	}

	/**
	 * Same steps and failure handling as the default connect, but with the caller's host and port;
	 * because of the already-connected check, a different host has no effect until disconnect is
	 * called.
	 */
	public boolean connect(MessageChecker messageChecker, String domain,
			int port) {
		mException = null;

		if (isNetworkOK()) {
			// already connect
			return true;
		}

		try {
			this.socket = new Socket(domain, port);
			socket.setKeepAlive(true);
			_out = new PrintStream(socket.getOutputStream());
			_writerThread = new WriterThread(_out);
			_writerThread.start();
			_readerThread = new ReaderThread(socket, this, messageChecker);
			_readerThread.start();
			mblnNetworkOk = true;

			return true;
		} catch (UnknownHostException e) {
			mblnNetworkOk = false;
			mException = e;
		} catch (IOException e) {
			mException = e;
			mblnNetworkOk = false;
		}

		return false;
	}

	/**
	 * Stops the reader, then the writer, closes the socket and clears session data. halt only sets
	 * a flag, so each thread ends at its next loop check; the reader is normally blocked in a
	 * read, which fails once the socket is closed here.
	 */
	public void disconnect() {
		mException = null;

		if (_readerThread != null) {
			_readerThread.halt();
		}
		_readerThread = null;

		if (_writerThread != null) {
			_writerThread.halt();
		}
		_writerThread = null;

		// A failure while closing is ignored, and the finally block still clears the flag, so the
		// next connect opens a new socket; if close throws, socket keeps its old reference.
		try {
			if (socket != null) {
				socket.close();
			}
			socket = null;
		} catch (IOException e) {
		} finally {
			mblnNetworkOk = false;
		}

		clearData();
	}

	/**
	 * clearData runs first because it builds the new currentPlayer that the name is then written
	 * to; in the other order the name would land on the object about to be replaced, or throw
	 * NullPointerException before any clearData. The request goes out with client version 1.0.9,
	 * and true means queued, not accepted.
	 */
	public boolean doLogin(String userName, String userPass) {

		clearData();
		this.strUserName = userName;
		currentPlayer.name = userName;

		mException = null;

		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringLogin(userName, userPass, "1.0.9"));
		}
		return true;
	}

	public boolean doLogout() {
		mException = null;

		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringLogout());
		}
		return true;
	}

	/**
	 * Wipes session data like doLogin but neither records the user name nor writes to the new
	 * currentPlayer.
	 */
	public boolean doRegist(String userName, String userPass,String sex) {
		clearData();
		mException = null;

		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringRegist(userName, userPass,sex));
		}
		return true;
	}

	/**
	 * Clears the room count and list before asking the server, so earlier rooms are gone until new
	 * data is stored.
	 */
	public boolean doGotoGame(int gameID) {
		maxRoom = 0;
		rooms = null;
		mException = null;
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringGoToGame(gameID));
		}
		return true;
	}

	/**
	 * Drops the per-table arrays of the current room listing.
	 */
	public void resetRoomInfo() {
		tableMaxUser = null;
		tableMoneyBet = null;
		tableNumUser = null;
		tableStatus = null;
		mException = null;
	}
	
	/**
	 * Drops the per-seat arrays of the current table; tableID and the owner and first-player
	 * indexes are kept.
	 */
	public void resetTableInfo() {
		tablePlayers = null;
		tablePlayersName = null;
		tablePlayerMoney = null;
		tablePlayerLostMoney = null;
		tablePlayerStatus = null;
		mException = null;
	}
	
	public void resetPaymentInfo() {
		paymentList = null;
	}

	/**
	 * Zeroes maxTable, clears the room listing and stores roomID locally before the request is
	 * queued.
	 */
	public boolean doGotoRoom(int roomID) {
		this.maxTable = 0;
		this.resetRoomInfo();

		this.roomID = roomID;

		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringGoToRoom(roomID));
		}
		return true;
	}

	/**
	 * Like doGotoRoom, but keeps the stored roomID and sends the refresh command instead.
	 */
	public boolean doRefreshRoom() {
		this.maxTable = 0;
		this.resetRoomInfo();

		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringRefreshRoom());
		}
		return true;
	}

	/**
	 * Only zeroes maxTable; unlike doGotoRoom and doRefreshRoom, it keeps the table arrays.
	 */
	public boolean doBackToChooseRoom() {
		this.maxTable = 0;

		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringBackToChooseRoom());
		}
		return true;
	}

	/**
	 * Stores tableID locally before queueing the request.
	 */
	public boolean doGotoTable(int tableID) {
		this.tableID = tableID;

		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringGoToTable(tableID));
		}
		return true;
	}

	public boolean doBackToChooseTable() {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringBackToChooseTable());
		}
		return true;
	}

	public boolean doBackToTable() {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringBackToChooseTable());
		}
		return true;
	}

	public boolean doSetBet(int bet) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringSetBet(bet));
		}
		return true;
	}

	public boolean doGetPlayerInfo(String playerName) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringGetPlayerInfo(playerName));
		}
		return true;
	}

	public boolean doSentChat(String content) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringChat(content));
		}
		return true;
	}

	public boolean doKickPlayer(String playerName) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringKick(playerName));
		}
		return true;
	}

	/**
	 * Sends the same message as doReadyGame(USER_STATUS_READY).
	 */
	public boolean doStartGame() {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringReadyGame(USER_STATUS_READY));
		}
		return true;
	}

	public boolean doReadyGame(int ready) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringReadyGame(ready));
		}
		return true;
	}

	public boolean doSendSuggestion(String content) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringSendSuggestion(content));
		}
		return true;
	}

	public boolean doChangePass(String username, String oldPass, String newPass) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringChangePass(username, oldPass, newPass));
		}
		return true;
	}

	public boolean doGetPaymentInfo() {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringGetPaymentInfo());
		}
		return true;
	}

	public boolean doSendScratchInfo(int provider, String code, String serial) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringScratch(provider, code, serial));
		}
		return true;
	}

	public boolean doGetTopRichest() {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringTopRichest());
		}
		return true;
	}

	public boolean doGetTopRecord() {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringTopRecord());
		}
		return true;
	}

	public boolean doGetTopScore() {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringTopScore());
		}
		return true;
	}

	public boolean doSendScore(int score) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringSendScore(score));
		}
		return true;
	}

	public boolean doGetFriendList() {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringGetFriendList());
		}
		return true;
	}

	/**
	 * Records the name locally even when no writer exists, so the request list can grow while
	 * disconnected.
	 */
	public boolean doMakeFriend(String username) {
		if (!this.friendRequestList.contains(username)) {
			this.friendRequestList.add(username);
		}
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringMakeFriend(username));
		}
		return true;
	}

	/**
	 * An answer of 0 sends no user name; see makeStringMakeFriendReply.
	 */
	public boolean doMakeFriendReply(int answer, String username) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringMakeFriendReply(answer, username));
		}
		return true;
	}

	public boolean doSendFriendMessage(String friendName, String content) {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringSendFriendMsg(friendName, content));
		}
		return true;
	}

	public boolean doFindTable() {
		if (_writerThread != null) {
			_writerThread.queueMessage(StringMaker.makeStringFindTable());
		}
		return true;
	}

	/**
	 * Never returns null: an unknown id gets an empty list stored for it.
	 */
	public ArrayList<ChatNode> getChatLog(String id) {
		if (!chatLog.containsKey(id)) {
			chatLog.put(id, new ArrayList<ChatNode>());
		}
		return chatLog.get(id);
	}

	/**
	 * Also creates an empty list for an unknown id, then returns true at the first node whose
	 * read() is false; an empty history gives false.
	 */
	public boolean hasUnreadMsg(String id) {
		if (!chatLog.containsKey(id)) {
			chatLog.put(id, new ArrayList<ChatNode>());
		}
		Iterator<ChatNode> iterator = chatLog.get(id).iterator();
		while (iterator.hasNext()) {
			ChatNode node = iterator.next();
			if (!node.read()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets result to -1 and the counts to 0, and drops versions, rooms and the announcement.
	 * currentPlayer becomes a Player whose money is 0 and whose sex, hair, clothes, hat and
	 * experience are -1. Among table fields only tablePlayers is cleared; room arrays,
	 * paymentList, roomID and tableID keep their values.
	 */
	public void clearData() {
		result = -1;
		maxServer = 0;
		maxRoom = 0;
		maxTable = 0;
		maxUser = 0;
		strUserName = null;
		currentPlayer = new Player();
		currentPlayer.money = 0;
		currentPlayer.sex = -1;
		currentPlayer.hair = -1;
		currentPlayer.clothes = -1;
		currentPlayer.hat = -1;
		currentPlayer.experience = -1;
		serverVersion = null;
		dataVersion = null;
		rooms = null;
		tablePlayers = null;
		announcement = null;
	}

	/**
	 * Does nothing before connect. The listener is stored in whichever MessageChecker was passed
	 * to connect.
	 */
	public void registIncommingMessageListener(String strPrefixListener, IncommingMessageListener listen) {

		if (null != this._readerThread) {
			this._readerThread.setIncommingMessageListener(strPrefixListener, listen);
		}
	}
	
	public String getUserName() {
		return strUserName;
	}
	/**
	 * True only while a reader exists and its loop has not ended; the reader ends after halt or
	 * after more than 50 consecutive read failures.
	 */
	public boolean isAvailable() {
		return _readerThread != null && _readerThread.isReading();

	}
	
}
