/*
 * Keeps one shared client for a game server over a TCP socket, together with the session state
 * (login, rooms, tables, players, bets, payments) that other code reads and fills in through
 * public fields. connect opens the socket and starts two threads: a SunWriterThread that sends
 * queued request strings, and a SunReaderThread that splits incoming bytes into messages and hands
 * them to a SunMessageChecker. Each do* method builds its request with SunStringMaker and queues
 * it on the writer, so replies arrive later through listeners added with
 * registIncommingMessageListener. connect has to come first: until it succeeds there is no writer
 * or reader, so requests and listeners are silently ignored. disconnect stops both threads, closes
 * the socket and clears the session data.
 */
package vn.calridor.game.network;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import vn.calridor.util.yocity.payment.YoPaymentInfo;

public class SunNetworkApi {
	public static final int MIN_BET = 200;
	public static final int MAX_BET_NORMAL = 1000;
	public static final int MAX_BET_VIP = 10000;

	/**
	 * Nothing in this class changes maxBet, minBet or postScoreMoney after they are initialised,
	 * so maxBet stays 0 and minBet stays MIN_BET (200) until outside code assigns them.
	 */
	public int maxBet = 0;
	public int minBet = MIN_BET;
	public int postScoreMoney = 0;

	/**
	 * getInstance creates this on first use, and every later call returns the same object.
	 */
	protected static SunNetworkApi singleInstance = null;

	public Socket socket;
	public SunWriterThread _writerThread;
	public SunReaderThread _readerThread;

	protected PrintStream _out = null;
	/**
	 * Only connect sets this true, and only after both threads have started; only disconnect
	 * clears it. It therefore stays true if the reader stops by itself, which is why isAvailable
	 * checks the reader instead.
	 */
	protected boolean mblnNetworkOk = false; // is network connection
												// initialized?
	protected Exception mException = null;

	public int result;
	public int maxServer;
	public int maxRoom;
	public String strUserName;
	protected String strUserPass;
	public int clientID;
	public SunPlayer currentPlayer;

	public String serverVersion;
	public String dataVersion;

	public int[] rooms;

	public int maxTable;
	public int tableID;
	public ArrayList<SunPlayer> tablePlayers;
	public String[] tablePlayersName;
	public int tablePlayerOwner;
	public int tablePlayerFirst;
	public int[] tablePlayerMoney;
	public int[] tablePlayerLostMoney;
	public int[] tablePlayerStatus;
	public int tableThisMoneyBet;
	public int roomID;

	public int[] tableMoneyBet;
	public int[] tableMaxUser;
	public int[] tableNumUser;
	public int[] tableStatus;

	public static final int TABLE_STATUS_PLAYING = 1;
	public static final int TABLE_STATUS_WAIT = 0;

	public static final int USER_STATUS_READY = 1;
	public static final int USER_STATUS_WAIT = 0;

	public String announcement;
	public int maxUser;
	public YoPaymentInfo[] paymentList;

	/**
	 * Returns the shared instance, creating it on the first call. Its fields start empty, and
	 * currentPlayer stays null until clearData runs.
	 */
	public static SunNetworkApi getInstance() {
		if (singleInstance != null)
			return singleInstance;
		singleInstance = new SunNetworkApi();
		return singleInstance;

	}

	/** ________________ network stuff _______________ */
	public boolean isNetworkOK() {
		return mblnNetworkOk;
	}

	public Exception getException() {
		return mException;
	}

	/**
	 * Clears the stored failure. getException then returns null until a later connect fails.
	 */
	public void processException() {
		mException = null;
	}

