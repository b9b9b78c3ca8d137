package vn.calridor.game.yocity.object;

/** One row of a top list (TR, MITL, MITS, RUNTIME): the player's name, record and score, as shown. */
public class PlayerInfo {
	/**
	 * All three values are kept as strings, so no number parsing or checking happens here. The
	 * setters overwrite a row in place.
	 */
	private String name;
	private String record;
	private String score;

	public PlayerInfo(String name, String record, String score) {
		this.name = name;
		this.record = record;
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
