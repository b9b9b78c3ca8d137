/*
 * Parses '|'-separated text messages from the server and routes each one, by its first field, to a
 * handler. Handlers store parsed values in fields of the NetworkApi given to the constructor, and
 * most then notify the single registered listener with the header, the split fields and a result
 * code. incomingMessage is the entry point; it is synchronized, so calls to it run one at a time,
 * and isFree reads false while one runs. The four table-list handlers size their arrays from
 * maxTable, which the first of them to arrive fixes, so later table messages depend on earlier
 * ones.
 */
package vn.calridor.game.yocity.network;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import vn.calridor.game.util.SunUtil;
import vn.calridor.game.yocity.object.ChatNode;
import vn.calridor.game.yocity.object.FriendInfo;
import vn.calridor.game.yocity.object.PlayerInfo;
import vn.calridor.util.yocity.payment.YoPaymentInfo;

public class MessageChecker
{
	/**
	 * Object the handlers write into, such as rooms, table arrays, players, friends and the top
	 * list.
	 */
	private NetworkApi networkApi;

	/**
	 * Set to false when incomingMessage starts and back to true when it returns; if a handler
	 * throws, nothing sets it back.
	 */
	public boolean isFree = true;
	/**
	 * Screen position given with the listener; only analysisLoginMessage reads it, comparing it
	 * with POSITION_LOGIN_SCREEN.
	 */
	private String mstrPrefixListener;
	public IncommingMessageListener mListener;

	/**
	 * Screen position values for prefixListener; only the login one is checked in this class.
	 */
	public static final String POSITION_LOGIN_SCREEN = "LOGIN";
	public static final String POSITION_CHOOSE_ROOM_SCREEN = "CHOOSE_ROOM";
	public static final String POSITION_CHOOSE_TABLE_SCREEN = "CHOOSE_TABLE";
	public static final String POSITION_CHOOSE_WAIT_ROOM_SCREEN = "WAIT_ROOM";
	public static final String POSITION_CHOOSE_ONGAME_SCREEN = "ONGAME";
	
	/**
	 * Message headers: incomingMessage compares the first '|' field of a message against these
	 * exactly.
	 */
	public static final String PREFIX_REGISTER = "REGISTER";
	public static final String PREFIX_LOGIN = "LO";
	public static final String PREFIX_CHANGE_PASS = "CPASS";
	
	public static final String PREFIX_ENTERGAME = "GA";
	public static final String PREFIX_LOSTMONEY = "CM";
	public static final String PREFIX_KILL = "KILL";
	
	public static final String PREFIX_TABLE_MAX_USER = "US";
	public static final String PREFIX_TABLE_MONEY_BET = "SM";
	public static final String PREFIX_TABLE_STATUS = "ISPLAY";
	public static final String PREFIX_TABLE_NUM_USER = "SE";
	public static final String PREFIX_LOGOUT = "RLO";

	public static final String PREFIX_TABLEINFO_USER_STATUS = "RE";
	public static final String PREFIX_TABLEINFO_USER_INFO = "INFO";
	public static final String PREFIX_TABLEINFO_USER_MONEY = "MO";
	public static final String PREFIX_TABLEINFO_USER_POS = "RO";

	public static final String PREFIX_BET = "MS";
	public static final String PREFIX_CHAT = "CHAT";

	public static final String PREFIX_KICK = "KICK";

	public static final String PREFIX_ANNOUNCEMENT = "MEMORY";

	public static final String PREFIX_PLAYER_INFO = "I";

	public static final String PREFIX_PAYMENT_INFO = "INFOSMS";
	public static final String PREFIX_SCRATCH = "SMSCODE";
	public static final String PREFIX_SMS = "NAPSMS";

	public static final String PREFIX_TOP_RICHEST = "TR";
	public static final String PREFIX_TOP_RECORD = "MITL";
	public static final String PREFIX_TOP_RECORD_TIME = "RUNTIME";
	public static final String PREFIX_TOP_SCORE = "MITS";

