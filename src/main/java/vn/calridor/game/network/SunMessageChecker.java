/*
 * Parses pipe-delimited text messages from the game server and routes them to one registered
 * listener. incomingMessage splits each message on '|', matches field 0 exactly against the prefix
 * constants, and calls one analysis method. That method writes the decoded values into shared
 * fields of the SunNetworkApi given to the constructor, then calls the matching listener callback.
 * Table handlers depend on arrival order: maxTable is set by whichever table list comes first
 * while it is zero or less, and CM updates arrays that an MO message creates. Unmatched prefixes,
 * and several matched ones, produce no state change and no callback.
 */
package vn.calridor.game.network;

import android.util.Log;

import java.util.ArrayList;

import vn.calridor.game.util.SunUtil;
import vn.calridor.util.yocity.payment.YoPaymentInfo;

public class SunMessageChecker {
	private SunNetworkApi networkApi;
	/**
	 * Screen tag stored with the listener; only the login handler reads it, delivering login
	 * replies only while it equals POSITION_LOGIN_SCREEN.
	 */
	private String mstrPrefixListener;
	/**
	 * Set to false while incomingMessage runs and back to true at its end, so other code can poll
	 * whether a message is being handled; if a handler throws, for example on a non-numeric field,
	 * it stays false.
	 */
	public boolean isFree = true;
	// login & city screen.
	public SunIncommingMessageListener mListener;
	/**
	 * POSITION_ values are the tags passed to setIncommingMessageListener; the PREFIX_ values
	 * below are compared to field 0 with equals, so "I" does not catch "INFO" and case must match.
	 */
	public final static String POSITION_LOGIN_SCREEN = "LOGIN";
	public final static String POSITION_CHOOSE_ROOM_SCREEN = "CHOOSE_ROOM";
	public final static String POSITION_CHOOSE_TABLE_SCREEN = "CHOOSE_TABLE";
	public final static String POSITION_CHOOSE_WAIT_ROOM_SCREEN = "WAIT_ROOM";
	public final static String POSITION_CHOOSE_ONGAME_SCREEN = "ONGAME";
	public final static String PREFIX_REGISTER = "REGISTER";
	public final static String PREFIX_LOGIN = "LO";
	public final static String PREFIX_CHANGE_PASS = "CPASS";
	public final static String PREFIX_ENTERGAME = "GA";
	public final static String PREFIX_LOSTMONEY = "CM";
	public final static String PREFIX_KILL = "KILL";
	public final static String PREFIX_TABLE_MAX_USER = "US"; 
	public final static String PREFIX_TABLE_MONEY_BET = "SM"; 
	public final static String PREFIX_TABLE_STATUS = "ISPLAY"; 
	public final static String PREFIX_TABLE_NUM_USER = "SE"; 
	public final static String PREFIX_LOGOUT = "RLO";
	public final static String PREFIX_TABLEINFO_USER_STATUS = "RE";
	public final static String PREFIX_TABLEINFO_USER_INFO = "INFO";
	public final static String PREFIX_TABLEINFO_USER_MONEY = "MO";
	public final static String PREFIX_TABLEINFO_USER_POS = "RO";	
	public final static String PREFIX_BET = "MS";
	public final static String PREFIX_CHAT = "CHAT";
	public final static String PREFIX_KICK = "KICK";
	public final static String PREFIX_ANNOUNCEMENT = "MEMORY";
	public final static String PREFIX_PLAYER_INFO = "I";
	// payment.
	public final static String PREFIX_PAYMENT_INFO = "INFOSMS";
	public final static String PREFIX_SCRATCH = "SMSCODE";
	public final static String PREFIX_SMS = "NAPSMS";
	// ranking.
	public final static String PREFIX_TOP_RICHEST = "TR";
	public final static String PREFIX_TOP_RECORD = "MITL";
	public final static String PREFIX_TOP_RECORD_TIME = "RUNTIME";
	public final static String PREFIX_TOP_SCORE = "MITS";
	// friends
	public final static String PREFIX_FRIEND_LIST = "LF";
	public final static String PREFIX_FRIEND_MESSAGE = "MSG";
	public final static String PREFIX_MAKE_FRIEND = "MF";
	public final static String PREFIX_MAKE_FRIEND_REPLY = "RMF";
	
	
	
	
	public final static String PREFIX_FIND_TABLE = "AF";
	public SunMessageChecker(SunNetworkApi app){
		networkApi = app;		
	}
	/**
	 * Replaces any earlier listener and tag, so replies go only to the screen that registered
	 * last.
	 */
	public void setIncommingMessageListener(String prefixListener, SunIncommingMessageListener listener){
		mstrPrefixListener = prefixListener;
		mListener = listener;
	}
	/**
	 * Synchronized, so two threads cannot decode messages on this checker at the same time and
	 * interleave writes to the shared networkApi fields.
	 */
	public synchronized void incomingMessage(String message){
		isFree = false;
		SunUtil.log(message, Log.DEBUG);
		// The pipe is escaped because split takes a regex; "CM|2|-500" becomes ["CM","2","-500"],
		// and split drops trailing empty strings, so the blank-last-field checks below only see a
		// last field made of whitespace.
		String[] temp = message.split("\\|");
		if(temp[0].equals(PREFIX_LOGIN)){
			analysisLoginMessage(temp);
		}else if(temp[0].equals(PREFIX_REGISTER)){
			analysisRegisterMessage(temp);
		}else if(temp[0].equals(PREFIX_CHANGE_PASS)){
			analysisChangePassMessage(temp);
		}else if(temp[0].equals(PREFIX_ENTERGAME)){
			analysisGoToGameMessage(temp);
		}else if(temp[0].equals(PREFIX_LOSTMONEY)){
			// win or lose money
			analysisLostMoneyMessage(temp);
		}else if(temp[0].equals(PREFIX_KILL)){
			analysisKillMessage(temp);
		}else if(temp[0].equals(PREFIX_FRIEND_MESSAGE)){
			// nothing to do
		}else if(temp[0].equals(PREFIX_LOGOUT)){
			// luon tra ve ket qua co logout thanh cong ko
			// nhung procedure logout ko quan tam
			analysisLogoutMessage(temp);
		}else if(temp[0].equals(PREFIX_TABLE_MAX_USER)){
			analysisTableMaxUserInfoMessage(temp);
		}else if(temp[0].equals(PREFIX_TABLE_MONEY_BET)){
			analysisTableMoneyBetInfoMessage(temp);
		}else if(temp[0].equals(PREFIX_TABLE_STATUS)){
			analysisTableStatusInfoMessage(temp);
		}else if(temp[0].equals(PREFIX_TABLE_NUM_USER)){
			analysisTableNumUserInfoMessage(temp);
		}else if(temp[0].equals(PREFIX_TABLEINFO_USER_POS)){
			analysisTableInfoUserPosMessage(temp);
		}else if(temp[0].equals(PREFIX_TABLEINFO_USER_INFO)){
			analysisTableInfoUserInfoMessage(temp);
		}else if(temp[0].equals(PREFIX_TABLEINFO_USER_STATUS)){
			// user status: dealer, ready, unready...
			analysisTableInfoUserStatusMessage(temp);
		}else if(temp[0].equals(PREFIX_TABLEINFO_USER_MONEY)){
			analysisTableInfoUserMoneyMessage(temp);
		}else if(temp[0].equals(PREFIX_BET)){
			analysisBetMessage(temp);
		}else if(temp[0].equals(PREFIX_CHAT)){
			analysisChatMessage(temp);
		}else if(temp[0].equals(PREFIX_ANNOUNCEMENT)){
			analysisAnnounceMessage(temp);
		}else if(temp[0].equals(PREFIX_KICK)){
			analysisKickMessage(temp);
		}else if(temp[0].equals(PREFIX_PLAYER_INFO)){
			analysisPlayerInfoMessage(temp);
		}else if(temp[0].equals(PREFIX_PAYMENT_INFO)){
			analysisSmsInfoMessage(temp);
		}else if(temp[0].equals(PREFIX_SCRATCH)){
			analysisScratchMessage(temp);
		}else if(temp[0].equals(PREFIX_SMS)){
			analysisSmsMessage(temp);
		}else if(temp[0].equals(PREFIX_TOP_RICHEST)){
			// de sau
		}else if(temp[0].equals(PREFIX_TOP_RECORD)){
			// de sau
		}else if(temp[0].equals(PREFIX_TOP_SCORE)){
			// de sau
		}else if(temp[0].equals(PREFIX_TOP_RECORD_TIME)){
			// de sau
		}else if(temp[0].equals(PREFIX_MAKE_FRIEND)){
			analysisMakeFriendMessage(temp);
		}else if(temp[0].equals(PREFIX_MAKE_FRIEND_REPLY)){
			analysisReplyMakeFriendMessage(temp);
		}else if(temp[0].equals(PREFIX_FRIEND_LIST)){
			// de sau
		}else if(temp[0].equals(PREFIX_FIND_TABLE)){
			analysisFindTableMessage(temp);
		}
		isFree = true;
	}
	/**
	 * The result stays 0 unless field 1 is exactly "1", in which case both the callback result and
	 * networkApi.result become 1; unlike login, the callback is sent whatever screen is
	 * registered.
	 */
	public void analysisRegisterMessage(String[] message){
		int result = 0;
		// A message with only the prefix throws ArrayIndexOutOfBoundsException here, before any
		// callback.
		if(message[1].equals("1")){
			result = Integer.parseInt(message[1]);
			// ok
			networkApi.result = Integer.parseInt(message[1]);
		}
		if(mListener != null)
			mListener.onLoginEvent(message[0], message, result);
	}
	public void analysisChangePassMessage(String[] message){
		int result = 0;
		if(message[1].equals("1")){
			result = Integer.parseInt(message[1]);
			// ok
			networkApi.result = Integer.parseInt(message[1]);
		}
		if(mListener != null)
			mListener.onLoginEvent(message[0], message, result);
	}
	/**
	 * On success field 1 is "1" and fields 2 to 14 carry server limits, the player's money and
	 * look, versions, score money and minimum bet, so at least 15 fields are needed; any other
	 * field 1 leaves all of these untouched.
	 */
	public void analysisLoginMessage(String[] message){
		int loginResult = 0;
		if(message[1].equals("1")){
			loginResult = Integer.parseInt(message[1]);
			// ok
			networkApi.result = Integer.parseInt(message[1]);
			networkApi.maxServer = Integer.parseInt(message[2]);
			networkApi.maxRoom = Integer.parseInt(message[3]);
			networkApi.maxUser = Integer.parseInt(message[4]);
			// personal information
			networkApi.currentPlayer.money = Integer.parseInt(message[5]);
			networkApi.currentPlayer.sex = Integer.parseInt(message[6]);
			networkApi.currentPlayer.hair = Integer.parseInt(message[7]);
			networkApi.currentPlayer.clothes = Integer.parseInt(message[8]);
			networkApi.currentPlayer.hat = Integer.parseInt(message[9]);
			networkApi.currentPlayer.experience = Integer.parseInt(message[10]);
			// server information
			networkApi.serverVersion = message[11];
			networkApi.dataVersion = message[12];
			networkApi.postScoreMoney = Integer.parseInt(message[13]);
			networkApi.minBet = Integer.parseInt(message[14]);
		}
		// Login replies reach the listener only while the login screen is registered, but the
		// networkApi fields above are updated either way.
		if(mListener != null && POSITION_LOGIN_SCREEN.equals(mstrPrefixListener))
			mListener.onLoginEvent(message[0], message, loginResult);
	}	
	public void analysisLogoutMessage(String[] message){
		if(mListener != null)
			mListener.onLoginEvent(message[0], message, 1);
	}
	/**
	 * Fields after the prefix are room values; with "GA|3|5| " the length is 4, maxroom starts at
	 * 3, the whitespace last field drops it to 2, and rooms becomes [3,5].
	 */
	public void analysisGoToGameMessage(String[] message){
		// list of rooms.
		int maxroom = message.length - 1;
		// neu cuoi cung la '' thi bo qua
		if("".equals(message[message.length-1].trim())){
			maxroom = maxroom - 1;
		}
		networkApi.rooms = new int[maxroom];
		for(int i=0;i<maxroom;i++){
			networkApi.rooms[i] = Integer.parseInt(message[i+1]);
		}
		// return to caller
		if(mListener != null)
			mListener.onChooseRoomEvent(message[0], message, 1);
	}
	/**
	 * Field 2 is a signed delta; for "CM|2|-500" with clientID 2, the player's money drops by 500,
	 * tablePlayerMoney[2] drops by 500 and tablePlayerLostMoney[2] holds -500, the last delta
	 * only.
	 */
	public void analysisLostMoneyMessage(String[] message){
		int clientID;
		int money;
		clientID = Integer.parseInt(message[1]);
		money = Integer.parseInt(message[2]);
		if(clientID == networkApi.clientID){
			networkApi.currentPlayer.money += money;
		}
		// The bounds check uses tablePlayerMoney, which must already exist from an MO message or
		// this line throws NullPointerException; tablePlayerLostMoney is created with the same
		// length of 8 alongside it.
		if(clientID>=0 && clientID<networkApi.tablePlayerMoney.length){
			networkApi.tablePlayerMoney[clientID] += money;
			networkApi.tablePlayerLostMoney[clientID] = money;
		}
		if(mListener != null)
			mListener.onPlayingGameEvent(message[0], message, 1);
	}
	public void analysisKillMessage(String[] message){
		if(mListener != null)
			mListener.onLoginEvent(message[0], message, 1);
	}
	/**
	 * The four table-list handlers share one pattern: the first list to arrive while maxTable is
	 * zero or less fixes the table count, and later lists are read with that count; after
	 * "US|4|4|2" sets maxTable to 3, a later "SE|1|0" throws when reading field 3.
	 */
	public void analysisTableMaxUserInfoMessage(String[] message){
		// list number of max user in tables
		if(networkApi.maxTable <= 0){
			int maxtable = message.length - 1;
			if("".equals(message[message.length-1].trim()))
				maxtable = maxtable - 1;
			networkApi.maxTable = maxtable;
		}
		// A new array replaces the old one on every message, so readers holding the previous array
		// see no updates.
		networkApi.tableMaxUser = new int[networkApi.maxTable];
		for(int i=0;i<networkApi.maxTable;i++){
			networkApi.tableMaxUser[i] = Integer.parseInt(message[i+1]);
		}
		// return to caller
		if(mListener != null)
			mListener.onChooseTableEvent(message[0], message, 1);
	}
	public void analysisTableNumUserInfoMessage(String[] message){
		// list number of user in tables
		if(networkApi.maxTable <= 0){
			int maxtable = message.length - 1;
			if("".equals(message[message.length-1].trim()))
				maxtable = maxtable - 1;
			networkApi.maxTable = maxtable;
		}
		networkApi.tableNumUser = new int[networkApi.maxTable];
		for(int i=0;i<networkApi.maxTable;i++){
			networkApi.tableNumUser[i] = Integer.parseInt(message[i+1]);
		}
		// return to caller
		if(mListener != null)
			mListener.onChooseTableEvent(message[0], message, 1);
	}
	public void analysisTableStatusInfoMessage(String[] message){
		// list of table status
		if(networkApi.maxTable <= 0){
			int maxtable = message.length - 1;
			if("".equals(message[message.length-1].trim()))
				maxtable = maxtable - 1;
			networkApi.maxTable = maxtable;
		}
		networkApi.tableStatus = new int[networkApi.maxTable];
		for(int i=0;i<networkApi.maxTable;i++){
			networkApi.tableStatus[i] = Integer.parseInt(message[i+1]);
		}
		// return to caller
		if(mListener != null)
			mListener.onChooseTableEvent(message[0], message, 1);
	}
	public void analysisTableMoneyBetInfoMessage(String[] message){
		// list of table money bet
		if(networkApi.maxTable <= 0){
			int maxtable = message.length - 1;
			if("".equals(message[message.length-1].trim()))
				maxtable = maxtable - 1;
			networkApi.maxTable = maxtable;
		}
		networkApi.tableMoneyBet = new int[networkApi.maxTable];
		for(int i=0;i<networkApi.maxTable;i++){
			networkApi.tableMoneyBet[i] = Integer.parseInt(message[i+1]);
		}
		// return to caller
		if(mListener != null)
			mListener.onChooseTableEvent(message[0], message, 1);
	}
	/**
	 * Layout is prefix, current bet, player names, owner index, first-turn index;
	 * "RO|100|a|b|c|1|0" has length 7, so length minus 4 gives 3 names a, b and c.
	 */
	public void analysisTableInfoUserPosMessage(String[] message){
		// this table money bet, and list of user name.
		// user name, owner, first player...
		networkApi.tableThisMoneyBet = Integer.parseInt(message[1]);
		networkApi.tablePlayersName = new String[message.length - 4];
		for(int i=0;i<networkApi.tablePlayersName.length;i++){
			if(i+2<message.length){
				networkApi.tablePlayersName[i] = message[i+2];
				// find current id
				if(networkApi.tablePlayersName[i].equals(networkApi.getUserName())){
					networkApi.clientID = i;					
				}
			}
		}
		// ownerID and first turnID
		networkApi.tablePlayerOwner = Integer.parseInt(message[message.length-2]);
		networkApi.tablePlayerFirst = Integer.parseInt(message[message.length-1]);
		// return to caller
		if(mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}
	/**
	 * Always allocates 8 seats and zeroes every lost-money entry, so a message with more than 9
	 * fields throws.
	 */
	public void analysisTableInfoUserMoneyMessage(String[] message){
		// info of money of user
		networkApi.tablePlayerMoney = new int[8];
		networkApi.tablePlayerLostMoney = new int[8];
		// Reads only up to the field before the last: "MO|100|200|x" has length 4, so seats 0 and
		// 1 get 100 and 200 and "x" is never parsed.
		for(int i=0;i<message.length-2;i++){
			networkApi.tablePlayerMoney[i] = Integer.parseInt(message[i+1]);
			networkApi.tablePlayerLostMoney[i] = 0;
		}
		// return to caller
		if(mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}
	/**
	 * Zeroes every seat status; tablePlayerStatus must already exist from an RE message or this
	 * throws NullPointerException.
	 */
	public void analysisMiliFinishMessage(String[] message){
		// reset every player's status
		int i;
		for(i=0;i<networkApi.tablePlayerStatus.length;i++)
			networkApi.tablePlayerStatus[i] = 0;
		if(mListener != null)
			mListener.onPlayingGameEvent(message[0], message, 1);
	}
	public void analysisTableInfoUserStatusMessage(String[] message){
		// info of status of user
		networkApi.tablePlayerStatus = new int[8];
		// Unlike the money handler, this reads every field after the prefix, so up to 8 statuses
		// fit.
		for(int i=0;i<message.length-1;i++){
			networkApi.tablePlayerStatus[i] = Integer.parseInt(message[i+1]);
		}
		// return to caller
		if(mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}
	public void analysisTableInfoUserInfoMessage(String[] message){
		// info of data of user
		int i ;
		// Each player takes 6 fields: id, sex, hair, clothes, hat, experience; with length 14,
		// (14-1)/6 gives 2 players from fields 1 to 12, and field 13 is ignored.
		for(int j=0;j<(message.length-1)/6;j++){
			SunPlayer player = new SunPlayer();
			player.id = Integer.parseInt(message[j*6+1]);
			player.sex = Integer.parseInt(message[j*6+2]);
			player.hair = Integer.parseInt(message[j*6+3]);
			player.clothes = Integer.parseInt(message[j*6+4]);
			player.hat = Integer.parseInt(message[j*6+5]);
			player.experience = Integer.parseInt(message[j*6+6]);
			// check if it's new one.
			if(networkApi.tablePlayers == null)
				networkApi.tablePlayers = new ArrayList<SunPlayer>();
			// Linear search by id; if no entry matches, i ends equal to the list size, which
			// selects append, otherwise the existing entry is replaced in place so each id appears
			// once.
			for(i=0;i<networkApi.tablePlayers.size();i++)
				if(networkApi.tablePlayers.get(i).id == player.id)
					break;
			if(i>=networkApi.tablePlayers.size()){
				networkApi.tablePlayers.add(player);
			}else{
				networkApi.tablePlayers.set(i, player);
			}
		}
		// return to caller
		if(mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}
	public void analysisBetMessage(String[] message){
		// user bet some money
		networkApi.tableThisMoneyBet = Integer.parseInt(message[1]);
		// return to caller
		if(mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}
	public void analysisChatMessage(String[] message){
		// a chat text of the form "/<number>" carries the table id
		if(message.length>=3 && message[1].startsWith("/")){
			try{
				networkApi.tableID = Integer.parseInt(message[1].substring(1, message[1].length()));
				return;
			}catch(NumberFormatException e){}
		}
		// return to caller
		if(mListener != null)
			mListener.onChatEvent(message[0], message, 1);
	}
	public void analysisAnnounceMessage(String[] message){
		// announce message
		if(message.length>=2){
			networkApi.announcement = message[1];
			if(mListener != null)
				mListener.onCityEvent(message[0], message, 1);
		}
	}
	public void analysisKickMessage(String[] message){
		// kicked from table
		if(mListener != null)
			mListener.onTableEvent(message[0], message, 1);
	}
	public void analysisPlayerInfoMessage(String[] message){
		// thong tin cua player
		if(mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	public void analysisSmsInfoMessage(String[] message){
		// thong tin tra ve
		networkApi.paymentList = new YoPaymentInfo[(message.length-1)/6];
		for(int i=0;i<networkApi.paymentList.length;i++){
			YoPaymentInfo paymentInfo = new YoPaymentInfo();
			paymentInfo.SmsName = message[i*6+1];
			// Money values are scaled by 1000, so "10" becomes 10000; an input above 2147483
			// exceeds int range after scaling and wraps.
			paymentInfo.money = Integer.parseInt(message[i*6+2]) * 1000;
			paymentInfo.realMoney = Integer.parseInt(message[i*6+3]) * 1000;
			paymentInfo.kind = Integer.parseInt(message[i*6+4]);
			paymentInfo.master = message[i*6+5];
			paymentInfo.Syntax = message[i*6+6];
			
			networkApi.paymentList[i] = paymentInfo;
		}
		if(mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	public void analysisScratchMessage(String[] message){
		if(mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	public void analysisSmsMessage(String[] message){
		if(mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	// make  friend
	public void analysisMakeFriendMessage(String[] message){
		if(mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	// make friend reply
	public void analysisReplyMakeFriendMessage(String[] message){
		if(mListener != null)
			mListener.onCityEvent(message[0], message, 1);
	}
	// find other table
	public void analysisFindTableMessage(String[] message){
		if(mListener != null)
			mListener.onTableEvent(message[0], message, 0);
	}
	

}
