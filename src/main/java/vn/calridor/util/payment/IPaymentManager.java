/*
 * Contract for a payment front end. Callers configure it with chainable setters, register layouts
 * and texts for each payment dialog, then show a method list or the default method. It also sends
 * high-score and achievement submissions by SMS or WAP, reporting to the given listeners. The type
 * constants identify payment methods.
 */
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

    void prepareMethodList(int layoutId, int closeId, int smsBtnId, int wapChargingBtnId,
            int cardBtnId, int titleId, int smsTextId, int wapchargingTextId, int cardTextId,
            int captionId, int idSmsString, int idWapchargingString, int idCardString);

    /**
     * The root ViewGroup is passed alongside the layout ID.
     */
    void prepareCoupon(int layoutMain, ViewGroup root, int codeID, int descriptionID, String strDescription);

    void prepareScratch(int layoutID, ViewGroup root, int codeViewID, int intVinaViewID, int intMobiViewID,
            int intViettelViewID, int intTableRowSeriID, int seriViewID, int descriptionViewID, String strDescription);

    /**
     * Adds a fourth card option beyond the three carriers, with its own description text.
     */
    void prepareCardList(int layoutId, int closeId, int vinaId, int mobiId, int viettelId,
            int qplayId, int titleId, int vinaTextId, int mobiTextId, int viettelTextId,
            int qplayTextId, int captionId, String strDescription, String strQplayDescription);

    void prepareCardDetailDialog(int layoutId, int closeId, int clearId, int topUpId, int titleId,
            int codeTextId, int seriTextId, int qplayDesTextId, int messageTextId, int vinaId,
            int mobiId, int viettelId, int qplayId);

    void prepareConfirmDialog(int layoutId, int closeId, int okId, int cancelId, int titleId,
            int messageId);

    void prepareSMS(String description);

    /**
     * Takes both a charge value and a separate in-game value; getWapValue reads a value back.
     */
    void prepareWapCharging(String description, int value, String type, int gameValue);

    int getWapValue();

    String getPaymentContent();

    String getPaymentContentHighscore();

    /**
     * Three ways to set the content: the no-argument form, forcePaymentContent, and a form taking
     * separate general and high-score strings, which getPaymentContentHighscore reads.
     */
    void setPaymentContent();

    void forcePaymentContent(String content);

    void setPaymentContent(String content, String contentHighscore);

    /**
     * These setters each replace the description text for one payment method or screen.
     */
    void setPreDescription(String content);

    void setCardDescription(String content);

    void setScratchDescription(String content);

    void setSmsDescription(String content);

    void setCouponDescription(String content);

    /**
     * Lifecycle hooks to be called from the hosting Activity's onResume and on teardown.
     */
    void onResume();

    void release();

    /**
     * Each send method reports through its boolean result and the supplied listener.
     */
    boolean sendSMSScoreRAW(String strName, IQplayHighScoreUserInfo userInfo,
            IQplayHighScoreListener listener);

    boolean sendSMSScoreRAWQuestion(String strName, IQplayHighScoreUserInfo userInfo,
            IQplayHighScoreListener listener);

    /**
     * The force variants take explicit level codes instead of deriving them from the user info.
     */
    boolean sendForceSMSScoreRAWQuestion(String levelCode, String subLevelCode, String strName,
            IQplayHighScoreUserInfo userInfo, IQplayHighScoreListener listener);

    boolean sendSMSAchievementRAW(QplayAchievementElement achiElement,
            IQplayAchievementUserInfo userInfo, IQplayAchievementListener smsAchiListener);

    /**
     * Like sendSMSAchievementRAW but with both levels supplied by the caller.
     */
    boolean sendSMSAchievementRAWForceContent(String strLevel1, String strLevel2,
            QplayAchievementElement achiElement, IQplayAchievementUserInfo userInfo,
            IQplayAchievementListener smsAchiListener);

    boolean sendSMSAchievementRAWQuestion(QplayAchievementElement achiElement,
            IQplayAchievementUserInfo userInfo, IQplayAchievementListener smsAchiListener);

    // send Wap Scoring Question
    boolean sendWapScoreRAWQuestion(String strName, IQplayHighScoreUserInfo userInfo,
            IQplayHighScoreListener wapListener);

    /**
     * WAP counterpart of sendForceSMSScoreRAWQuestion, with the same arguments.
     */
    boolean forceSendWapScoreRAWQuestion(String levelCode, String subLevelCode, String strName,
            IQplayHighScoreUserInfo userInfo, IQplayHighScoreListener wapListener);

    // send Wap Achievement Question
    boolean sendWapAchievementRAWQuestion(QplayAchievementElement achiElement,
            IQplayAchievementUserInfo userInfo, IQplayAchievementListener wapAchiListener);

    /**
     * Opens the default method directly, while showPaymentMethodList lets the user choose.
     */
    void showDefaultPayment();

    void showPaymentMethodList();

    void releaseProgressDialog();

    /**
     * Lets callers check whether the WAP charging option is offered.
     */
    boolean hasWapCharging();

    /**
     * Builds the method list that showPaymentMethodList displays.
     */
    void buildPaymentMethodList();
}
