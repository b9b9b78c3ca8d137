package vn.calridor.game.yocity.object;

/** One line of a friend chat log (MSG): who sent it, the text, and whether the player has read it. */
public class ChatNode {
	private String from;
	private String text;
	/**
	 * Starts false. Only setRead changes it; from and text are fixed at construction.
	 */
	private boolean read;

	public ChatNode(String from, String text) {
		this.from = from;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	public boolean read() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
