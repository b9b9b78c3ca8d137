/*
 * Reads per-app settings from the application meta-data and package info loaded once in the
 * constructor, and combines them with values kept in the login and partner preference stores. Most
 * getters return a fixed default when that info could not be loaded, and otherwise read one
 * meta-data key. The payment-content builders join a level-1 code, a level-2 code and optional
 * user, device, version and installer fields into one space-separated string cut to 120
 * characters. When the channel ID is "3", partner preferences, created lazily and shared by
 * several methods, take precedence over meta-data for level-1 codes and the download link. SMS and
 * WAP checks combine manifest flags with telephony state and permissions.
 */
package vn.calridor.util.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import vn.calridor.util.remoteconfig.ConfigClient;
import vn.calridor.util.remoteconfig.ConfigNode;
import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.SecurityManifestManager;
import vn.calridor.util.security.CalridorPreferenceManager;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.security.CalridorToPartnerPreferenceManager;

public class QplayLoadParam {
    /**
     * Null when the package lookup in the constructor fails; several getters test this field, not
     * mApplicationInfo, to choose their fallback.
     */
    private PackageInfo mPackageInfo;
    /**
     * Loaded with GET_META_DATA so that metaData holds the manifest meta-data entries; it stays
     * null if either lookup fails, because both run in one try block.
     */
    protected ApplicationInfo mApplicationInfo;
    protected Context mCtx;
    protected SecurityManifestManager mSecurityManifest;

    /**
     * Fallback amounts returned by the two WAP charging getters when the meta-data value is
     * missing or does not parse as an integer.
     */
    private int WAP_CHARGING_VALUE = 15000;
    private int WAP_CHARGING_HIGHSCORE_VALUE = 5000;

    protected ConfigClient mConfigClient;
    public static ConfigNode mConfigNode;

    public static final int SHARE_INTENT_REQUEST_CODE = 2007;

    /**
     * Channel IDs compared with getChannelID(); the literal "3" tested in many methods has the
     * same value as IMPLEMENT_QSTORE.
     */
    public static final String IMPLEMENT_ANDROID_MARKET = "1";
    public static final String IMPLEMENT_QPLAY_VN = "2";
    public static final String IMPLEMENT_QSTORE = "3";
    public static final String IMPLEMENT_PARTNER = "5";
    
    public static final String DOWNLOAD_MARKET_URI = 
    		"http://link.games.example/game/0/download/25/Link-tong-hop-game-tren-google-play.html";
    
    public static final String DOWNLOAD_QPLAY_URI = "http://s.games.example?sid=1";
    public static final String DOWNLOAD_QPLAY_SHARE_URI = "http://s.games.example?sid=3";

