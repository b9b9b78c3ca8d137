package vn.calridor.util.highscore;

/**
 * One row of the simple high score: a score and its place.
 */
public class HighScoreNode {
	/**
	 * Kept as the text received; HighScoreUserInfo parses it with Long.parseLong only when showing
	 * it.
	 */
	public String strUserScore;
	public int intPosition;

	public HighScoreNode(String score, int position) {
		strUserScore = score;
		intPosition = position;
	}
}
