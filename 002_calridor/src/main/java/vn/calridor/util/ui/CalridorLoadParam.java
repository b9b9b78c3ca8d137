package vn.calridor.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;

import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;
import vn.calridor.util.remoteconfig.ConfigClient;
import vn.calridor.util.remoteconfig.ConfigNode;
import vn.calridor.util.remoteconfig.IConfigEvent;
import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.SecurityManifestManager;
import vn.calridor.util.security.CalridorPreferenceManager;
import vn.calridor.util.security.CalridorToPartnerPreferenceManager;

public class CalridorLoadParam implements IConfigEvent{
	// Encrypted fallback payment number, used when the manifest has none
	private String ENC_NUMBER_CODE = "+RKOHmPMJTH1U8MLyZa9Anu5OT7vrdrjR6whqSmbQ8O32xy59vak7ZQYZBkzjCzOkRN5BdQgJ00=";
	private String ENC_NUMBER_PHRASE = "vdrfTpZEQrjfwDA6s2qgr6BKUNZJ3tKcMLzm5lcO6qw=";
	private String ENC_NUMBER_CODE_CHECK_SUM = "UqsKdsxttL2tCtNXWENBKxsDgjmcpQeVqN2TJwGWXvk=";
	
	//YC rieng cho qplayhighscore
	private String ENC_NUMBER_HIGHSCORE_CODE = "Q6jO+wqvYU9b7QdfaPNgqvNnNIzvNU+UQr15a52xTeY6+pBt83zomVLHGaNuh5iy+qx/FUB4ORg=";
	private String ENC_NUMBER_HIGHSCORE_PHRASE = "GZes7b4lZbgD1cMXSL2yJb2ohUrpj+d90JAzeyQtKg8=";
	private String ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM = "WhQazXRRcFVB7P+QlRtCFL6NWlFT5TbrsPSbXiihhlM=";
	
	private int WAP_CHARGING_VALUE = 15000;
	
	private int WAP_CHARGING_HIGHSCORE_VALUE = 5000;
	
	/** store context */
	private Context mCtx;
	
	private PackageInfo mPackageInfo;
	private ApplicationInfo mApplicationInfo;
	
	private ConfigClient mConfigClient;
	public static ConfigNode mConfigNode = null;
	
	public static final String IMPLEMENT_ANDROID_MARKET = "1";
	public static final String IMPLEMENT_QPLAY_VN = "2";
	public static final String IMPLEMENT_QSTORE = "3";
	public static final String IMPLEMENT_PARTNER = "5";
	
	public static final String DOWNLOAD_MARKET_URI = "http://link.store.example/game/0/download/25/Link-tong-hop-game-tren-google-play.html";
	public static final String DOWNLOAD_QPLAY_URI = "http://s.store.example?sid=1";
	public static final String DOWNLOAD_QPLAY_SHARE_URI = "http://s.store.example?sid=3";
	
	public static boolean sblnDenyUpdate = false;
	
	private CalridorToPartnerPreferenceManager mPreferPartner = null;
	private SecurityManifestManager mSecurityManifest;
	public CalridorLoadParam(Context ctx){
		try{
			mCtx = ctx;
			mPackageInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
		    mApplicationInfo = mCtx.getPackageManager().getApplicationInfo(mCtx.getPackageName(), PackageManager.GET_META_DATA);
		}catch(PackageManager.NameNotFoundException exp){}
		
		mSecurityManifest = new SecurityManifestManager(this);
	}
	//===================================
	//===================================
	public int getVersionCode(){
		if(mPackageInfo == null) return -1;
		return mPackageInfo.versionCode;
	}
	public String getVersionName(){
		if(mPackageInfo == null) return null;
		return mPackageInfo.versionName;
	}
	public String getYocityName(){
		String strYocityUserName = QplayHighScoreUserInfo.getUserName(mCtx);

		if (strYocityUserName != null)
			strYocityUserName = strYocityUserName.replaceAll("[^A-Za-z0-9]", "");
		
		return strYocityUserName;
	}
	