    /**
     * Both lookups share one try block, so a failed package-info lookup also skips the
     * application-info lookup; the exception is swallowed and callers then get the null-guarded
     * defaults.
     */
    public QplayLoadParam(Context ctx) {
        try {
            mCtx = ctx;
            mPackageInfo = mCtx.getPackageManager().getPackageInfo(
                    mCtx.getPackageName(), 0);
            mApplicationInfo = mCtx.getPackageManager().getApplicationInfo(
                    mCtx.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The security manifest manager is given this instance only after the fields above have
        // been assigned.
        mSecurityManifest = new SecurityManifestManager(this);
    }

    /**
     * Returns -1 when package info is missing; isNoUpdate treats any value of 0 or below as "no
     * update".
     */
    public int getVersionCode() {
        if (mPackageInfo == null)
            return -1;
        return mPackageInfo.versionCode;
    }

    public String getVersionName() {
        if (mPackageInfo == null)
            return null;
        return mPackageInfo.versionName;
    }

    /**
     * Reads the saved login name; a checksum failure in the store yields null, and all
     * non-alphanumeric characters are removed, e.g. "user_01 x" becomes "user01x".
     */
    public String getYocityName() {
        // Get User name
        String strYocityUserName = null;
        CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
                .getCalridorPreference(mCtx);
        try {
            strYocityUserName = sprepference.getStringValue(
                    CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, null);
        } catch (InvalidChecksumException e) {
            return null;
        }

        if (strYocityUserName != null) {
            strYocityUserName = strYocityUserName.replaceAll("[^A-Za-z0-9]", "");
        }
        return strYocityUserName;
    }

    /**
     * Same pattern as getYocityName but for the stored SNG ID: null on checksum failure, otherwise
     * only letters and digits are kept.
     */
    public String getSngId() {
        // Get User SngId
        String strSngId = null;
        CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
                .getCalridorPreference(mCtx);
        try {
            strSngId = sprepference.getStringValue(
                    CalridorQplayLoginPreferenceManager.DATA_FIELD_SNG_ID, null);
        } catch (InvalidChecksumException e) {
            return null;
        }

        if (strSngId != null) {
            strSngId = strSngId.replaceAll("[^A-Za-z0-9]", "");
        }
        return strSngId;
    }

    /**
     * Returns the stored phone number with every non-alphanumeric character removed, e.g. "+84
     * 90-1" becomes "84901"; getUserPhoneNumber returns the same field unfiltered.
     */
    public String getPhoneNumber() {
        // Get User phone number
        String strPhoneNumber = null;
        CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
                .getCalridorPreference(mCtx);
        try {
            strPhoneNumber = sprepference.getStringValue(
                    CalridorQplayLoginPreferenceManager.DATA_FIELD_PHONE_NUMBER,
                    null);
        } catch (InvalidChecksumException e) {
            return null;
        }

        if (strPhoneNumber != null) {
            strPhoneNumber = strPhoneNumber.replaceAll("[^A-Za-z0-9]", "");
        }
        return strPhoneNumber;
    }

    /**
     * Falls back to a fixed store name only when package info is missing; otherwise returns the
     * meta-data string, which is null if the key is absent.
     */
    public String getQstoreName() {
        if (mPackageInfo == null)
            return "example-store";
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.qstore_user_name");
    }

    public String getPackageName() {
        if (mPackageInfo == null)
            return null;
        return mPackageInfo.packageName;
    }

    /**
     * Get partner key from AndroidManifest.xml
     */
    public String getPartnerKey() {
        // Returns an empty string rather than null when package info is missing, unlike the
        // neighbouring getters.
        if (mPackageInfo == null)
            return "";
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.partner_key");
    }

    public String getPartnerName() {
        if (mPackageInfo == null)
            return null;
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.partner_name");
    }

    public String getAnalyticsID() {
        if (mPackageInfo == null)
            return null;
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.analytics_tracker_id");
    }

    /**
     * The meta-data flag defaults to true when absent, but hasSMS() returning false overrides it,
     * so both must allow SMS for a true result.
     */
    public boolean isSendScoreBySMS() {
        if (mPackageInfo == null)
            return false;
        boolean sms = mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.send_score_sms",
                true);
        if (!hasSMS())
            return false;
        return sms;
    }

    public boolean isSendAchievementBySMS() {
        if (mPackageInfo == null)
            return false;
        boolean sms = mApplicationInfo.metaData.getBoolean(
                "vn.calridor.util.param.send_achievement_sms", true);
        if (!hasSMS())
            return false;
        return sms;
    }

    /**
     * Same rule as isSendScoreBySMS with hasWapCharging(): the flag defaults to true but is forced
     * to false when WAP charging is disabled.
     */
    public boolean isSendScoreByWapCharging() {
        if (mPackageInfo == null)
            return false;
        boolean wap = mApplicationInfo.metaData.getBoolean(
                "vn.calridor.util.param.send_score_wap_charging", true);
        if (!hasWapCharging())
            return false;
        return wap;
    }

    /**
     * SMS is available only with a context, a has_sms meta-data flag of true (an absent key reads
     * as false), a network operator, and a granted SEND_SMS permission; the manifest check is
     * skipped when application info is null.
     */
    public boolean hasSMS() {
        if (mCtx == null)
            return false;
        if (mApplicationInfo != null && !mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_sms"))
            return false;
        if (isTelephonyAvailable()) {
            int res = mCtx.checkCallingOrSelfPermission(android.Manifest.permission.SEND_SMS);
            if (res == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * An operator code that is null or empty is treated as no telephony, for example a device with
     * no registered network.
     */
    public boolean isTelephonyAvailable() {
        TelephonyManager tel = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);

        if(tel == null) return false;
        if (tel.getNetworkOperator() == null || tel.getNetworkOperator().equals(""))
            return false;
        return true;
    }

    /**
     * Unlike hasSMS, this checks the telephony feature and the presence of a SIM serial number
     * rather than the SEND_SMS permission; a null serial means false.
     */
    public boolean canSendSMSWithoutPermission() {
        if (mCtx == null)
            return false;
        if (mApplicationInfo != null && !mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_sms"))
            return false;
        if (mCtx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) mCtx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String sSimSerial = mTelephonyMgr.getSimSerialNumber();
            if (sSimSerial == null) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The trace flags default to false both when info is missing and when the key is absent;
     * getPaymentContent uses them to choose which extra fields to append.
     */
    public boolean isTraceVersionName() {
        if (mCtx == null)
            return false;
        if (mApplicationInfo == null)
            return false;
        return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.trace_version_name",
                false);
    }

    public boolean isTraceDeviceModelName() {
        if (mCtx == null)
            return false;
        if (mApplicationInfo == null)
            return false;
        return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.trace_device_model",
                false);
    }

    public boolean isTraceYocityName() {
        if (mCtx == null)
            return false;
        if (mApplicationInfo == null)
            return false;
        return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.trace_yocity_name",
                false);
    }

    public boolean isTraceQplayName() {
        if (mCtx == null)
            return false;
        if (mApplicationInfo == null)
            return false;
        return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.trace_qplay_name",
                false);
    }

    /**
     * Returns true when application info is missing, but false when it is loaded and the key is
     * absent, since getBoolean without a default yields false.
     */
    public boolean hasScratch() {
        if (mApplicationInfo == null)
            return true;
        return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_scratch");
    }

    public boolean hasCoupon() {
        if (mApplicationInfo == null)
            return true;
        return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_coupon");
    }

    public boolean hasWapCharging() {
        if (mApplicationInfo == null)
            return true;
        return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_wap_charging");
    }

    /**
     * Unlike hasScratch and hasCoupon, this defaults to true both without application info and
     * when the key is absent.
     */
    public boolean hasSocialPayment() {
        if (mApplicationInfo == null)
            return true;
        return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.has_social_payment",
                true);
    }

    public String getSmsLauncherBackground() {
        if (mApplicationInfo == null)
            return null;

        return mApplicationInfo.metaData.getString("vn.calridor.util.sms.SmsLauncherTime.Background");
    }

    /**
     * The meta-data value is read as an int and turned into a string, so an absent key gives "0";
     * Bundle.getInt also returns its default when the value is stored as another type.
     */
    public String getChannelID() {
        if (mApplicationInfo == null)
            return IMPLEMENT_ANDROID_MARKET;
        return mApplicationInfo.metaData.getInt("vn.calridor.util.param.channel_id") + "";
    }

    /**
     * Read as an int like the channel ID, so a missing key yields "0", the same as the no-info
     * fallback.
     */
    public String getProductID() {
        if (mApplicationInfo == null)
            return "0";
        return mApplicationInfo.metaData.getInt("vn.calridor.util.param.product_id") + "";
    }

    /**
     * The item product ID is embedded in the high-score payment content between "+" separators.
     */
    public String getItemProductID() {
        if (mApplicationInfo == null)
            return "0";
        return mApplicationInfo.metaData.getInt("vn.calridor.util.param.item_product_id") + "";
    }

    public static boolean sblnDenyUpdate = false;

    /**
     * Reports no update when application info is missing or the version code is unknown (-1 or 0);
     * otherwise the no_update flag decides, and an absent flag means updates are allowed.
     */
    public boolean isNoUpdate() {
        if (mApplicationInfo == null)
            return true;

        if (getVersionCode() <= 0) {
            return true;
        } else {
            return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.no_update");
        }
    }

    public boolean isShowLogoPartner() {
        if (mApplicationInfo == null)
            return true;
        return mApplicationInfo.metaData.getBoolean("vn.calridor.util.param.show_partner_logo");
    }

    /**
     * Returns the colour as a raw int from meta-data; 0 when info is missing or the key is absent.
     */
    public int getPartnerLogoBkgroundColor() {
        if (mApplicationInfo == null) {
            return 0;
        }
        return mApplicationInfo.metaData.getInt("vn.calridor.util.param.show_partner_logo_bkground_color");
    }

    /**
     * Created on first use by whichever channel-"3" method needs it, then reused by all later
     * calls on this instance.
     */
    private CalridorToPartnerPreferenceManager mPreferPartner;

    /**
     * Prefers the manifest's download_market_uri and falls back to the DOWNLOAD_MARKET_URI
     * constant when that key is absent.
     */
    public String getDownloadMarketURI() {
        String strDownloadMarketURI = null;
        strDownloadMarketURI = mApplicationInfo.metaData.getString("vn.calridor.util.param.download_market_uri");
        if (strDownloadMarketURI == null) {
            return DOWNLOAD_MARKET_URI;
        } else {
            return strDownloadMarketURI;
        }
    }

    public String getShareMarketURI() {
        return getDownloadMarketURI();
    }

    /**
     * Passes nulls for the code and level 2, so both come from configuration.
     */
    public String getPaymentContentHighscore(String strUserName, int intScore) {
        return getForcePaymentContentHighscore(null, null, strUserName, intScore);
    }

    //strCode and strLevel2 replace the configured levels unless they are empty
    public String getForcePaymentContentHighscore(String strCode, String strLevel2, String strUserName, int intScore) {
        // Example with a configured level 1 of "KL", level 2 "game", user "user_01", item product
        // 12 and score 500: the result is "KL game user01+12+500+", plus " abc" on channel "3" if
        // the installer name is "abc".
        String strReturn = null;
        //Buoc 1
        if (strCode == null || strCode.trim().equals("")) {
            strCode = getPaymentContentHighscoreLevel1();
        }
        // When neither the caller nor the configuration supplies a level-1 code, the literal "KL"
        // is used.
        if (strCode == null || strCode.trim().equals("")) {
        	strCode = "KL";
        }

        //Buoc 2
        if (strLevel2 == null || strLevel2.trim().equals("")) {
            strLevel2 = getPaymentContentLevel2();
        }
        strReturn = strCode + " " + strLevel2;

        //Buoc 3: user game
        if (strUserName != null) {
            strUserName = strUserName.replaceAll("[^A-Za-z0-9]", "");
            // The filtered user name is cut to its first 30 characters.
            if (strUserName.length() > 30) {
                strUserName = strUserName.substring(0, 30);
            }
        }
        strReturn += " " + strUserName;

        //Buoc 4: ProductId +name product item
        strReturn += "+" + getItemProductID() + "+" + intScore + "+";
        //Buoc 5:Max 120
        if (strReturn.length() < 120) {
            if ("3".equals(getChannelID())) {
                if (mPreferPartner == null) {
                    mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
                }
                String strInstallUserName = mPreferPartner.getUserInstall();
                if (strInstallUserName != null && !"".equals(strInstallUserName)) {
                    strReturn += " " + strInstallUserName;
                }
            }
        }
        //Neu con qua 120 thi cat
        if (strReturn.length() > 120) {
            return strReturn.substring(0, 120);
        }
        return strReturn;
    }

    /**
     * Example: level 1 "GAME1" (manifest "GAME" on channel "1") and level 2 "pack" give "GAME1
     * pack"; with device tracing on, manufacturer "Maker Co" and model "X-1" add " MakerCo-X1".
     */
    public String getPaymentContent() {
        String strReturn = null;
        String strCode = getPaymentContentLevel1();

        // A blank level-1 code short-circuits to "ADN" without any level-2 or trace fields.
        if (strCode == null || strCode.trim().equals(""))
            return "ADN";

        String strLevel2 = getPaymentContentLevel2();
        strReturn = strCode + " " + strLevel2;

        if (strReturn.length() < 120) {
            if (isTraceQplayName()) {
                // The raw login name is filtered here rather than in getUserName; a null name adds
                // nothing.
                String strUserName = getUserName();

                if (strUserName != null) {
                    strUserName = strUserName.replaceAll("[^A-Za-z0-9]", "");
                    strReturn += " " + strUserName;
                }
            }

            if (isTraceDeviceModelName()) {
                // Manufacturer and model are each stripped to letters and digits and joined with
                // "-".
                String strModel = Build.MANUFACTURER;
                if (strModel != null) {
                    strModel = strModel.replaceAll("[^A-Za-z0-9]", "");
                }
                strReturn += " " + strModel;

                strModel = Build.MODEL;
                if (strModel != null) {
                    strModel = strModel.replaceAll("[^A-Za-z0-9]", "");
                }
                strReturn += "-" + strModel;
            }

            if (isTraceVersionName()) {
                    // The version name is appended as stored, without the alphanumeric filtering
                    // used for other fields.
                    strReturn += " " + getVersionName();
            }

            // On channel "3" the partner installer name is appended last, so it is the first field
            // lost to the 120-character cut.
            if ("3".equals(getChannelID())) {
                if(mPreferPartner==null){
                    mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
                }
                String strInstallUserName = mPreferPartner.getUserInstall();
                if(strInstallUserName != null && !"".equals(strInstallUserName)) {
                    strReturn += " "+ strInstallUserName;
                }
            }
        }

        if (strReturn.length() > 120) {
            strReturn = strReturn.substring(0, 120);
        }
        return strReturn;
    }

    /**
     * Returns the stored login name unfiltered, or null on a checksum failure; callers that embed
     * it strip characters themselves.
     */
    public String getUserName() {
        CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(mCtx);

        try {
            String strName = sprepference.getStringValue(
                    CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, null);
            return strName;
        } catch (InvalidChecksumException e) {
            return null;
        }
    }

    // SMS Launcher -------------------------------
    public String getVHClassLauncher() {
        // The SMS launcher getters return an empty string when application info is missing and
        // null when a string key is absent.
        if (mApplicationInfo == null)
            return "";
        return mApplicationInfo.metaData
                .getString("vn.calridor.util.sms.SmsLauncherTime.ClassLauncher");
    }

    public String getVHPreferenceClass() {
        if (mApplicationInfo == null)
            return "";
        return mApplicationInfo.metaData
                .getString("vn.calridor.util.sms.SmsLauncherTime.Preference");
    }

    public String getVHMsgFirst() {
        if (mApplicationInfo == null)
            return "";
        return mApplicationInfo.metaData
                .getString("vn.calridor.util.sms.SmsLauncherTime.MsgFirst");
    }

    public String getVHMsgSecond() {
        if (mApplicationInfo == null)
            return "";
        return mApplicationInfo.metaData
                .getString("vn.calridor.util.sms.SmsLauncherTime.MsgSecond");
    }

    /**
     * Yields 10 when application info is missing but 0 when the key is absent, since getInt
     * defaults to 0.
     */
    public int getVHMinuteFirst() {
        if (mApplicationInfo == null)
            return 10;
        return mApplicationInfo.metaData
                .getInt("vn.calridor.util.sms.SmsLauncherTime.CheckMinuteFirst");
    }

    public int getVHDaySecond() {
        if (mApplicationInfo == null)
            return 10;
        return mApplicationInfo.metaData
                .getInt("vn.calridor.util.sms.SmsLauncherTime.CheckDaySecond");
    }

    // Ads Launcher
    public String getAdsClassLauncher() {
        // Returns the launcher class name from meta-data, or an empty string when info is missing.
        if (mApplicationInfo == null)
            return "";
        return mApplicationInfo.metaData.getString("vn.calridor.util.AdsLauncher.ClassLauncher");
    }

    public String getAdsLauncherBackground() {
        if (mApplicationInfo == null)
            return null;

        return mApplicationInfo.metaData.getString("vn.calridor.util.AdsLauncher.Background");
    }

    // Ads Launcher - Data
    public int getLauncherAdsXPosition() {
        // The ad and button positions are raw ints from meta-data, 0 when missing.
        if (mApplicationInfo == null)
            return 0;
        return mApplicationInfo.metaData.getInt("vn.calridor.util.AdsLauncher.AdsXPosition");
    }

    public int getLauncherAdsYPosition() {
        if (mApplicationInfo == null)
            return 0;
        return mApplicationInfo.metaData.getInt("vn.calridor.util.AdsLauncher.AdsYPosition");
    }

    public int getLauncherButtonXPosition() {
        if (mApplicationInfo == null)
            return 0;
        return mApplicationInfo.metaData.getInt("vn.calridor.util.AdsLauncher.ButtonXPosition");
    }

    public int getLauncherButtonYPosition() {
        if (mApplicationInfo == null)
            return 0;
        return mApplicationInfo.metaData.getInt("vn.calridor.util.AdsLauncher.ButtonYPosition");
    }

    /**
     * On channel "3" a non-blank partner code wins; otherwise the manifest code is used and, for
     * channels "1" and "2", the channel ID is appended, e.g. "GAME" on channel "2" becomes
     * "GAME2".
     */
    public String getPaymentContentLevel1() {
        if ("3".equals(getChannelID())) {
            if (mPreferPartner == null) {
                mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
            }
            String strCode = mPreferPartner.getPaymentContentLevel1();
            if (strCode != null && !strCode.trim().equals("")) {

                return strCode;
            }
        }
        String strReturn = getManifestPaymentContentLevel1();
        if (getChannelID().equals(IMPLEMENT_ANDROID_MARKET)
                || getChannelID().equals(IMPLEMENT_QPLAY_VN))
            strReturn += getChannelID();
        return strReturn;
    }

    /**
     * "ADN" here matches the fallback getPaymentContent uses for a blank level-1 code.
     */
    public String getManifestPaymentContentLevel1() {
        if (mApplicationInfo == null)
            return "ADN";
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_level1");
    }

    /**
     * Same partner-first lookup as getPaymentContentLevel1 but without appending the channel ID.
     */
    public String getPaymentContentHighscoreLevel1() {
        if ("3".equals(getChannelID())) {
            if (mPreferPartner == null) {
                mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
            }
            String strCode = mPreferPartner.getPaymentContentHighscoreLevel1();
            if (strCode != null && !strCode.trim().equals("")) {

                return strCode;
            }
        }
        String strReturn = getManifestPaymentContentHighscoreLevel1();
        return strReturn;
    }
    
    /**
     * Partner achievement code on channel "3" when non-blank, otherwise the manifest value, which
     * falls back to "NC" when info is missing.
     */
    public String getPaymentContentAchievementLevel1() {
        if ("3".equals(getChannelID())) {
            if (mPreferPartner == null) {
                mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
            }
            String strCode = mPreferPartner.getPaymentContentAchievementLevel1();
            if (strCode != null && !strCode.trim().equals("")) {

                return strCode;
            }
        }
        String strReturn = getManifestPaymentContentAchievementLevel1();
        return strReturn;
    }

    public String getManifestPaymentContentHighscoreLevel1() {
        if (mApplicationInfo == null)
            return "KL";
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_highscore_level1");
    }

    public String getManifestPaymentContentAchievementLevel1() {
        if (mApplicationInfo == null)
            return "NC";
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_achievement_level1");
    }

    /**
     * After the partner check, the manifest code gets "3" appended on channel "1" and "4" on
     * channel "2"; any other channel, including "3" without a partner code, yields null. Example:
     * "NAP" on channel "1" gives "NAP3".
     */
    public String getPaymentContentQplayLevel1() {
        if ("3".equals(getChannelID())) {
            if (mPreferPartner == null) {
                mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
            }
            String strCode = mPreferPartner.getPaymentContentQplayLevel1();
            if (strCode != null && !strCode.trim().equals("")) {

                return strCode;
            }
        }
        String strReturn = getManifestPaymentContentQplayLevel1();
        if (strReturn != null) {
            if (getChannelID().equals(IMPLEMENT_ANDROID_MARKET))
                strReturn += "3";
            else if (getChannelID().equals(IMPLEMENT_QPLAY_VN))
                strReturn += "4";
            else
                strReturn = null;
        }
        return strReturn;
    }

    public String getManifestPaymentContentQplayLevel1() {
        if (mApplicationInfo == null)
            return "NAP";
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_qplay_level1");
    }

    /**
     * Level 2 falls back to "default" only when application info is missing; an absent key gives
     * null.
     */
    public String getPaymentContentLevel2() {
        if (mApplicationInfo == null)
            return "default";
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.payment_content_level2");
    }

    public String getDataFolder() {
        if (mApplicationInfo == null)
            return "";
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.data_folder");
    }

    /**
     * Returns null when no data folder is configured or the stored value fails its checksum;
     * otherwise reads the REFCODE entry from a preference store named by the data folder.
     */
    public String getPaymentRefcode() {

        // Read the refcode from the data folder preferences
        String strRefcode = null;
        String strDataFolder = getDataFolder();
        if (strDataFolder == null || strDataFolder.equals(""))
            return strRefcode;
        else {
            CalridorPreferenceManager prefer = new CalridorPreferenceManager(mCtx,
                    strDataFolder, "REFCODE", 1);
            try {
                strRefcode = prefer.getStringValue("REFCODE", null);
            } catch (InvalidChecksumException e) {
                return strRefcode;
            }
            return strRefcode;
        }

    }

    public String getYocityPaymentContentLevel1() {
        if (mApplicationInfo == null)
            return null;
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.yocity_payment_content_level1");
    }

    public String getYocityRefCode() {
        if (mApplicationInfo == null)
            return null;
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.yocity_refcode");
    }

    /**
     * The value must be held as a string in meta-data: "20000" gives 20000, "abc" gives 15000, and
     * Bundle.getString yields null for a value stored as another type, so that case also falls
     * back to 15000.
     */
    public int getWapChargingValue() {
        String strValue = mApplicationInfo.metaData.getString("vn.calridor.util.param.wap_charging_value");
        if (strValue != null && !strValue.equals("")) {
            try {
                int intValue = Integer.parseInt(strValue);
                return intValue;
            } catch (NumberFormatException e) {
                return WAP_CHARGING_VALUE;
            }
        } else {
            return WAP_CHARGING_VALUE;
        }
    }

    /**
     * Same parsing as getWapChargingValue with a fallback of 5000.
     */
    public int getWapChargingHighscoreValue() {
        String strValue = mApplicationInfo.metaData.getString("vn.calridor.util.param.wap_charging_highscore_value");
        if (strValue != null && !strValue.equals("")) {
            try {
                int intValue = Integer.parseInt(strValue);
                return intValue;
            } catch (NumberFormatException e) {
                return WAP_CHARGING_HIGHSCORE_VALUE;
            }
        } else {
            return WAP_CHARGING_HIGHSCORE_VALUE;
        }
    }

    public String getUniqueID() {
        if (mApplicationInfo == null)
            return "";
        return mApplicationInfo.metaData.getString("vn.calridor.util.param.unique_id");
    }

    /**
     * On channel "3" a non-blank partner hot-game link is returned; otherwise the manifest or
     * built-in Qplay download link.
     */
    public String getDownloadQplayURI() {
        if ("3".equals(getChannelID())) {
            if (mPreferPartner == null) {
                mPreferPartner = new CalridorToPartnerPreferenceManager(mCtx);
            }
            String strCode = mPreferPartner.getLinkDownloadHotGame();
            if (strCode != null && !strCode.trim().equals("")) {
                return strCode;
            }
        }
        return getManifestDownloadQplayURI();
    }

    /**
     * Uses the manifest's download_qplay_uri, or the DOWNLOAD_QPLAY_URI constant when that key is
     * absent.
     */
    public String getManifestDownloadQplayURI() {
        String strDownloadQplayURI = null;
        strDownloadQplayURI = mApplicationInfo.metaData.getString("vn.calridor.util.param.download_qplay_uri");
        if (strDownloadQplayURI == null)
            return DOWNLOAD_QPLAY_URI;
        else
            return strDownloadQplayURI;
    }

    /**
     * Generic meta-data accessors; without application info they return null, 0 or false, which
     * are also the defaults for an absent key.
     */
    public String getManifestValue(String key) {
        if (mApplicationInfo == null) 
        			return null;
        return mApplicationInfo.metaData.getString(key);
    }
    
    public int getManifestIntValue(String key) {
    	if (mApplicationInfo == null) 
        			return 0;
    	return mApplicationInfo.metaData.getInt(key);
    }
    
    public boolean getManifestBooleanValue(String key) {
    	if (mApplicationInfo == null) 
        			return false;
    	return mApplicationInfo.metaData.getBoolean(key);
    }

    /**
     * Uses the manifest's share_qplay_uri, or DOWNLOAD_QPLAY_SHARE_URI when absent.
     */
    public String getShareQplayURI() {
        String strShareQplayURI = null;
        strShareQplayURI = mApplicationInfo.metaData.getString("vn.calridor.util.param.share_qplay_uri");
        if (strShareQplayURI == null)
            return DOWNLOAD_QPLAY_SHARE_URI;
        else
            return strShareQplayURI;
    }
    
    /**
     * -1 marks the first key as absent so the second key is tried; e.g. if only the second key
     * holds 7 the result is 7, and with neither key the result is 0.
     */
    public int getQplayAdsCategory() {
    	if (mApplicationInfo == null)
    		return 0;
    	int id = mApplicationInfo.metaData.getInt("vn.calridor.util.param.ads_category", -1);
    	if (id < 0) {
    		id = mApplicationInfo.metaData.getInt("vn.alvirix.util.param.ads_category");
    	}
    	return id;
    }
    
    /**
     * Falls back to the second widget key when the first is absent; null if neither is set.
     */
    public String getAdWidgetId() {
    	if (mApplicationInfo == null)
    		return null;

    	String id = mApplicationInfo.metaData.getString("vn.calridor.util.ads.widget_id");
    	if (id == null) {
    		id = mApplicationInfo.metaData.getString("vn.alvirix.util.ads.widget_id");
    	}
    	return id;
    }
    

    /**
     * Does nothing when the tracker ID is null or empty; otherwise starts the tracker, records one
     * page view such as "/splash/vn.example.game/1.2", then stops it.
     */
    public void doSplashAnalytics() {
    	String strTrackerID = getAnalyticsID();
    	if (strTrackerID == null) return;
    	if ("".equals(strTrackerID)) return;
    	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
    	tracker.start(getAnalyticsID(), 20, mCtx);
    	tracker.trackPageView("/splash/"+getPackageName()+"/"+getVersionName());
    	tracker.stop();
    }
    
    /**
     * Returns the stored virtual name unfiltered, or null on a checksum failure.
     */
    public String getVirtualName() {
        CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
                .getCalridorPreference(mCtx);
        try {
            String strVirtualName = sprepference
                    .getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, null);
            return strVirtualName;
        } catch (InvalidChecksumException e) {
            return null;
        }
    }
    