	/** start network connection to master server */
	public boolean connect(SunMessageChecker messageChecker) {
		mException = null; // reset exception

		// if we already have a connection, just return
		if (isNetworkOK()) {
			// An existing connection is kept as it is and the messageChecker argument is ignored,
			// so the running reader keeps the checker it was built with.
			return true;
		}

		try {
			// The host and port are fixed here; the other overload takes them as arguments and is
			// otherwise identical.
			socket = new Socket("server.example", 8888);
			socket.setKeepAlive(true);
			_out = new PrintStream(socket.getOutputStream());
			_writerThread = new SunWriterThread(_out);
			_writerThread.start();
			_readerThread = new SunReaderThread(socket, this, messageChecker);
			_readerThread.start();
			// This is reached only when the socket, its output stream and both threads exist. The
			// reader's constructor catches its own stream failure, so connect can return true
			// while the reader is already stopped; isAvailable reports that case.
			mblnNetworkOk = true;
			return true;
		} catch (UnknownHostException e) {
			mblnNetworkOk = false;
			mException = e;
			return false;
		} catch (IOException e) {
			mException = e;
			mblnNetworkOk = false;
			return false;
		}
	}

	/** start network connection to master server */
	public boolean connect(SunMessageChecker messageChecker, String domain,
			int port) {
		mException = null; // reset exception

		// if we already have a connection, just return
		if (isNetworkOK()) {
			return true;
		}

		try {
			// The caller's domain and port go straight to the Socket constructor, so an
			// unresolvable name ends in the UnknownHostException branch.
			socket = new Socket(domain, port);
			socket.setKeepAlive(true);
			_out = new PrintStream(socket.getOutputStream());
			_writerThread = new SunWriterThread(_out);
			_writerThread.start();
			_readerThread = new SunReaderThread(socket, this, messageChecker);
			_readerThread.start();
			mblnNetworkOk = true;
			return true;
		} catch (UnknownHostException e) {
			mblnNetworkOk = false;
			mException = e;
			return false;
		} catch (IOException e) {
			mException = e;
			mblnNetworkOk = false;
			return false;
		}
	}

	/** end network connection to master server */
	public void disconnect() {
		mException = null; // reset exception

		// clean up stream reader
		if (_readerThread != null) {
			// halt only clears a flag, so each thread ends the next time its loop checks that
			// flag, not immediately.
			_readerThread.halt();
		}
		_readerThread = null;

		// clean up stream writer
		if (_writerThread != null) {
			_writerThread.halt();
		}
		_writerThread = null;

		try {
			// Closing the socket also ends a read that is blocked in the reader thread, which then
			// sees the cleared flag and leaves its loop.
			if (socket != null)
				socket.close();
			socket = null;
		} catch (IOException e) {
			// do nothing, we're just disconnecting here
		} finally {
			// lock down everything
			mblnNetworkOk = false;
		}
		// clearData resets the login and player state only. Room and table arrays and paymentList
		// keep their values until resetRoomInfo, resetTableInfo or resetPaymentInfo is called.
		clearData();
	}