	public static final String PREFIX_FRIEND_LIST = "LF";
	public static final String PREFIX_FRIEND_MESSAGE = "MSG";
	public static final String PREFIX_MAKE_FRIEND = "MF";
	public static final String PREFIX_MAKE_FRIEND_REPLY = "RMF";

	public static final String PREFIX_FIND_TABLE = "AF";

	public MessageChecker(NetworkApi app)
	{
		networkApi = app;
	}

	/**
	 * Replaces any earlier listener, so only one listener gets callbacks at a time.
	 */
	public void setIncommingMessageListener(String prefixListener, IncommingMessageListener listener)
	{
		mstrPrefixListener = prefixListener;
		mListener = listener;
	}

	/**
	 * Splits on '|' (escaped, because split takes a regex) and picks a handler by exact match of
	 * the first field. A header with no match is ignored. Example: "SM|100|200" becomes
	 * ["SM","100","200"] and goes to analysisTableMoneyBetInfoMessage.
	 */
	public synchronized void incomingMessage(String message)
	{
		isFree = false;
		SunUtil.log(message, Log.DEBUG);
		String[] temp = message.split("\\|");

		// split drops trailing empty strings, so an input made only of separators, such as "||",
		// gives an empty array. An empty input still gives one element.
		if (temp.length == 0)
		{
			isFree = true;
			return;
		}

		// TR, MITL, MITS and RUNTIME all go to analysisTopMessage, which tells them apart by the
		// header.
		if (temp[0].equals(PREFIX_LOGIN))
			analysisLoginMessage(temp);
		else if (temp[0].equals(PREFIX_REGISTER))
			analysisRegisterMessage(temp);
		else if (temp[0].equals(PREFIX_CHANGE_PASS))
			analysisChangePassMessage(temp);
		else if (temp[0].equals(PREFIX_ENTERGAME))
			analysisGoToGameMessage(temp);
		else if (temp[0].equals(PREFIX_LOSTMONEY))
			analysisLostMoneyMessage(temp);
		else if (temp[0].equals(PREFIX_KILL))
			analysisKillMessage(temp);
		else if (temp[0].equals(PREFIX_FRIEND_MESSAGE))

			analysisFriendMsgMessage(temp);
		else if (temp[0].equals(PREFIX_LOGOUT))
			analysisLogoutMessage(temp);
		else if (temp[0].equals(PREFIX_TABLE_MAX_USER))
			analysisTableMaxUserInfoMessage(temp);
		else if (temp[0].equals(PREFIX_TABLE_MONEY_BET))
			analysisTableMoneyBetInfoMessage(temp);
		else if (temp[0].equals(PREFIX_TABLE_STATUS))
			analysisTableStatusInfoMessage(temp);
		else if (temp[0].equals(PREFIX_TABLE_NUM_USER))
			analysisTableNumUserInfoMessage(temp);
		else if (temp[0].equals(PREFIX_TABLEINFO_USER_POS))
			analysisTableInfoUserPosMessage(temp);
		else if (temp[0].equals(PREFIX_TABLEINFO_USER_INFO))
			analysisTableInfoUserInfoMessage(temp);
		else if (temp[0].equals(PREFIX_TABLEINFO_USER_STATUS))
			analysisTableInfoUserStatusMessage(temp);
		else if (temp[0].equals(PREFIX_TABLEINFO_USER_MONEY))
			analysisTableInfoUserMoneyMessage(temp);
		else if (temp[0].equals(PREFIX_BET))
			analysisBetMessage(temp);
		else if (temp[0].equals(PREFIX_CHAT))
			analysisChatMessage(temp);
		else if (temp[0].equals(PREFIX_ANNOUNCEMENT))
			analysisAnnounceMessage(temp);
		else if (temp[0].equals(PREFIX_KICK))
			analysisKickMessage(temp);
		else if (temp[0].equals(PREFIX_PLAYER_INFO))
			analysisPlayerInfoMessage(temp);
		else if (temp[0].equals(PREFIX_PAYMENT_INFO))
			analysisSmsInfoMessage(temp);
		else if (temp[0].equals(PREFIX_SCRATCH))
			analysisScratchMessage(temp);
		else if (temp[0].equals(PREFIX_SMS))
			analysisSmsMessage(temp);
		else if (temp[0].equals(PREFIX_TOP_RICHEST))
			analysisTopMessage(temp);
		else if (temp[0].equals(PREFIX_TOP_RECORD))
			analysisTopMessage(temp);
		else if (temp[0].equals(PREFIX_TOP_SCORE))
			analysisTopMessage(temp);
		else if (temp[0].equals(PREFIX_TOP_RECORD_TIME))
			analysisTopMessage(temp);
		else if (temp[0].equals(PREFIX_MAKE_FRIEND))
			analysisMakeFriendMessage(temp);
		else if (temp[0].equals(PREFIX_MAKE_FRIEND_REPLY))
			analysisReplyMakeFriendMessage(temp);
		else if (temp[0].equals(PREFIX_FRIEND_LIST))
			analysisFriendListMessage(temp);
		else if (temp[0].equals(PREFIX_FIND_TABLE))
			analysisFindTableMessage(temp);

		isFree = true;
	}
	
