package vn.calridor.game.yocity.object;

/** One row of the friend list (LF): its place in the list, the friend's name and sex, whether online, and whether an unread message waits. */
public class FriendInfo {
	private int index;
	private String name;
	private int sex;
	private boolean online;
	/**
	 * Starts false. It is the only field that can change after construction, through setNewMsg.
	 */
	private boolean newMsg;

	public FriendInfo(int index, String name, int sex, boolean online) {
		this.index = index;
		this.name = name;
		this.sex = sex;
		this.online = online;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public int getSex() {
		return sex;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean hasNewMsg() {
		return newMsg;
	}

	public void setNewMsg(boolean newMsg) {
		this.newMsg = newMsg;
	}
}
