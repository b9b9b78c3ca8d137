package vn.calridor.util.achievement;

public interface IQplayAchievementListener {
    boolean onValidBeforeSendAchievement(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int position);

    void onAchievementReached(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int position);

    void onSendAchievementSuccess(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int position);

    void onSendAchievementFailure(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int position);

    void onSendAchievementDeny(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int position);

    void onAchievementViewClose(IQplayAchievementUserInfo userInfo, QplayAchievementElement current, int position);
}