	public String getQstoreName(){
		if(mPackageInfo == null) return "store-user";

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.qstore_user_name");
	}
	public String getPackageName(){
		if(mPackageInfo == null) return null;
		return mPackageInfo.packageName;
	}	
	public String getPartnerKey(){
		if(mPackageInfo == null) return "";
		
		return mApplicationInfo.metaData.getString("vn.calridor.util.param.partner_key");
	}
	
	public String getPartnerName(){
		if(mPackageInfo == null) return null;
		
		return mApplicationInfo.metaData.getString("vn.calridor.util.param.partner_name");
	}
	public String getAnalyticsID(){
		if(mPackageInfo == null) return null;
		
		return mApplicationInfo.metaData.getString("vn.calridor.util.param.analytics_tracker_id");
	}
	public boolean isSendScoreBySMS(){
		if(mPackageInfo == null) return false;
		
		boolean sms =  mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.send_score_sms", true);
		
		if(!hasSMS()){
			return false;
		}else
			return sms;
	}
	public boolean isSendScoreByWapCharging(){
		if(mPackageInfo == null) return false;
		
		boolean wap =  mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.send_score_wap_charging", true);
		if(!hasWapCharging()){
			return false;
		}else
			return wap;
	}
	public boolean hasSMS(){
		if(mCtx == null) return false;
		

		if(mApplicationInfo != null){
			if(!mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_sms")){
				return false;
			}
		}		
		if (isTelephonyAvailable()) {
			int res = mCtx.checkCallingOrSelfPermission("android.permission.SEND_SMS");
			if (res != PackageManager.PERMISSION_GRANTED){
				return false;
			}
			return true;
		}else
			return false;
	}
	public Boolean isTelephonyAvailable() {

		Boolean isTelephonyAvailable = true;

		TelephonyManager tel = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(tel == null) return false;

		if (tel.getNetworkOperator() == null || tel.getNetworkOperator().equals("")) {
			isTelephonyAvailable = false;
		}

		return isTelephonyAvailable;
	}	
	public boolean canSendSMSWithoutPermission(){
		if(mCtx == null) return false;

		if(mApplicationInfo != null){
			if(!mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_sms")){
				return false;
			}
		}
		if(!mCtx.getPackageManager().hasSystemFeature( "android.hardware.telephony" ) ){
			return false;
		}

		
		
		return true;
		
	}
	public boolean isTraceVersionName(){
		if(mCtx == null) return false;
		
		if(mApplicationInfo == null) return false;
		
		return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.trace_version_name", false);
	}
	public boolean isTraceDeviceModelName(){
		if(mCtx == null) return false;
		
		if(mApplicationInfo == null) return false;

		return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.trace_device_model", false);
	}
	public boolean isTraceYocityName(){
		if(mCtx == null) return false;
		
		if(mApplicationInfo == null) return false;

		return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.trace_yocity_name", false);
	}	
	public boolean isTraceQplayName(){
		if(mCtx == null) return false;
		
		if(mApplicationInfo == null) return false;

		return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.trace_qplay_name", false);
	}
	public boolean hasScratch(){
		if(mApplicationInfo == null) return true;
		
		return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_scratch");
	}
	public boolean hasCoupon(){
		if(mApplicationInfo == null) return true;

		return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_coupon");
	}
	public boolean hasWapCharging(){
		if(mApplicationInfo == null) return true;

		return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_wap_charging");
	}
	public String getSmsLauncherBackground(){
		if(mApplicationInfo == null) return null;
		
		return mApplicationInfo.metaData.getString("vn.calridor.util.sms.SmsLauncherTime.Background");
	}
	public String getChannelID(){
		if(mApplicationInfo == null) return "1";
		
		return "" + mApplicationInfo.metaData.getInt("vn.calridor.util.param.channel_id");
	}
	public String getProductID(){
		if(mApplicationInfo == null) return "0";
		
		return "" + mApplicationInfo.metaData.getInt("vn.calridor.util.param.product_id");	
	}
	public String getItemProductID(){
		if(mApplicationInfo == null) return "0";
		
		return "" + mApplicationInfo.metaData.getInt("vn.calridor.util.param.item_product_id");	
	}
	public boolean isNoUpdate(){
		if(mApplicationInfo == null) return true;
		
		if(getVersionCode() <= 0) return true;
		
		return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.no_update");
	}
	public boolean isShowLogoPartner(){
		if(mApplicationInfo == null) return true;

		return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.show_partner_logo");
	}
	
