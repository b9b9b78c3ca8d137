package vn.calridor.gdx.backends;

/**
 * The game's callback for the result of sending a high score.
 */
public interface OnHighscoreListener {
	void onLogoutSuccess();
	/**
	 * Each result carries the HighscoreType that the score went through.
	 */
	void onSendScoreSuccess(HighscoreType type);
	void onSendScoreFailure(HighscoreType type);
	void onSendScoreDeny(HighscoreType type);
	boolean onValidBeforeSendScore(HighscoreType type);
}
