package vn.calridor.util.qplayhighscore;

import android.app.Activity;
import android.content.Context;

import vn.calridor.util.qplaylogin.LoginIDInfo;
import vn.calridor.util.qplaylogin.RegisterIDInfo;

/**
 * The setters return this so that calls can be chained, for example
 * info.setContext(a).setListener(l).
 */
public interface IQplayHighScoreUserInfo {
    IQplayHighScoreUserInfo setContext(Activity context);

    IQplayHighScoreUserInfo setListener(IQplayHighScoreListener listener);

    IQplayHighScoreUserInfo setLoginIDInfo(LoginIDInfo loginInfo);

    IQplayHighScoreUserInfo setRegisterIDInfo(RegisterIDInfo registerInfo);

    String getSngId(Context ctx);

    String getPhoneNumber(Context ctx);

    /**
     * The payment manager parses this with Integer.parseInt, so it must be a decimal int string.
     */
    String getScore();

    boolean sendScoreRawQuestion(String price);

    void sendScoreRawQuestionHandler(String price);

    void sendScoreRawQuestionForceContentHandler(String strLevel1, String strLevel2, String price);

    void hideSendScoreView();

    void hideScoreView();
}
