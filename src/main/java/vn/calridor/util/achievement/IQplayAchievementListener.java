/*
 * Callback contract an achievement component uses to report each stage of sending an achievement:
 * a boolean pre-send check, the reached event, success, failure, denial and the view closing, each
 * given the user info, the element and an int type.
 */
package vn.calridor.util.achievement;

public interface IQplayAchievementListener {
    boolean onValidBeforeSendAchievement(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int type);

    void onAchievementReached(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int type);

    void onSendAchievementSuccess(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int type);

    void onSendAchievementFailure(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int type);

    void onSendAchievementDeny(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int type);

    void onAchievementViewClose(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int type);
}
