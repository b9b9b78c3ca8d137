package vn.calridor.util.achievement;

public interface IQplayAchievementListener {

	public boolean onValidBeforeSendAchievement(QplayAchievementUserInfo qUserInfo,
			QplayAchievementElement qAchievement, int nNetworkType);

	public void onAchievementReached(QplayAchievementUserInfo qUserInfo, QplayAchievementElement qAchievement,
			int nNetworkType);

	public void onSendAchievementSuccess(QplayAchievementUserInfo qUserInfo, QplayAchievementElement qAchievement,
			int nNetworkType);

	public void onSendAchievementFailure(QplayAchievementUserInfo qUserInfo, QplayAchievementElement qAchievement,
			int nNetworkType);

	public void onSendAchievementDeny(QplayAchievementUserInfo qUserInfo, QplayAchievementElement qAchievement,
			int nNetworkType);
	
	public void onAchievementViewClose(QplayAchievementUserInfo qUserInfo, QplayAchievementElement qAchievement,
			int nNetworkType);
}