	/**
	 * result becomes 1 only when the second field is exactly "1". Anything else, including a
	 * missing field, leaves it 0 and leaves networkApi.result unchanged.
	 */
	public void analysisRegisterMessage(String[] message)
	{
		int result = 0;
		if (message.length > 1 && message[1].equals("1"))
		{
			result = Integer.parseInt(message[1]);
			networkApi.result = Integer.parseInt(message[1]);
		}

		if (mListener != null)
			mListener.onLoginEvent(message[0], message, result);
	}

	/**
	 * Same rule as registration: 1 only for a second field of "1", otherwise 0. It is also
	 * reported through onLoginEvent.
	 */
	public void analysisChangePassMessage(String[] message)
	{
		int result = 0;
		if (message.length > 1 && message[1].equals("1"))
		{
			result = Integer.parseInt(message[1]);
			networkApi.result = Integer.parseInt(message[1]);
		}

		if (mListener != null)
			mListener.onLoginEvent(message[0], message, result);
	}

	/**
	 * Login data is stored only when there are at least 15 fields and the second is "1". Fields 2
	 * to 4 go to maxServer, maxRoom and maxUser, fields 5 to 10 to the current player, fields 11
	 * and 12 to the version strings, and fields 13 and 14 to postScoreMoney and minBet.
	 */
	public void analysisLoginMessage(String[] message)
	{
		int loginResult = 0;
		if (message.length > 14 && message[1].equals("1"))
		{
			loginResult = Integer.parseInt(message[1]);
			networkApi.result = Integer.parseInt(message[1]);

			networkApi.maxServer = Integer.parseInt(message[2]);
			networkApi.maxRoom = Integer.parseInt(message[3]);
			networkApi.maxUser = Integer.parseInt(message[4]);
			networkApi.currentPlayer.money = Integer.parseInt(message[5]);
			networkApi.currentPlayer.sex = Integer.parseInt(message[6]);
			networkApi.currentPlayer.hair = Integer.parseInt(message[7]);
			networkApi.currentPlayer.clothes = Integer.parseInt(message[8]);
			networkApi.currentPlayer.hat = Integer.parseInt(message[9]);
			networkApi.currentPlayer.experience = Integer.parseInt(message[10]);

			networkApi.serverVersion = message[11];
			networkApi.dataVersion = message[12];

			networkApi.postScoreMoney =  Integer.parseInt(message[13]);
			networkApi.minBet =  Integer.parseInt(message[14]);
		}

		// Unlike the other handlers, this one notifies only when the listener was registered with
		// POSITION_LOGIN_SCREEN.
		if (mListener != null && POSITION_LOGIN_SCREEN.equals(mstrPrefixListener))
			mListener.onLoginEvent(message[0], message, loginResult);
	}

	/**
	 * Always reports result 1 and reads no field past the header.
	 */
	public void analysisLogoutMessage(String[] message)
	{
		if (mListener != null)
			mListener.onLoginEvent(message[0], message, 1);
	}

