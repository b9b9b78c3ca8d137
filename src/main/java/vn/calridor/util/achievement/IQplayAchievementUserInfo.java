/*
 * Declares the achievement-user contract: three fixed ladders of fifteen achievement elements
 * each, plus the operations a game calls on one user object. The setup methods return the object
 * itself, so setContext, setListener and setDialogLayout can be chained. The event methods take in
 * purchases, play sessions and shares, and the show and open methods display dialogs and the
 * achievement view. The element arrays are interface constants, so every implementer and caller
 * shares the same instances.
 */
package vn.calridor.util.achievement;

import android.app.Activity;
import vn.calridor.util.achievement.SendAchievementDialog.AchievementDialogContent;

public interface IQplayAchievementUserInfo {

    /**
     * Int codes 1, 2 and 3; as interface fields they are implicitly public, static and final.
     */
    int TYPE_SMS = 1;
    int TYPE_NETWORK = 2;
    int TYPE_WAP_CHARGING = 3;

    /**
     * Money ladder with ids 1 to 15, each with a name and a third argument that rises from 5000 to
     * 500000. The fourth argument is 1 for every entry, and each block of five levels shares one
     * of three icons. The final array reference cannot be reassigned, but its slots can still be
     * written.
     */
    final QplayAchievementElement[] TYPE_MONEY = new QplayAchievementElement[] {
        new QplayAchievementElement(1,  "Đại gia cấp 1",            1 * 5000,          1,  "acv/acv_money_1.png"),
        new QplayAchievementElement(2,  "Đại gia cấp 2",            1 * 10000,         1,  "acv/acv_money_1.png"),
        new QplayAchievementElement(3,  "Đại gia cấp 3",            1 * 15000,         1,  "acv/acv_money_1.png"),
        new QplayAchievementElement(4,  "Đại gia cấp 4",            1 * 30000,         1,  "acv/acv_money_1.png"),
        new QplayAchievementElement(5,  "Đại gia cấp 5",            1 * 50000,         1,  "acv/acv_money_1.png"),
        new QplayAchievementElement(6,  "Triệu phú cấp 1",          1 * 75000,         1,  "acv/acv_money_2.png"),
        new QplayAchievementElement(7,  "Triệu phú cấp 2",          1 * 100000,        1,  "acv/acv_money_2.png"),
        new QplayAchievementElement(8,  "Triệu phú cấp 3",          1 * 130000,        1,  "acv/acv_money_2.png"),
        new QplayAchievementElement(9,  "Triệu phú cấp 4",          1 * 165000,        1,  "acv/acv_money_2.png"),
        new QplayAchievementElement(10, "Triệu phú cấp 5",          1 * 205000,        1,  "acv/acv_money_2.png"),
        new QplayAchievementElement(11, "Tỷ phú cấp 1",             1 * 250000,        1,  "acv/acv_money_3.png"),
        new QplayAchievementElement(12, "Tỷ phú cấp 2",             1 * 300000,        1,  "acv/acv_money_3.png"),
        new QplayAchievementElement(13, "Tỷ phú cấp 3",             1 * 360000,        1,  "acv/acv_money_3.png"),
        new QplayAchievementElement(14, "Tỷ phú cấp 4",             1 * 420000,        1,  "acv/acv_money_3.png"),
        new QplayAchievementElement(15, "Tỷ phú cấp 5",             1 * 500000,        1,  "acv/acv_money_3.png"),
    };

