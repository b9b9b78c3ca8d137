package vn.calridor.util.achievement;

public interface IQplayAchievementListener {
    boolean onValidBeforeSendAchievement(IQplayAchievementUserInfo iqpt, QplayAchievementElement current, int position);

    void onAchievementReached(IQplayAchievementUserInfo iqpt, QplayAchievementElement current, int position);

    void onSendAchievementSuccess(IQplayAchievementUserInfo iqpt, QplayAchievementElement current, int position);

    void onSendAchievementFailure(IQplayAchievementUserInfo iqpt, QplayAchievementElement current, int position);

    void onSendAchievementDeny(IQplayAchievementUserInfo iqpt, QplayAchievementElement current, int position);

    void onAchievementViewClose(IQplayAchievementUserInfo iqpt, QplayAchievementElement current, int position);
}