	/**
	 * Expects the sender name in field 1 and the text in field 2; shorter messages are dropped
	 * with no callback.
	 */
	public void analysisFriendMsgMessage(String[] message)
	{
		if (message.length < 3)
			return;
		ArrayList<ChatNode> chatLog = networkApi.getChatLog(message[1]);
		// Locks the sender's log list so this append cannot interleave with other code
		// synchronizing on the same list.
		synchronized (chatLog)
		{
			chatLog.add(new ChatNode(message[1], message[2]));
		}
		// Marks only the first friend whose name matches the sender.
		for (FriendInfo info : networkApi.friendList)
			if (info.getName().equals(message[1]))
			{
				info.setNewMsg(true);
				break;
			}
		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}

	/**
	 * Every field after the header is a room value, and a last field that is blank after trimming
	 * is dropped. Example: ["GA","3","5"," "] gives maxroom 3, then 2, so rooms = {3, 5}.
	 */
	public void analysisGoToGameMessage(String[] message)
	{
		int maxroom = message.length - 1;

		if ("".equals(message[message.length - 1].trim()))
			maxroom--;

		networkApi.rooms = new int[maxroom];
		for (int i = 0; i < maxroom; i++)
			networkApi.rooms[i] = Integer.parseInt(message[i + 1]);

		if (mListener != null)
			mListener.onChooseRoomEvent(message[0], message, 1);
	}

	/**
	 * Field 1 is a clientID and field 2 an amount. The amount is added to that slot's money, but
	 * it replaces that slot's tablePlayerLostMoney value.
	 */
	public void analysisLostMoneyMessage(String[] message)
	{
		if (message.length < 3)
			return;
		int clientID = Integer.parseInt(message[1]);
		int money = Integer.parseInt(message[2]);

		// The current player's money changes as well when the ID is their own clientID.
		if (clientID == networkApi.clientID)
			networkApi.currentPlayer.money += money;

		// An ID out of range skips the table arrays, but the listener is still called.
		if (clientID >= 0 && clientID < networkApi.tablePlayerMoney.length)
		{
			networkApi.tablePlayerMoney[clientID] += money;
			networkApi.tablePlayerLostMoney[clientID] = money;
		}

		if (mListener != null)
			mListener.onPlayingGameEvent(message[0], message, 1);
	}

	public void analysisKillMessage(String[] message)
	{
		if (mListener != null)
			mListener.onLoginEvent(message[0], message, 1);
	}

	/**
	 * maxTable is set here only while it is not positive: it is the field count, less one if the
	 * last field is blank. After that it is reused, so a later message with more fields is cut to
	 * that size, and one with fewer leaves the trailing entries at 0. Example: maxTable 0 and
	 * ["US","4","4","2"] give maxTable 3 and {4, 4, 2}.
	 */
	public void analysisTableMaxUserInfoMessage(String[] message)
	{
		if (networkApi.maxTable <= 0)
		{
			int maxtable = message.length - 1;
			if ("".equals(message[message.length - 1].trim()))
				maxtable--;

			networkApi.maxTable = maxtable;
		}

		networkApi.tableMaxUser = new int[networkApi.maxTable];
		for (int i = 0; i < networkApi.maxTable && i + 1 < message.length; i++)
			networkApi.tableMaxUser[i] = Integer.parseInt(message[i + 1]);

		if (mListener != null)
			mListener.onChooseTableEvent(message[0], message, 1);
	}

	/**
	 * Same sizing rule as analysisTableMaxUserInfoMessage, filling tableNumUser.
	 */
	public void analysisTableNumUserInfoMessage(String[] message)
	{
		if (networkApi.maxTable <= 0)
		{
			int maxtable = message.length - 1;
			if ("".equals(message[message.length - 1].trim()))
				maxtable--;

			networkApi.maxTable = maxtable;
		}

		networkApi.tableNumUser = new int[networkApi.maxTable];
		for (int i = 0; i < networkApi.maxTable && i + 1 < message.length; i++)
			networkApi.tableNumUser[i] = Integer.parseInt(message[i + 1]);

		if (mListener != null)
			mListener.onChooseTableEvent(message[0], message, 1);
	}