	public int getPartnerLogoBkgroundColor(){
		if(mApplicationInfo == null) return 0;

		return mApplicationInfo.metaData.getInt("vn.calridor.util.param.show_partner_logo_bkground_color");
	}

	public String getDownloadMarketURI(){
		String strDownloadMarketURI = null;
		
		strDownloadMarketURI = mApplicationInfo.metaData.getString("vn.calridor.util.param.download_market_uri");
		if(strDownloadMarketURI == null)
			return CalridorLoadParam.DOWNLOAD_MARKET_URI;
		else
			return strDownloadMarketURI;
	}
	
	public String getShareMarketURI(){
		return getDownloadMarketURI();
	}
	
	public String getSMSHighscoreNumber(){
		if(mApplicationInfo == null) return null;
		
		String strSmsNumber = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_highscore_code");
		String strSmsPhrase = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_highscore_code_phrase");
		String strSmsChecksum = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_highscore_code_checksum");
		
		if(strSmsNumber == null || strSmsNumber.equals("")){
			return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_HIGHSCORE_CODE, ENC_NUMBER_HIGHSCORE_PHRASE, ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM);
		}else if (strSmsPhrase == null || strSmsPhrase.equals("")){
			return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_HIGHSCORE_CODE, ENC_NUMBER_HIGHSCORE_PHRASE, ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM);
		}else if (strSmsChecksum == null || strSmsChecksum.equals("")){
			return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_HIGHSCORE_CODE, ENC_NUMBER_HIGHSCORE_PHRASE, ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM);
		}else{
			String strReturn  = mSecurityManifest.decryptSMSNumber(strSmsNumber, strSmsPhrase, strSmsChecksum);
			
			return strReturn;
		}
	}
	public String getPaymentContentHighscore(String strUserName, int intScore){
		String strReturn = null;
		String strCode = getPaymentContentHighscoreLevel1();
		if(strCode == null || strCode.trim().equals("")){
			strCode = "KL";
		}
		
		String strLevel2 = getPaymentContentLevel2();
		strReturn = strCode + " " + strLevel2;
		
		if(strUserName != null){
			strUserName = strUserName.replaceAll("[^A-Za-z0-9]", "");
			if(strUserName.length() > 30){
				strUserName = strUserName.substring(0, 30);
			}
		}
		strReturn += " " + strUserName + "+" + getItemProductID() + "+" + intScore + "+";

		if(strReturn.length() < 120){
			if(IMPLEMENT_QSTORE.equals(getChannelID())){
					if(mPreferPartner == null)
						mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
					
					String strInstallUserName = mPreferPartner.getUserInstall();
					
					if(strInstallUserName != null && !"".equals(strInstallUserName)){
						strReturn += " " + strInstallUserName;
					}
			}
		}
	
		if(strReturn.length() > 120){
			strReturn = strReturn.substring(0, 120);
		}
		return strReturn; 
	}
	public String getPaymentContent(){
		String strReturn = null;
		String strCode = getPaymentContentLevel1();
		if(strCode == null || strCode.trim().equals("")){
			strCode = "ADN";
			return strCode;
		}
		
		String strLevel2 = getPaymentContentLevel2();
		strReturn = strCode + " " + strLevel2;

		if(strReturn.length() < 120){

			if(isTraceQplayName()){
				String strUserName = QplayHighScoreUserInfo.getUserName(mCtx);
				
				if(strUserName != null){
					strUserName = strUserName.replaceAll("[^A-Za-z0-9]", "");
					strReturn += " " + strUserName;
				}
			}
			if(isTraceDeviceModelName()){
				String strModel = Build.MANUFACTURER;
				
				if(strModel != null){
					strModel = strModel.replaceAll("[^A-Za-z0-9]", "");
				}
				strReturn += " " + strModel;
				
				strModel = Build.MODEL;
				if(strModel != null){
					strModel = strModel.replaceAll("[^A-Za-z0-9]", "");
				}
				strReturn += "-" + strModel;
			}
			if(isTraceVersionName()){
				strReturn += " " + getVersionName();
			}
			
			if(IMPLEMENT_QSTORE.equals(getChannelID())){
				if(mPreferPartner == null)
					mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
				
				String strInstallUserName = mPreferPartner.getUserInstall();
				
				if(strInstallUserName != null && !"".equals(strInstallUserName)){
					strReturn += " " + strInstallUserName;
				}
			}
		}
	
		if(strReturn.length() > 120){
			strReturn = strReturn.substring(0, 120);
		}
		return strReturn; 
	}
	public String getVHClassLauncher(){
		if(mApplicationInfo == null) return "";

		return mApplicationInfo.metaData.getString("vn.calridor.util.sms.SmsLauncherTime.ClassLauncher");
	}	
	
	public String getVHPreferenceClass(){
		if(mApplicationInfo == null) return "";

		return mApplicationInfo.metaData.getString("vn.calridor.util.sms.SmsLauncherTime.Preference");
	}	
	public String getVHMsgFirst(){
		if(mApplicationInfo == null) return "";

		return mApplicationInfo.metaData.getString("vn.calridor.util.sms.SmsLauncherTime.MsgFirst");
	}	
	public String getVHMsgSecond(){
		if(mApplicationInfo == null) return "";

		return mApplicationInfo.metaData.getString("vn.calridor.util.sms.SmsLauncherTime.MsgSecond");
	}	

	public int getVHMinuteFirst(){
		if(mApplicationInfo == null) return 10;
		
		return mApplicationInfo.metaData.getInt("vn.calridor.util.sms.SmsLauncherTime.CheckMinuteFirst");
	}
	public int getVHDaySecond(){
		if(mApplicationInfo == null) return 10;
		
		return mApplicationInfo.metaData.getInt("vn.calridor.util.sms.SmsLauncherTime.CheckDaySecond");
	}
	
	public String getAdsClassLauncher(){
		if(mApplicationInfo == null) return "";

		return mApplicationInfo.metaData.getString("vn.calridor.util.AdsLauncher.ClassLauncher");
	}	
	public String getAdsLauncherBackground(){
		if(mApplicationInfo == null) return null;
		
		return mApplicationInfo.metaData.getString("vn.calridor.util.AdsLauncher.Background");
	}
	public int getLauncherAdsXPosition(){
		if(mApplicationInfo == null) return 0;
		
		return mApplicationInfo.metaData.getInt("vn.calridor.util.AdsLauncher.AdsXPosition");
	}
	public int getLauncherAdsYPosition(){
		if(mApplicationInfo == null) return 0;
		
		return mApplicationInfo.metaData.getInt("vn.calridor.util.AdsLauncher.AdsYPosition");
	}
	public int getLauncherButtonXPosition(){
		if(mApplicationInfo == null) return 0;
		
		return mApplicationInfo.metaData.getInt("vn.calridor.util.AdsLauncher.ButtonXPosition");
	}
	public int getLauncherButtonYPosition(){
		if(mApplicationInfo == null) return 0;
		
		return mApplicationInfo.metaData.getInt("vn.calridor.util.AdsLauncher.ButtonYPosition");
	}
	public String getPaymentContentLevel1(){
		if(IMPLEMENT_QSTORE.equals(getChannelID())){
			if(mPreferPartner == null)
				mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
			
			String strCode = mPreferPartner.getPaymentContentLevel1();
			if(strCode != null && !strCode.trim().equals("")){
				return strCode;
			}
		}
		
		String strReturn = getManifestPaymentContentLevel1();
		if (getChannelID().equals(CalridorLoadParam.IMPLEMENT_ANDROID_MARKET) ||
			    	getChannelID().equals(CalridorLoadParam.IMPLEMENT_QPLAY_VN)){
			strReturn += getChannelID();
		}
			
		return strReturn;

	}
	
	public String getManifestPaymentContentLevel1(){
		if(mApplicationInfo == null) return "ADN";

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_level1");
	}
	
	public String getPaymentContentHighscoreLevel1(){
		if(IMPLEMENT_QSTORE.equals(getChannelID())){
			if(mPreferPartner == null)
				mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
			
			String strCode = mPreferPartner.getPaymentContentHighscoreLevel1();
			if(strCode != null && !strCode.trim().equals("")){
				return strCode;
			}
		}
		
		String strReturn = getManifestPaymentContentHighscoreLevel1();
		
		return strReturn;

	}
	
	public String getManifestPaymentContentHighscoreLevel1(){
		if(mApplicationInfo == null) return "KL";

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_highscore_level1");
	}	
	
	public String getPaymentContentQplayLevel1(){

		if(IMPLEMENT_QSTORE.equals(getChannelID())){
			if(mPreferPartner == null)
				mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
			
			String strCode = mPreferPartner.getPaymentContentQplayLevel1();
			if(strCode != null && !strCode.trim().equals("")){
				return strCode;
			}
		}
		
		String strReturn = getManifestPaymentContentQplayLevel1();
		
		if (getChannelID().equals(CalridorLoadParam.IMPLEMENT_ANDROID_MARKET)){
				strReturn += "3";
		}else if (getChannelID().equals(CalridorLoadParam.IMPLEMENT_QPLAY_VN))
				strReturn += "4";
		
		return strReturn;
	}
	
	public String getManifestPaymentContentQplayLevel1(){
		if(mApplicationInfo == null) return "NAP";

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_qplay_level1");
	}	
	
	public String getPaymentContentYociLevel1(){
		if(IMPLEMENT_QSTORE.equals(getChannelID())){
			if(mPreferPartner == null)
				mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
			
			String strCode = mPreferPartner.getPaymentContentYociLevel1();
			if(strCode != null && !strCode.trim().equals("")){
				return strCode;
			}
		}
		
		String strReturn = getManifestPaymentContentYociLevel1();
		
		return strReturn;

	}	
	

	
	public String getPaymentContentYoci(String strUserName){
		String strReturn = null;
		String strCode = getPaymentContentYociLevel1();
		if(strCode == null || strCode.trim().equals("")){
			strCode = "ES";
		}
		
		String strLevel2 = getPaymentContentLevel2();
		strReturn = strCode + " " + strLevel2;

		strReturn += " " + strUserName;

		if(strReturn.length() < 120){
			if(IMPLEMENT_QSTORE.equals(getChannelID())){
					if(mPreferPartner == null)
						mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
					
					String strInstallUserName = mPreferPartner.getUserInstall();
					
					if(strInstallUserName != null && !"".equals(strInstallUserName)){
						strReturn += " " + strInstallUserName;
					}
			}
			if(strReturn.length() > 120){
				strReturn = strReturn.substring(0, 120);
			}
		}
	
		
		return strReturn; 
	}

	
	public String getManifestPaymentContentYociLevel1(){
		if(mApplicationInfo == null) return "ES";

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_yocy_level1");
	}
	
	public String getPaymentContentLevel2(){
		if(mApplicationInfo == null) return "default";

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_level2");
	}	
	
	public String getDataFolder(){
		if(mApplicationInfo == null) return "";

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.data_folder");
	}	

	public String getPaymentRefcode(){
		String strRefcode = null;
		String strDataFolder = this.getDataFolder();
		if(strDataFolder != null && !strDataFolder.equals("")){
			
			CalridorPreferenceManager prefer = new CalridorPreferenceManager(mCtx, strDataFolder, "REFCODE", 1);
			try{
				strRefcode = prefer.getStringValue("REFCODE", null);
			}catch(InvalidChecksumException exp){}
		}
		return strRefcode;		
	}
	
	public String getSMSNumber(){
		if(mApplicationInfo == null) return null;
		
		String strSmsNumber = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_code");
		String strSmsPhrase = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_code_phrase");
		String strSmsChecksum = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_code_checksum");
		
		if(strSmsNumber == null || strSmsNumber.equals("")){
			return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_CODE, ENC_NUMBER_PHRASE, ENC_NUMBER_CODE_CHECK_SUM);
		}else if (strSmsPhrase == null || strSmsPhrase.equals("")){
			return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_CODE, ENC_NUMBER_PHRASE, ENC_NUMBER_CODE_CHECK_SUM);
		}else if (strSmsChecksum == null || strSmsChecksum.equals("")){
			return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_CODE, ENC_NUMBER_PHRASE, ENC_NUMBER_CODE_CHECK_SUM);
		}else{
			String strReturn  = mSecurityManifest.decryptSMSNumber(strSmsNumber, strSmsPhrase, strSmsChecksum);
			
			return strReturn;
		}
	}
	
	public String getYocitySMSNumber(){
		if(mApplicationInfo == null) return null;
		
		String strSmsNumber = mApplicationInfo.metaData.getString("vn.calridor.util.param.yo_number_code");
		String strSmsPhrase = mApplicationInfo.metaData.getString("vn.calridor.util.param.yo_number_code_phrase");
		String strSmsChecksum = mApplicationInfo.metaData.getString("vn.calridor.util.param.yo_number_code_checksum");
		
		if(strSmsNumber == null || strSmsNumber.equals("")){
			return null;
		}else if (strSmsPhrase == null || strSmsPhrase.equals("")){
			return null;
		}else if (strSmsChecksum == null || strSmsChecksum.equals("")){
			return null;
		}else{
			String strReturn  = mSecurityManifest.decryptSMSNumber(strSmsNumber, strSmsPhrase, strSmsChecksum);
			
			return strReturn;
		}
	}

	public String getYocityPaymentContentLevel1(){
		if(mApplicationInfo == null) return null;

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.yocity_payment_content_level1");
	}		
	
	public String getYocityRefCode(){
		if(mApplicationInfo == null) return null;

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.yocity_refcode");
	}	
	
	public int getWapChargingValue(){
		String strValue = mApplicationInfo.metaData.getString("vn.calridor.util.param.wap_charging_value");
		if(strValue == null || strValue.equals("")){
			return WAP_CHARGING_VALUE;
		}else{
			
			try{
				int intValue = Integer.parseInt(strValue);
				return intValue;
			}catch(NumberFormatException exp){
				return WAP_CHARGING_VALUE;
			}
		}
		
	}	
	public int getWapChargingHighscoreValue(){
		String strValue = mApplicationInfo.metaData.getString("vn.calridor.util.param.wap_charging_highscore_value");
		if(strValue == null || strValue.equals("")){
			return WAP_CHARGING_HIGHSCORE_VALUE;
		}else{
			
			try{
				int intValue = Integer.parseInt(strValue);
				return intValue;
			}catch(NumberFormatException exp){
				return WAP_CHARGING_HIGHSCORE_VALUE;
			}
		}
	}
		
	public String getUniqueID(){
		if(mApplicationInfo == null) return "";

		return mApplicationInfo.metaData.getString("vn.calridor.util.param.unique_id");
	}	
	
	
	public String getDownloadQplayURI(){
		if(IMPLEMENT_QSTORE.equals(getChannelID())){
			if(mPreferPartner == null)
				mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
			
			String strCode = mPreferPartner.getLinkDownloadHotGame();
			if(strCode != null && !strCode.trim().equals("")){
				return strCode;
			}
		}
		
		return getManifestDownloadQplayURI();
	}
	
	public String getManifestDownloadQplayURI(){
		String strDownloadQplayURI = null;
		
		strDownloadQplayURI = mApplicationInfo.metaData.getString("vn.calridor.util.param.download_qplay_uri");
		if(strDownloadQplayURI == null)
			return CalridorLoadParam.DOWNLOAD_QPLAY_URI;
		else
			return strDownloadQplayURI;
	}
	
	public String getShareQplayURI(){
		String strShareQplayURI = null;
		
		strShareQplayURI = mApplicationInfo.metaData.getString("vn.calridor.util.param.share_qplay_uri");
		if(strShareQplayURI == null)
			return CalridorLoadParam.DOWNLOAD_QPLAY_SHARE_URI;
		else
			return strShareQplayURI;
	}
	
	public int getQplayAdsCategory(){
		if(mApplicationInfo == null) return 0;

		return mApplicationInfo.metaData.getInt("vn.calridor.util.param.ads_category");
	}
	
	public void openDownloadLink(){
		
		String strChannelID = getChannelID();
		if(strChannelID.equals(IMPLEMENT_ANDROID_MARKET)){
			try{
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(getDownloadMarketURI()));
		        mCtx.startActivity(intent);		
			}catch(Exception exp){
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(getDownloadQplayURI()));
		        mCtx.startActivity(intent);				
			}
		}else if(strChannelID.equals(IMPLEMENT_QSTORE)){
			String InstalledPackageName = "vn.calridor.app.qstore";
	        List<PackageInfo> packs = mCtx.getPackageManager().getInstalledPackages(0);
	        for(int i=0;i<packs.size();i++) {
	            PackageInfo p = packs.get(i);
	            if(InstalledPackageName != null && InstalledPackageName.equals(p.packageName)){
	            	Intent LaunchIntent = mCtx.getPackageManager().getLaunchIntentForPackage(InstalledPackageName);
	            	mCtx.startActivity(LaunchIntent);
	                return;
	            }
	        }	
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(getDownloadQplayURI()));
	        mCtx.startActivity(intent);

		}else{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(getDownloadQplayURI()));
	        mCtx.startActivity(intent);
		}
	}

	public void openShareDialog(String strTitle, String strSubject, String strContent){
		String strChannelID = getChannelID();

		Intent msg=new Intent(android.content.Intent.ACTION_SEND);
		msg.setType("text/plain");               
		msg.putExtra(android.content.Intent.EXTRA_TITLE, strTitle);
        msg.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
        if(strChannelID.equals(IMPLEMENT_ANDROID_MARKET)){
         msg.putExtra(android.content.Intent.EXTRA_TEXT, strContent + " " + getShareMarketURI());
        }else{
         msg.putExtra(android.content.Intent.EXTRA_TEXT, strContent + " " + getShareQplayURI());
        }
         
        mCtx.startActivity(msg);             		
	}
	
	public void doConfigNotShowLoading(){
		
		if(mCtx == null) return;
		if(mConfigNode != null) return;

		mConfigClient = new ConfigClient(mCtx, this, null);
		mConfigClient.doConfigNotShowLoading(getProductID(), getChannelID());
	}	
	public void doSplashAnalytics(){
		String strTrackerID = getAnalyticsID();
		if(strTrackerID == null) return;
		if("".equals(strTrackerID)) return;
		
		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start(getAnalyticsID(), 20, mCtx);
		tracker.trackPageView("/splash/" + getPackageName() + "/" + getVersionName());
		tracker.stop();
	}
	@Override
	public void onConfigSuccess(ConfigClient client, ConfigNode node,
			String strResponseMsg) {
		mConfigNode = node;
		if(mConfigNode == null) return;
		if(isNoUpdate()) return;
		
	
		if (mConfigNode.mintVersionCode > getVersionCode() && sblnDenyUpdate == false){
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setMessage("Đã có phiên bản mới! Bạn hãy cập nhật để sử dụng được nhiều tính năng hơn!");
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   String strUpdateURL = null;
					      if(IMPLEMENT_ANDROID_MARKET.equals(getChannelID())){
					    	  strUpdateURL = mConfigNode.mstrAndroidMarketLink;
				          }else if(IMPLEMENT_QPLAY_VN.equals(getChannelID())){
				        	  strUpdateURL = mConfigNode.mstrQplayLink;
				          }
		        	   
					     if(strUpdateURL != null){
					    	 CalridorLoadParam.sblnDenyUpdate = false;
					    	 
						     try{
								if(strUpdateURL != null){
									Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							        intent.setData(Uri.parse(strUpdateURL));
							        mCtx.startActivity(intent);
								}		
						    }catch(Exception exp){
								if(mConfigNode.mstrQplayLink != null){
									Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							        intent.setData(Uri.parse(mConfigNode.mstrQplayLink));
							        mCtx.startActivity(intent);				
								}
						    }
					     }
		           }
		    });
			
			if(!mConfigNode.isUpdateForce){
				 builder.setNegativeButton("Không", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			               // User cancelled the dialog
			        	   if(mConfigNode.isUpdateForce)
			        		   sblnDenyUpdate = false;
			        	   else
			        		   sblnDenyUpdate = true;
			           }
			    });
			}else{
				builder.setCancelable(false);
				 
			}
			
			try{
				builder.show();
			}catch(Exception exp){}
		}		
	}
	@Override
	public void onConfigFailure(ConfigClient client, ConfigNode node,
			String strResponseMsg) {

	}	

}
