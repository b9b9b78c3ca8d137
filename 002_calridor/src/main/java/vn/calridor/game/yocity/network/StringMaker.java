package vn.calridor.game.yocity.network;

public class StringMaker {

	public static String makeStringRegist(String userName, String pass,String sex) {
		String str = "}REGISTER|" + userName + "|" + pass + "|"+sex+"&";
		return str;
	}

	public static String makeStringLogin(String userName, String pass, String version) {
		String str = "}LO|" + userName + "|" + pass + "|" + "0" + "|"+version+"|1&";
		return str;
	}

	public static String makeStringLogout() {
		String str = "}RLO|&";
		return str;
	}

	public static String makeStringUpdatePos(int x, int y, int direction) {
		String str = "}MV|" + (x * 26) + "|" + (y * 30 + 167) + "|"
				+ direction + "&";
		return str;
	}

	public static String makeStringUpdatePos(float x, float y, int direction) {
		String str = "}MV|" + (int) x + "|" + (int) y + "|" + direction + "&";
		return str;
	}

	public static String makeStringGoToGame(int gameId) {
		String str = "}GA|" + gameId + "&";
		return str;
	}

	public static String makeStringGoToRoom(int roomId) {
		String str = "}SE|" + roomId + "&";
		return str;
	}

	public static String makeStringBackToChooseRoom() {
		String str = "}RSE|&";
		return str;
	}

	public static String makeStringGoToTable(int tableId) {
		String str = "}RO|" + tableId + "&";
		return str;
	}

	public static String makeStringRefreshRoom() {
		String str = "}UDRO|&";
		return str;
	}

	public static String makeStringBackToChooseTable() {
		String str = "}RRO|&";
		return str;
	}

	public static String makeStringReadyGame(int ready) {
		String str = "}RE|" + ready + "&";
		return str;
	}

	public static String makeStringSetBet(int bet) {
		String str = "}MS|" + bet + "&";
		return str;
	}

	public static String makeStringGetPlayerInfo(String name) {
		String str = "}I|" + name + "&";
		return str;
	}

	public static String makeStringChat(String content) {
		String str = "}CHAT|" + content + "&";
		return str;
	}

	public static String makeStringKick(String playerName) {
		String str = "}KICK|" + playerName + "&";
		return str;
	}

	public static String makeStringStartGame() {
		String str = makeStringReadyGame(1);
		return str;
	}

	public static String makeStringSendSuggestion(String content) {
		String str = "}ERROR|ARD:" + content + "&";
		return str;
	}
	
	public static String makeStringChangePass(String username, String oldPass, String newPass) {
		String str = "}CPASS|" + username + "|" + oldPass + "|" + newPass + "&";
		return str;
	}

	public static String makeStringGetPaymentInfo() {
		String str = "}RQSMS|&";
		return str;
	}
	
	public static String makeStringScratch(int provider,String code, String serial) {
		String str = "}SMSCODE|" + provider + "|" + code + "|" + serial + "|&";
		return str;
	}

	public static String makeStringTopRichest() {
		String str = "}TR|&";
		return str;
	}

	public static String makeStringTopRecord() {
		String str = "}MITL|&";
		return str;
	}

	public static String makeStringTopScore() {
		String str = "}MITS|&";
		return str;
	}

	public static String makeStringSendScore(int level) {
		String str = "}HS|" + level + "&";
		return str;
	}

	public static String makeStringMakeFriend(String username) {
		String str = "}MF|" + username + "&";
		return str;
	}

	public static String makeStringMakeFriendReply(int answer, String username) {
		String str;
		if (answer == 0) {
			str = "}RMF|" + answer + "&";
		} else {
			str = "}RMF|" + answer + "|" + username + "&";
		}
		return str;
	}

	public static String makeStringGetFriendList() {
		String str = "}LF|&";
		return str;
	}

	public static String makeStringSendFriendMsg(String friendName,
			String content) {
		String str = "}SMS|" + friendName + "|" + content + "&";
		return str;
	}
	
	public static String makeStringFindTable() {
		String str = "}AF|&";
		return str;
	}

}