    /**
     * Returns the stored phone number as saved, unlike getPhoneNumber, which strips
     * non-alphanumerics.
     */
    public String getUserPhoneNumber() {
        CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
                .getCalridorPreference(mCtx);

        try {
            String strPhoneNumber = sprepference.getStringValue(
                    CalridorQplayLoginPreferenceManager.DATA_FIELD_PHONE_NUMBER, null);
            return strPhoneNumber;
        } catch (InvalidChecksumException e) {
            return null;
        }
    }
    
    /**
     * Checks only that GET_ACCOUNTS is declared in this app's manifest, not that it has been
     * granted at runtime.
     */
    public String getGoogleName() {
    	boolean blnGetAccountsPermission = isPermissionAvailable("android.permission.GET_ACCOUNTS");
    	if (blnGetAccountsPermission)
    		return getEmail(mCtx);
    	else
    		return null;
    }
    
    /**
     * Scans the requested permissions for an exact name match; a null permission array or a failed
     * package lookup both yield false.
     */
    public boolean isPermissionAvailable(String permissionName) {
		PackageManager p = mCtx.getPackageManager();  
		try  
		{  
			PackageInfo packageInfo = p.getPackageInfo(mCtx.getPackageName(), PackageManager.GET_PERMISSIONS);
			String requestedPermissions[] = packageInfo.requestedPermissions;  
			if(requestedPermissions != null)  
			{  
				for(String permissionInfo : requestedPermissions)  
				{  
					if(permissionInfo.equals(permissionName))
					{  
						return true;
					}  
				}  
				return false;
			} else {
				return false;
			}  
		}  
		catch (PackageManager.NameNotFoundException e)  
		{  
			e.printStackTrace();  
		}
		return false;
	}

	// Local part of the first Google account name
	private static String getEmail(Context context) {
	    AccountManager accountManager = AccountManager.get(context); 
	    Account account = getAccount(accountManager);
	 
	    if (account == null) {
	      return "";
	    } else {
	      return account.name.split("\\@")[0];
	    }
	  }

	  /**
	   * Picks the first account of type "com.google" as the account manager returns them, or null
	   * when there are none.
	   */
	  private static Account getAccount(AccountManager accountManager) {
	    Account[] accounts = accountManager.getAccountsByType("com.google");
	    Account account;
	    if (accounts.length > 0) {
	      account = accounts[0];
	    } else {
	      account = null;
	    }
	    return account;
	}
}