    /**
     * Time ladder with fourth argument 2. The third argument is written as minutes times 60 times
     * 1000, so level 2 gives 3 * 60 * 1000 = 180000 and level 15 gives 450 * 60 * 1000 = 27000000,
     * well inside int range. Only level 1 differs, at 30 * 1000 = 30000, half a minute.
     */
    final QplayAchievementElement[] TYPE_TIME = new QplayAchievementElement[] {
        new QplayAchievementElement(1,  "Tập sự cấp 1",             1 * 30 * 1000,      2,   "acv/acv_time_1.png"),
        new QplayAchievementElement(2,  "Tập sự cấp 2",             3 * 60 * 1000,      2,   "acv/acv_time_1.png"),
        new QplayAchievementElement(3,  "Tập sự cấp 3",             10  * 60 * 1000,    2,   "acv/acv_time_1.png"),
        new QplayAchievementElement(4,  "Tập sự cấp 4",             20  * 60 * 1000,    2,   "acv/acv_time_1.png"),
        new QplayAchievementElement(5,  "Tập sự cấp 5",             30  * 60 * 1000,    2,   "acv/acv_time_1.png"),
        new QplayAchievementElement(6,  "Nghiệp dư cấp 1",          45  * 60 * 1000,    2,   "acv/acv_time_2.png"),
        new QplayAchievementElement(7,  "Nghiệp dư cấp 2",          60  * 60 * 1000,    2,   "acv/acv_time_2.png"),
        new QplayAchievementElement(8,  "Nghiệp dư cấp 3",          80  * 60 * 1000,    2,   "acv/acv_time_2.png"),
        new QplayAchievementElement(9,  "Nghiệp dư cấp 4",          110 * 60 * 1000,    2,   "acv/acv_time_2.png"),
        new QplayAchievementElement(10, "Nghiệp dư cấp 5",          150 * 60 * 1000,    2,   "acv/acv_time_2.png"),
        new QplayAchievementElement(11, "Chuyên nghiệp câp 1",      200 * 60 * 1000,    2,   "acv/acv_time_3.png"),
        new QplayAchievementElement(12, "Chuyên nghiệp câp 2",      250 * 60 * 1000,    2,   "acv/acv_time_3.png"),
        new QplayAchievementElement(13, "Chuyên nghiệp câp 3",      310 * 60 * 1000,    2,   "acv/acv_time_3.png"),
        new QplayAchievementElement(14, "Chuyên nghiệp câp 4",      380 * 60 * 1000,    2,   "acv/acv_time_3.png"),
        new QplayAchievementElement(15, "Chuyên nghiệp câp 5",      450 * 60 * 1000,    2,   "acv/acv_time_3.png"),
    };

    /**
     * Share ladder with fourth argument 3. The third argument is a plain count rising 1, 2, 4, 7,
     * 10 up to 90, strictly increasing like the other two ladders.
     */
    final QplayAchievementElement[] TYPE_SHARE = new QplayAchievementElement[] {
        new QplayAchievementElement(1,  "Cởi mở cấp 1",             1,      3,  "acv/acv_share_1.png"),
        new QplayAchievementElement(2,  "Cởi mở cấp 2",             2,      3,  "acv/acv_share_1.png"),
        new QplayAchievementElement(3,  "Cởi mở cấp 3",             4,      3,  "acv/acv_share_1.png"),
        new QplayAchievementElement(4,  "Cởi mở cấp 4",             7,      3,  "acv/acv_share_1.png"),
        new QplayAchievementElement(5,  "Cởi mở cấp 5",             10,     3,  "acv/acv_share_1.png"),
        new QplayAchievementElement(6,  "Thân thiện cấp 1",         14,     3,  "acv/acv_share_2.png"),
        new QplayAchievementElement(7,  "Thân thiện cấp 2",         19,     3,  "acv/acv_share_2.png"),
        new QplayAchievementElement(8,  "Thân thiện cấp 3",         24,     3,  "acv/acv_share_2.png"),
        new QplayAchievementElement(9,  "Thân thiện cấp 4",         30,     3,  "acv/acv_share_2.png"),
        new QplayAchievementElement(10, "Thân thiện cấp 5",         37,     3,  "acv/acv_share_2.png"),
        new QplayAchievementElement(11, "Đáng yêu cấp 1",           45,     3,  "acv/acv_share_3.png"),
        new QplayAchievementElement(12, "Đáng yêu cấp 2",           54,     3,  "acv/acv_share_3.png"),
        new QplayAchievementElement(13, "Đáng yêu cấp 3",           64,     3,  "acv/acv_share_3.png"),
        new QplayAchievementElement(14, "Đáng yêu cấp 4",           75,     3,  "acv/acv_share_3.png"),
        new QplayAchievementElement(15, "Đáng yêu cấp 5",           90,     3,  "acv/acv_share_3.png"),
    };


    /**
     * Each setter returns an IQplayAchievementUserInfo, so calls can be chained, for example
     * setContext(a).setListener(l).
     */
    IQplayAchievementUserInfo setContext(final Activity context);

    IQplayAchievementUserInfo setListener(IQplayAchievementListener listener);

    /**
     * Also chainable; the price is passed as a String rather than as a number.
     */
    IQplayAchievementUserInfo setDialogLayout(final AchievementDialogContent mAchievementDialogContent, String price);

    /**
     * Event hooks for a purchase amount, the start and stop of a game session, and a share.
     */
    void onPurchaseMoney(int amount);

    void onStartGame();

    void onStopGame();

    void onShare();

    void showSendAchievementDialog(final QplayAchievementElement element);
    
    /**
     * Variant of showSendAchievementDialog that also takes two content strings for the dialog.
     */
    void showSendAchievementDialogForceContent(String strContentLevel1, String strContentLevel2, final QplayAchievementElement element);

    void prepareUserInfo();

    /**
     * Two overloads: one takes an int type and the other takes none.
     */
    void openAchievementView(int type);

    void openAchievementView();
}
