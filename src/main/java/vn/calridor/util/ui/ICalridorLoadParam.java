/*
 * Declares the contract an implementation fills so library screens can read app settings and
 * trigger shared actions. It has getters for identity, partner, payment content, SMS numbers,
 * trace switches and launcher ad positions. It also has methods that open account, share, feedback
 * and download screens on a given Activity. The interface itself holds no state and no default
 * behaviour; every value and action comes from the implementing class.
 */
package vn.calridor.util.ui;

import android.app.Activity;
import android.content.Intent;

import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.feedback.IFeedbackEvent;
import vn.calridor.util.qplaylogin.weblogin.IQplayAccountEvent;

public interface ICalridorLoadParam {
	// ---Basic info------------------------------------------------------------------------------------------------------------------------------------------------
	public int getVersionCode();

	public String getVersionName();

	public String getYocityName();

	public String getSngId();

	public String getPhoneNumber();

	public String getQstoreName();

	public String getPackageName();

	public String getPartnerKey();

	public String getPartnerName();

	public String getAnalyticsID();

	// ---Basic function--------------------------------------------------------------------------------------------------------------------------------------------
	public boolean isSendScoreBySMS();

	public boolean isSendAchievementBySMS();

	public boolean isSendScoreByWapCharging();

	public boolean hasSMS();

	public boolean isTelephonyAvailable();

	public boolean canSendSMSWithoutPermission();

	public boolean isTraceVersionName();

	public boolean isTraceDeviceModelName();

	public boolean isTraceYocityName();

	public boolean isTraceQplayName();

	public boolean hasScratch();

	public boolean hasCoupon();

	public boolean hasWapCharging();

	public String getSmsLauncherBackground();

	public String getChannelID();

	public String getProductID();

	public String getItemProductID();

	public boolean isNoUpdate();

	public boolean isShowLogoPartner();

	public int getPartnerLogoBkgroundColor();

	public String getDownloadMarketURI();

	public String getShareMarketURI();

	/**
	 * Unlike the parameterless payment-content getters, this result depends on caller-supplied
	 * text and a score.
	 */
	public String getPaymentContentHighscore(String text, int score);

	public String getPaymentContent();

	public String getUserName();

	public String getVHClassLauncher();

	public String getVHPreferenceClass();

	public String getVHMsgFirst();

	public String getVHMsgSecond();

	/**
	 * This and getVHDaySecond return plain ints; the unit is whatever the implementation defines.
	 */
	public int getVHMinuteFirst();

	public int getVHDaySecond();

	// ---Ads------------------------------------------------------------------------------------------------------------------------------------------------

	public String getAdsClassLauncher();

	public String getAdsLauncherBackground();

	/**
	 * Positions come back as raw ints with no unit fixed here; callers place views with them as
	 * given.
	 */
	public int getLauncherAdsXPosition();

	public int getLauncherAdsYPosition();

	public int getLauncherButtonXPosition();

	public int getLauncherButtonYPosition();

	// ---Level 1------------------------------------------------------------------------------------------------------------------------------------------------

	public String getPaymentContentLevel1();

	public String getManifestPaymentContentLevel1();

	public String getPaymentContentHighscoreLevel1();

	public String getPaymentContentAchievementLevel1();

	public String getManifestPaymentContentHighscoreLevel1();

	public String getManifestPaymentContentAchievementLevel1();

	public String getPaymentContentQplayLevel1();

	public String getManifestPaymentContentQplayLevel1();

	// ---Level 2------------------------------------------------------------------------------------------------------------------------------------------------
	public String getPaymentContentLevel2();

	// ---Yocity------------------------------------------------------------------------------------------------------------------------------------------------

	public String getDataFolder();

	public String getPaymentRefcode();

	public String getYocityPaymentContentLevel1();

	public String getYocityRefCode();

	public int getWapChargingValue();

	public int getWapChargingHighscoreValue();

	public String getUniqueID();

	/**
	 * @return download Qplay Market URI
	 */
	public String getDownloadQplayURI();

	/**
	 * @return download Qplay Market URI
	 */
	public String getManifestDownloadQplayURI();

	/**
	 * These three are typed lookups by string key; which keys exist is up to the implementation.
	 */
	public String getManifestValue(String key);

	public int getManifestIntValue(String key);

	public boolean getManifestBooleanValue(String key);

	/**
	 * @return share Qplay Market URI
	 */
	public String getShareQplayURI();

	/**
	 * Retrieves ads category of qplay
	 * 
	 * @return ads category of qplay
	 */
	public int getQplayAdsCategory();

	public String getAdWidgetId();

	public void doSplashAnalytics();

	public String getVirtualName();

	public String getUserPhoneNumber();

	public String getGoogleName();

	/**
	 * Takes a permission name and answers with a boolean, so callers can branch before using a
	 * feature.
	 */
	public boolean isPermissionAvailable(String pPermission);

	public String getSMSNumber();

	public String getSMSHighscoreNumber();

	public String getSMSAchievementNumber();

	public String getYocitySMSNumber();

	/**
	 * @return The feedback SMS number
	 */
	public String getSMSFeedbackNumber();

	/**
	 * The payment string here varies with the achievement passed in, not with fixed settings.
	 */
	public String getPaymentContentAchievement(QplayAchievementElement achievement);

	/**
	 * The result comes back through the callback rather than a return value.
	 */
	public void openAccountDialog(Activity activity, IQplayAccountEvent callback);

	/**
	 * This overload has no Activity argument; the one below takes the Activity to open from
	 * explicitly.
	 */
	public void openShareDialog(String title, String subject, String content);

	public void openShareDialog(Activity context, String title, String subject, String content);

	/**
	 * Mirrors Activity.onActivityResult and adds an achievement listener, so an activity can
	 * forward its results here.
	 */
	public void onActivityResult(Activity context, IQplayAchievementListener listener, int requestCode, int resultCode, Intent data);

	public void openFeedbackSMSDialog(Activity context);

	public void openDownloadLink(Activity context);

	public void openFeedbackHTTPDialog(Activity context, IFeedbackEvent event);
}
