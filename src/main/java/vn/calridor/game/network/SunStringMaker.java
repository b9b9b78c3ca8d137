/*
 * Builds the text requests the client sends. Each has the form '}' + command + '|'-separated
 * fields + '&', the same framing SunReaderThread splits incoming data on. Fields are joined in
 * unchanged, so a value containing '|' or '&' alters the frame, and callers should keep those
 * characters out. Every method is a static pure function of its arguments.
 */
package vn.calridor.game.network;

public class SunStringMaker {
	public static String makeStringRegist(String userName, String pass,
			String sex) {
		return "}REGISTER|" + userName + "|" + pass + "|" + sex + "&";
	}

	public static String makeStringLogin(String userName, String pass,
			String version) {
		// The fields go in this order: name, password, a fixed "0", the version, and a fixed 1.
		return "}LO|" + userName + "|" + pass + "|" + "0" + "|"
				+ version + "|" + 1 + "&";
	}

	public static String makeStringLogout() {
		// Commands without arguments still end with "|&", as in "}RLO|&".
		return "}RLO|&";
	}

	public static String makeStringUpdatePos(int x, int y, int direction) {
		// Grid values are scaled before sending. x=2, y=3, direction=1 gives x 2*26=52 and y
		// 3*30+167=257, so the result is "}MV|52|257|1&".
		return "}MV|" + (x * 26) + "|" + ((y * 30) + (24 + 143))+ "|" + direction + "&";
	}

	public static String makeStringUpdatePos(float x, float y, int direction) {
		// The cast truncates toward zero, so 12.9 is sent as 12.
		return "}MV|" + (int) x + "|" + (int) y + "|" + direction + "&";
	}

	public static String makeStringGoToGame(int gameId) {
		return "}GA|" + gameId + "&";
	}

	public static String makeStringGoToRoom(int roomId) {
		return "}SE|" + roomId + "&";
	}
	
	public static String makeStringBackToChooseRoom() {
		return "}RSE|&";
	}

	public static String makeStringGoToTable(int tableId) {
		return "}RO|" + tableId + "&";
	}

	public static String makeStringRefreshRoom() {
		return "}UDRO|&";
	}
	
	public static String makeStringBackToChooseTable() {
		return "}RRO|&";
	}
	
	public static String makeStringReadyGame(int ready) {
		return "}RE|" + ready + "&";
	}

	public static String makeStringSetBet(int bet) {
		return "}MS|" + bet + "&";
	}

	public static String makeStringGetPlayerInfo(String name) {
		return "}I|" + name + "&";
	}

	public static String makeStringChat(String content) {
		return "}CHAT|" + content + "&";
	}

	public static String makeStringKick(String playerName) {
		return "}KICK|" + playerName + "&";
	}

	public static String makeStringStartGame() {
		// Same string as makeStringReadyGame(1), "}RE|1&".
		return makeStringReadyGame(1);
	}

	public static String makeStringSendSuggestion(String content) {
		return "}ERROR|ARD:" + content + "&";
	}

	public static String makeStringChangePass(String username, String oldPass,
			String newPass) {
		return "}CPASS|" + username + "|" + oldPass + "|" + newPass + "&";
	}

	public static String makeStringGetPaymentInfo() {
		return "}RQSMS|&";
	}

	public static String makeStringScratch(int provider, String code,
			String serial) {
		// Unlike other commands, this one ends with "|&" after its last field.
		return "}SMSCODE|" + provider + "|" + code + "|" + serial + "|&";
	}

	public static String makeStringTopRichest() {
		return "}TR|&";
	}

	public static String makeStringTopRecord() {
		return "}MITL|&";
	}

	public static String makeStringTopScore() {
		return "}MITS|&";
	}

	public static String makeStringSendScore(int level) {
		return "}HS|" + level + "&";
	}

	public static String makeStringMakeFriend(String username) {
		return "}MF|" + username + "&";
	}

	// answer = 0 sends the reply without the username
	public static String makeStringMakeFriendReply(int answer, String username) {
		if (answer == 0)
			return "}RMF|" + answer + "&";
		// For example, answer 1 with user "user1" gives "}RMF|1|user1&".
		return "}RMF|" + answer + "|" + username + "&";
	}

	public static String makeStringGetFriendList() {
		return "}LF|&";
	}

	public static String makeStringSendFriendMsg(String friendName,
			String content) {
		return "}SMS|" + friendName + "|" + content + "&";
	}
	
	public static String makeStringFindTable(){
		return "}AF|&";
	}
}