	public boolean doLogin(String userName, String userPass) {
		// clearData must run first because it creates currentPlayer. Before any clearData the
		// field is null, and the next line would throw.
		clearData();
		strUserName = userName;
		currentPlayer.name = userName;
		mException = null; // reset exception
		// Every do* method returns true whether or not a writer exists and the message is queued,
		// so the result says nothing about delivery.
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringLogin(userName,
					userPass, "1.0.9"));
		return true;
	}

	public boolean doLogout() {
		mException = null; // reset exception
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringLogout());
		return true;
	}

	public boolean doRegist(String userName, String userPass, String sex) {
		clearData();
		mException = null; // reset exception
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringRegist(userName,
					userPass, sex));
		return true;
	}

	public boolean doGotoGame(int gameID) {
		// The room count and list are emptied before the request, so they hold nothing until a
		// reply fills them in again.
		maxRoom = 0;
		rooms = null;
		mException = null; // reset exception
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringGoToGame(gameID));
		return true;
	}

	public void resetRoomInfo() {
		tableMaxUser = null;
		tableMoneyBet = null;
		tableNumUser = null;
		tableStatus = null;
		mException = null; // reset exception
	}

	public void resetTableInfo() {
		tablePlayers = null;
		tablePlayersName = null;
		tablePlayerMoney = null;
		tablePlayerLostMoney = null;
		tablePlayerStatus = null;
		mException = null; // reset exception
	}

	public void resetPaymentInfo() {
		paymentList = null;
	}

	public boolean doGotoRoom(int roomID) {
		maxTable = 0;
		// roomID is recorded before the server answers, and the table arrays are emptied.
		resetRoomInfo();
		this.roomID = roomID;
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringGoToRoom(roomID));

		return true;
	}

	public boolean doRefreshRoom() {
		// Empties the same table data as doGotoRoom but keeps the current roomID.
		maxTable = 0;
		resetRoomInfo();
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringRefreshRoom());
		return true;
	}

	public boolean doBackToChooseRoom() {
		// Only maxTable is reset here; the table arrays keep their values.
		maxTable = 0;
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringBackToChooseRoom());
		return true;
	}

	public boolean doGotoTable(int tableID) {
		// tableID is stored right away, before any reply confirms the table.
		this.tableID = tableID;
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringGoToTable(tableID));
		return true;
	}

	public boolean doBackToChooseTable() {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker
					.makeStringBackToChooseTable());
		return true;
	}
	
	public boolean doBackToTable() {
		// Sends the same message as doBackToChooseTable.
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker
					.makeStringBackToChooseTable());
		return true;
	}

	public boolean doSetBet(int bet) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringSetBet(bet));
		return true;
	}

	public boolean doGetPlayerInfo(String playerName) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker
					.makeStringGetPlayerInfo(playerName));
		return true;
	}

	public boolean doSentChat(String content) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringChat(content));
		return true;
	}

	public boolean doKickPlayer(String playerName) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringKick(playerName));
		return true;
	}

	public boolean doStartGame() {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker
					.makeStringReadyGame(USER_STATUS_READY));
		return true;
	}

	public boolean doReadyGame(int ready) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringReadyGame(ready));
		return true;
	}

	public boolean doSendSuggestion(String content) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker
					.makeStringSendSuggestion(content));
		return true;
	}

	public boolean doChangePass(String username, String oldPass, String newPass) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringChangePass(
					username, oldPass, newPass));
		return true;
	}

	public boolean doGetPaymentInfo() {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringGetPaymentInfo());
		return true;
	}

	public boolean doSendScratchInfo(int provider, String code, String serial) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringScratch(provider,
					code, serial));
		return true;
	}

	public boolean doGetTopRichest() {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringTopRichest());
		return true;
	}

	public boolean doGetTopRecord() {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringTopRecord());
		return true;
	}

	public boolean doGetTopScore() {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringTopScore());
		return true;
	}

	public boolean doSendScore(int score) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringSendScore(score));
		return true;
	}

	public boolean doGetFriendList() {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringGetFriendList());
		return true;
	}

	public boolean doMakeFriend(String username) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringMakeFriend(username));
		return true;
	}

	public boolean doMakeFriendReply(int answer, String username) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringMakeFriendReply(
					answer, username));
		return true;
	}

	public boolean doSendFriendMessage(String friendName, String content) {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringSendFriendMsg(
					friendName, content));
		return true;
	}

	public boolean doFindTable() {
		if (_writerThread != null)
			_writerThread.queueMessage(SunStringMaker.makeStringFindTable());

		return true;
	}

	public void clearData() {
		// result becomes -1 and every count becomes 0. Room and table data are reset separately,
		// as noted in disconnect.
		result = -1;
		maxServer = 0;
		maxRoom = 0;
		maxTable = 0;
		maxUser = 0;
		strUserName = null;
		// A new object replaces the player, so any code still holding the old reference keeps
		// seeing the old values.
		currentPlayer = new SunPlayer();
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

	public void registIncommingMessageListener(String strPrefixListener,
			SunIncommingMessageListener listen) {
		// With no reader (before connect or after disconnect) the listener is dropped without any
		// error.
		if (_readerThread != null) {
			_readerThread.setIncommingMessageListener(strPrefixListener, listen);
		}
	}

	public String getUserName() {
		return strUserName;
	}

	public boolean isAvailable() {
		// Unlike isNetworkOK, this turns false once the reader stops, whether from halt, repeated
		// read failures or a failed stream setup.
		return _readerThread != null && _readerThread.isReading();
	}
}
