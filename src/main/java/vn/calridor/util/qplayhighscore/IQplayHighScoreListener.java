package vn.calridor.util.qplayhighscore;

/**
 * Callbacks from QplayHighScoreUserInfo. scoreType and result carry its TYPE_ constants, and
 * onValidBeforeSendScore is asked whether a send may go ahead.
 */
public interface IQplayHighScoreListener {
    void onSendScoreSuccess(IQplayHighScoreUserInfo userInfo, int scoreType);

    void onSendScoreFailure(IQplayHighScoreUserInfo userInfo, int scoreType);

    void onSendScoreDeny(IQplayHighScoreUserInfo userInfo, int scoreType);

    void onLogoutSuccess(IQplayHighScoreUserInfo userInfo, int result);

    void onScoreViewClose(IQplayHighScoreUserInfo userInfo, int scoreType);

    boolean onValidBeforeSendScore(IQplayHighScoreUserInfo userInfo, int scoreType);
}