	/**
	 * Same sizing rule, filling tableStatus.
	 */
	public void analysisTableStatusInfoMessage(String[] message)
	{
		if (networkApi.maxTable <= 0)
		{
			int maxtable = message.length - 1;
			if ("".equals(message[message.length - 1].trim()))
				maxtable--;

			networkApi.maxTable = maxtable;
		}

		networkApi.tableStatus = new int[networkApi.maxTable];
		for (int i = 0; i < networkApi.maxTable && i + 1 < message.length; i++)
			networkApi.tableStatus[i] = Integer.parseInt(message[i + 1]);

		if (mListener != null)
			mListener.onChooseTableEvent(message[0], message, 1);
	}

	/**
	 * Same sizing rule, filling tableMoneyBet.
	 */
	public void analysisTableMoneyBetInfoMessage(String[] message)
	{
		if (networkApi.maxTable <= 0)
		{
			int maxtable = message.length - 1;
			if ("".equals(message[message.length - 1].trim()))
				maxtable--;

			networkApi.maxTable = maxtable;
		}

		networkApi.tableMoneyBet = new int[networkApi.maxTable];
		for (int i = 0; i < networkApi.maxTable && i + 1 < message.length; i++)
			networkApi.tableMoneyBet[i] = Integer.parseInt(message[i + 1]);

		if (mListener != null)
			mListener.onChooseTableEvent(message[0], message, 1);
	}

