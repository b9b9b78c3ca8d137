package vn.calridor.util.payment;

import android.app.Activity;
import android.view.ViewGroup;

import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.IQplayAchievementUserInfo;
import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.qplayhighscore.IQplayHighScoreListener;
import vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo;

public interface IPaymentManager {
    // ----------------------------------------Payment Constant-------------------------------------
    public static final int PAYMENT_TYPE_LIST = -1;

    public static final int PAYMENT_TYPE_SMS = 1;

    public static final int PAYMENT_TYPE_SCRATCH = 2;

    public static final int PAYMENT_TYPE_COUPON = 3;

    public static final int PAYMENT_TYPE_GOOGLE_CHECKOUT = 4;

    public static final int PAYMENT_TYPE_WAP_CHARGING = 5;

    public static final int PAYMENT_TYPE_CARD = 6;

    public static final int PAYMENT_TYPE_SOCIAL = 7;

    // ***************************************PHASE 1*************************************************

    IPaymentManager setRecognizeCode(String strCode);

    IPaymentManager setContext(Activity ctx);

    IPaymentManager setPaymentListener(IPaymentListener listener);

    // ****************************************PHASE 2************************************************

    void prepareMethodList(int intX, int intY, int intWidth, int intHeight, int intItemWidth,
            int intItemHeight, int intTxtSize, int intMarginX, int intMarginY, int intPaddingX,
            int intPaddingY, int intItemPerColumn, int intItemPerRow);

    void prepareCoupon(int x, ViewGroup root, int intWidth, int intHeight, String strHint);

    void prepareScratch(int x, ViewGroup root, int intWidth, int intHeight, int itemWidth,
            int itemHeight, int txtSize, int marginX, int marginY, String strHint);

    void prepareCardList(int intX, int intY, int intWidth, int intHeight, int intTxtSize,
            int intPaddingX, int intPaddingY, int intItemPerColumn, int intMarginX, int intMarginY,
            int intItemPerRow, int intImgHeight, String strTitle, String strTitle1);

    void prepareCardDetailDialog(int intX, int intY, int intWidth, int intHeight, int intTxtSize,
            int intPaddingX, int intPaddingY, int intItemPerColumn, int intMarginX, int intMarginY,
            int intItemPerRow, int intItemHeight, int intImgHeight);

    void prepareConfirmDialog(int intX, int intY, int intWidth, int intHeight, int intTxtSize,
            int intItemHeight);

    void prepareSMS(String content);

    void prepareWapCharging(String content, int intX, String URL, int intY);

    int getWapValue();

    String getPaymentContent();

    String getPaymentContentHighscore();

    void setPaymentContent();

    void forcePaymentContent(String content);

    void setPaymentContent(String content, String contentHighscore);

    void setPreDescription(String content);

    void setCardDescription(String content);

    void setScratchDescription(String content);

    void setSmsDescription(String content);

    void setCouponDescription(String content);

    void onResume();

    void release();

    boolean sendSMSScoreRAW(String smsFormat, IQplayHighScoreUserInfo core,
            IQplayHighScoreListener smsListener);

    boolean sendSMSScoreRAWQuestion(String smsFormat, IQplayHighScoreUserInfo core,
            IQplayHighScoreListener smsListener);

    boolean sendForceSMSScoreRAWQuestion(String smsFormat, String content, String question,
            IQplayHighScoreUserInfo core, IQplayHighScoreListener smsListener);

    boolean sendSMSAchievementRAW(QplayAchievementElement achiElement,
            IQplayAchievementUserInfo core, IQplayAchievementListener smsAchiListener);

    boolean sendSMSAchievementRAWForceContent(String smsFormat, String content,
            QplayAchievementElement achiElement, IQplayAchievementUserInfo core,
            IQplayAchievementListener smsAchiListener);

    boolean sendSMSAchievementRAWQuestion(QplayAchievementElement achiElement,
            IQplayAchievementUserInfo core, IQplayAchievementListener smsAchiListener);

    // send Wap Scoring Question
    boolean sendWapScoreRAWQuestion(String wapUrl, IQplayHighScoreUserInfo core,
            IQplayHighScoreListener wapListener);

    boolean forceSendWapScoreRAWQuestion(String wapUrl, String wapContent, String wapQuestion,
            IQplayHighScoreUserInfo core, IQplayHighScoreListener wapListener);

    // send Wap Achievement Question
    boolean sendWapAchievementRAWQuestion(QplayAchievementElement achiElement,
            IQplayAchievementUserInfo core, IQplayAchievementListener wapAchiListener);

    void showDefaultPayment();

    void showPaymentMethodList();

    void releaseProgressDialog();

    boolean hasWapCharging();

    void buildPaymentMethodList();
}