	/**
	 * Layout: field 1 is this table's bet, then one name per player, then the owner and
	 * first-player indexes as the last two fields. Example: ["RO","100","a","b","0","1"] gives 2
	 * names, owner 0 and first 1.
	 */
	public void analysisTableInfoUserPosMessage(String[] message)
	{
		if (message.length < 4)
			return;
		networkApi.tableThisMoneyBet = Integer.parseInt(message[1]);

		networkApi.tablePlayersName = new String[message.length - 4];
		for (int i = 0; i < networkApi.tablePlayersName.length; i++)
			if (i + 2 < message.length)
			{
				networkApi.tablePlayersName[i] = message[i + 2];

				// clientID becomes the index of the name equal to getUserName(); if no name
				// matches, clientID keeps its earlier value.
				if (networkApi.tablePlayersName[i].equals(networkApi
						.getUserName()))
					networkApi.clientID = i;
			}

		networkApi.tablePlayerOwner = Integer.parseInt(message[message.length
				- 2]);
		networkApi.tablePlayerFirst = Integer.parseInt(message[message.length
				- 1]);

		if (mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}

	/**
	 * Both arrays are always rebuilt with 8 slots, and at most 8 values are read, from field 1 up
	 * to the second-to-last field; the last field is never read. Example: ["MO","10","20","x"]
	 * sets slots 0 and 1 to 10 and 20.
	 */
	public void analysisTableInfoUserMoneyMessage(String[] message)
	{
		networkApi.tablePlayerMoney = new int[8];
		networkApi.tablePlayerLostMoney = new int[8];
		for (int i = 0; i < message.length - 2 && i < networkApi.tablePlayerMoney.length; i++)
		{
			networkApi.tablePlayerMoney[i] = Integer.parseInt(message[i + 1]);
			networkApi.tablePlayerLostMoney[i] = 0;
		}

		if (mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}

	/**
	 * Resets every existing status slot to 0 without resizing, so tablePlayerStatus must already
	 * exist.
	 */
	public void analysisMiliFinishMessage(String[] message)
	{
		for (int i = 0; i < networkApi.tablePlayerStatus.length; i++)
			networkApi.tablePlayerStatus[i] = 0;

		if (mListener != null)
			mListener.onPlayingGameEvent(message[0], message, 1);
	}

	/**
	 * Rebuilds 8 status slots from field 1 onward. Slots with no matching field stay 0, and fields
	 * after the eighth value are ignored.
	 */
	public void analysisTableInfoUserStatusMessage(String[] message)
	{
		networkApi.tablePlayerStatus = new int[8];

		for (int i = 0; i < message.length - 1 && i < networkApi.tablePlayerStatus.length; i++)
			networkApi.tablePlayerStatus[i] = Integer.parseInt(message[i + 1]);

		if (mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}

	/**
	 * Reads players in groups of 6 fields: id, sex, hair, clothes, hat, experience. Fields that do
	 * not fill a whole group are ignored, so 13 fields give 2 players. Each player replaces the
	 * list entry with the same id, or is appended if no entry has it, which keeps one entry per
	 * id.
	 */
	public void analysisTableInfoUserInfoMessage(String[] message)
	{
		for (int j = 0; j < (message.length - 1) / 6; j++)
		{
			Player player = new Player();
			player.id = Integer.parseInt(message[j * 6 + 1]);
			player.sex = Integer.parseInt(message[j * 6 + 2]);
			player.hair = Integer.parseInt(message[j * 6 + 3]);
			player.clothes = Integer.parseInt(message[j * 6 + 4]);
			player.hat = Integer.parseInt(message[j * 6 + 5]);
			player.experience = Integer.parseInt(message[j * 6 + 6]);

			if(networkApi.tablePlayers == null)
				networkApi.tablePlayers = new ArrayList<Player>();

			int i = 0;
			while (i < networkApi.tablePlayers.size() && networkApi.tablePlayers.get(i).id != player.id)
				i++;

			if (i >= networkApi.tablePlayers.size())
				networkApi.tablePlayers.add(player);
			else
				networkApi.tablePlayers.set(i, player);
		}

		if (mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}

	/**
	 * The bet is updated only when a value is present; the callback runs either way.
	 */
	public void analysisBetMessage(String[] message)
	{
		if (message.length > 1)
			networkApi.tableThisMoneyBet = Integer.parseInt(message[1]);

		if (mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}

	/**
	 * A second field of '/' followed by an integer is taken as a table ID: tableID is set and the
	 * method returns with no callback. Example: ["CHAT","/12","hi"] sets tableID to 12. If the
	 * number does not parse, or there are fewer than 3 fields, the message goes on as ordinary
	 * chat.
	 */
	public void analysisChatMessage(String[] message)
	{
		if (message.length >= 3)
		{
			if (message[1].startsWith("/"))
				try
				{
					networkApi.tableID = Integer.parseInt(message[1].substring(1, message[1].length()));
					return;
				} catch (NumberFormatException ex)
				{
				}
		}
		if (mListener != null)
			mListener.onChatEvent(message[0], message, 1);
	}

	/**
	 * Messages with no text field are dropped entirely, with no callback.
	 */
	public void analysisAnnounceMessage(String[] message)
	{
		if (message.length >= 2){

		networkApi.announcement = message[1];
		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);}
	}

	/**
	 * Forwards the message unchanged and reads no fields.
	 */
	public void analysisKickMessage(String[] message)
	{
		if (mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}

	/**
	 * Forwards the message as a city event and stores nothing.
	 */
	public void analysisPlayerInfoMessage(String[] message)
	{
		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}

	/**
	 * One entry for each group of 6 fields. The second and third values of each group are
	 * multiplied by 1000, so "50" becomes 50000. Fields that do not fill a whole group are
	 * ignored.
	 */
	public void analysisSmsInfoMessage(String[] message)
	{
		networkApi.paymentList = new YoPaymentInfo[(message.length - 1) / 6];
		for (int i = 0; i < networkApi.paymentList.length; i++)
		{
			YoPaymentInfo paymentInfo = new YoPaymentInfo();
			paymentInfo.SmsName = message[i * 6 + 1];
			paymentInfo.money = Integer.parseInt(message[i * 6 + 2]) * 1000;
			paymentInfo.realMoney = Integer.parseInt(message[i * 6 + 3]) * 1000;
			paymentInfo.kind = Integer.parseInt(message[i * 6 + 4]);
			paymentInfo.master = message[i * 6 + 5];
			paymentInfo.Syntax = message[i * 6 + 6];

			networkApi.paymentList[i] = paymentInfo;
		}

		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}

	public void analysisScratchMessage(String[] message)
	{
		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}

	public void analysisSmsMessage(String[] message)
	{
		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	
	/**
	 * TR values get a '$' prefix and digit grouping; the others get grouping only, so 1234567
	 * becomes "$1,234,567" or "1,234,567". TR and MITS rebuild the list. RUNTIME and MITL create
	 * the list only when it is null and otherwise update entries by position, so they fill
	 * different parts of the same entries.
	 */
	public synchronized void analysisTopMessage(String[] message)
	{
		NumberFormat formatter;

		if (message[0].equals(PREFIX_TOP_RICHEST))
			formatter = new DecimalFormat("$###,###,###");
		else
			formatter = new DecimalFormat("###,###,###");

		// RUNTIME carries one value per field after the header and applies each value to the entry
		// at the same index.
		if (message[0].equals(PREFIX_TOP_RECORD_TIME))
			if (networkApi.top == null)
			{
				networkApi.top = new ArrayList<PlayerInfo>();
				for (int i = 0; i < message.length - 1; i++)
					networkApi.top.add(new PlayerInfo(null, 
							formatter.format(Integer.parseInt(message[i + 1])), null));
			}else
			{
				for (int i = 0; i < message.length - 1 && i < networkApi.top.size(); i++)
				{
					PlayerInfo p = networkApi.top.get(i);
					p.setRecord(formatter.format(Integer.parseInt(message[i + 1])));
				}
			}
		else if (message[0].equals(PREFIX_TOP_RECORD))
			if (networkApi.top == null)
			{
				networkApi.top = new ArrayList<PlayerInfo>();
				for (int i = 0; i < (message.length - 1) / 6; i++)
					networkApi.top.add(new PlayerInfo(
								message[1 + i * 6],
								null,
								formatter.format(Integer.parseInt(message[(1 + i) * 6]))));
			}else
			{
				for (int i = 0; i < (message.length - 1) / 6 && i < networkApi.top.size(); i++)
				{
					PlayerInfo p = networkApi.top.get(i);
					p.setName(message[1 + i * 6]);
					p.setScore(formatter.format(Integer.parseInt(message[(1 + i) * 6])));
				}
			}
			
		else
		{
			// TR and MITS always replace the list, using the same 6-field layout with the name
			// first and the value last.
			networkApi.top = new ArrayList<PlayerInfo>();
			for (int i = 0; i < (message.length - 1) / 6; i++)
				networkApi.top.add(new PlayerInfo(
							message[1 + i * 6],
							formatter.format(Integer.parseInt(message[(1 + i) * 6])),
							null));
		}

		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	
	public void analysisMakeFriendMessage(String[] message)
	{
		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	
	public void analysisReplyMakeFriendMessage(String[] message)
	{
		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	
	/**
	 * Clears the list, then reads groups of 6: a name, an integer, and a flag that is true when
	 * the sixth field is positive; fields t + 2 to t + 4 are not read. The new-message mark is
	 * taken from hasUnreadMsg, so rebuilding the list keeps it.
	 */
	public void analysisFriendListMessage(String[] message)
	{
		FriendInfo info;
		int i, len, t;
		networkApi.friendList.clear();

		len = (message.length - 1)/6;
		for (i = 0; i < len; i++)
		{
			t = i*6 + 1;
			info = new FriendInfo(
					i, message[t + 0], 
					Integer.parseInt(message[t + 1]), 
					Integer.parseInt(message[t + 5]) > 0);
			info.setNewMsg(networkApi.hasUnreadMsg(message[t]));
			networkApi.friendList.add(info);
		}
		if (mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	
	/**
	 * The only handler that always passes result 0.
	 */
	public void analysisFindTableMessage(String[] message)
	{
		if (mListener != null)
			mListener.onTableEvent(message[0], message, 0);
	}

}
