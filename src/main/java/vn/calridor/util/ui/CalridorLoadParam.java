/*
 * Resolves SMS destination numbers and runs the app's user-facing actions: SMS, share, download,
 * account, feedback and update screens, all launched through Android intents and dialogs. Each SMS
 * number is decrypted from a manifest meta-data triple (number, phrase, checksum), with built-in
 * encrypted triples as fallbacks. Payment message text is built from configured parts and capped
 * at 120 characters. State inherited from the parent (application info, context, channel ID,
 * config node, deny-update flag) decides which path runs. A share started for a result is matched
 * back by request code in onActivityResult, and doConfigNotShowLoading starts a remote config
 * fetch whose success callback may show an update prompt.
 */
package vn.calridor.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;

import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.core;
import vn.calridor.util.feedback.FeedbackCreating;
import vn.calridor.util.feedback.IFeedbackEvent;
import vn.calridor.util.qplaylogin.weblogin.IQplayAccountEvent;
import vn.calridor.util.qplaylogin.weblogin.QplayAccountDialog;
import vn.calridor.util.remoteconfig.ConfigClient;
import vn.calridor.util.remoteconfig.ConfigNode;
import vn.calridor.util.remoteconfig.IConfigEvent;

/**
 * Acts as both the load-param implementation and the config listener, so doConfigNotShowLoading
 * can pass this same instance to ConfigClient to receive the result callbacks.
 */
public class CalridorLoadParam extends QplayLoadParam implements IConfigEvent, ICalridorLoadParam {
    /**
     * Built-in encrypted number, phrase and checksum for the main SMS number, always passed to
     * decryptSMSNumber together as one triple.
     */
    private String ENC_NUMBER_CODE = "+RKOHmPMJTH1U8MLyZa9Anu5OT7vrdrjR6whqSmbQ8O32xy59vak7ZQYZBkzjCzOkRN5BdQgJ00=";
    private String ENC_NUMBER_PHRASE = "vdrfTpZEQrjfwDA6s2qgr6BKUNZJ3tKcMLzm5lcO6qw=";
    private String ENC_NUMBER_CODE_CHECK_SUM = "UqsKdsxttL2tCtNXWENBKxsDgjmcpQeVqN2TJwGWXvk=";

    /**
     * Built-in encrypted triple for the highscore number; getSMSAchievementNumber falls back to
     * this same triple.
     */
    private String ENC_NUMBER_HIGHSCORE_CODE = "Q6jO+wqvYU9b7QdfaPNgqvNnNIzvNU+UQr15a52xTeY6+pBt83zomVLHGaNuh5iy+qx/FUB4ORg=";
    private String ENC_NUMBER_HIGHSCORE_PHRASE = "GZes7b4lZbgD1cMXSL2yJb2ohUrpj+d90JAzeyQtKg8=";
    private String ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM = "WhQazXRRcFVB7P+QlRtCFL6NWlFT5TbrsPSbXiihhlM=";

    /**
     * Built-in encrypted triple for the feedback number.
     */
    private String ENC_NUMBER_FEEDBACK_CODE = "YYptVgihhwK4w83alvi1kgHrOC1bIRuHNcESGquAsCssCH/dz5MPdWblv/2FpYiDvs/345OI324=";
    private String ENC_NUMBER_FEEDBACK_PHRASE = "As34V1hP+p9ZAiRm1D2GRQGkVwVqDz8VOHeT3S9GSos=";
    private String ENC_NUMBER_FEEDBACK_CODE_CHECK_SUM = "WksoFesOyMKfWpIOu5NNkq5HDKY5X+CV5Nh177QC8Vk=";
    
    /**
     * All setup is delegated to the parent, which supplies the fields read below.
     */
    public CalridorLoadParam(Context ctx) {
        super(ctx);
        
    }
    
    @Override
    public String getSMSNumber() {
        // Without application info no meta-data can be read, so the caller gets null here rather
        // than the built-in fallback.
        if (mApplicationInfo == null) {
            return null;
        }
        // Bundle.getString returns null for an absent key, which the checks below treat the same
        // as an empty value.
        String strSmsNumber = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_code");
        String strSmsPhrase = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_code_phrase");
        String strSmsChecksum = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_code_checksum");
        // The manifest triple is used only as a whole: if any one part is null or "" the built-in
        // triple is used instead, e.g. number and phrase set but checksum "" still gives the
        // built-in result. Parts are never mixed.
        if(strSmsNumber == null || strSmsNumber.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_CODE, ENC_NUMBER_PHRASE, ENC_NUMBER_CODE_CHECK_SUM);
        } else if(strSmsPhrase == null || strSmsPhrase.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_CODE, ENC_NUMBER_PHRASE, ENC_NUMBER_CODE_CHECK_SUM);
        } else if(strSmsChecksum == null || strSmsChecksum.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_CODE, ENC_NUMBER_PHRASE, ENC_NUMBER_CODE_CHECK_SUM); 
        } else {
            // Reached only when all three manifest values are present and non-empty.
            String strReturn = mSecurityManifest.decryptSMSNumber(strSmsNumber, strSmsPhrase, strSmsChecksum);
            return strReturn;
        }
    }
    
    @Override
    public String getSMSHighscoreNumber() {
        if (mApplicationInfo == null) {
            return null;
        }
        // Same all-or-nothing rule as getSMSNumber, applied to the highscore keys and the
        // highscore built-in triple.
        String strSmsNumber = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_highscore_code");
        String strSmsPhrase = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_highscore_code_phrase");
        String strSmsChecksum = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_highscore_code_checksum");
        if(strSmsNumber == null || strSmsNumber.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_HIGHSCORE_CODE, ENC_NUMBER_HIGHSCORE_PHRASE, ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM);
        } else if(strSmsPhrase == null || strSmsPhrase.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_HIGHSCORE_CODE, ENC_NUMBER_HIGHSCORE_PHRASE, ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM);
        } else if(strSmsChecksum == null || strSmsChecksum.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_HIGHSCORE_CODE, ENC_NUMBER_HIGHSCORE_PHRASE, ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM); 
        } else {
            String strReturn = mSecurityManifest.decryptSMSNumber(strSmsNumber, strSmsPhrase, strSmsChecksum);
            return strReturn;
        }
    }
    
    @Override
    public String getSMSAchievementNumber() {
        if (mApplicationInfo == null) {
            return null;
        }
        // Achievement keys are read from the manifest, but every incomplete case falls back to the
        // highscore built-in triple.
        String strSmsNumber = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_achievement_code");
        String strSmsPhrase = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_achievement_code_phrase");
        String strSmsChecksum = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_achievement_code_checksum");
        if(strSmsNumber == null || strSmsNumber.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_HIGHSCORE_CODE, ENC_NUMBER_HIGHSCORE_PHRASE, ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM);
        } else if(strSmsPhrase == null || strSmsPhrase.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_HIGHSCORE_CODE, ENC_NUMBER_HIGHSCORE_PHRASE, ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM);
        } else if(strSmsChecksum == null || strSmsChecksum.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_HIGHSCORE_CODE, ENC_NUMBER_HIGHSCORE_PHRASE, ENC_NUMBER_HIGHSCORE_CODE_CHECK_SUM); 
        } else {
            String strReturn = mSecurityManifest.decryptSMSNumber(strSmsNumber, strSmsPhrase, strSmsChecksum);
            return strReturn;
        }
    }
    
    @Override
    public String getYocitySMSNumber() {
        if (mApplicationInfo == null) {
            return null;
        }
        String strSmsNumber = mApplicationInfo.metaData.getString("vn.calridor.util.param.yo_number_code");
        String strSmsPhrase = mApplicationInfo.metaData.getString("vn.calridor.util.param.yo_number_code_phrase");
        String strSmsChecksum = mApplicationInfo.metaData.getString("vn.calridor.util.param.yo_number_code_checksum");
        // There is no built-in default for this number: any missing or empty part returns null, so
        // callers must handle null.
        if(strSmsNumber == null || strSmsNumber.equals("")) {
            return null;
        } else if(strSmsPhrase == null || strSmsPhrase.equals("")) {
            return null;
        } else if(strSmsChecksum == null || strSmsChecksum.equals("")) {
            return null;
        } else {
            String strReturn = mSecurityManifest.decryptSMSNumber(strSmsNumber, strSmsPhrase, strSmsChecksum);
            return strReturn;
        }
    }
    
    @Override
    public String getSMSFeedbackNumber() {
        if (mApplicationInfo == null) {
            return null;
        }
        String strSmsNumber = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_feedback_code");
        String strSmsPhrase = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_feedback_code_phrase");
        String strSmsChecksum = mApplicationInfo.metaData.getString("vn.calridor.util.param.number_feedback_code_checksum");
        if(strSmsNumber == null || strSmsNumber.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_FEEDBACK_CODE, ENC_NUMBER_FEEDBACK_PHRASE, ENC_NUMBER_FEEDBACK_CODE_CHECK_SUM);
        } else if(strSmsPhrase == null || strSmsPhrase.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_FEEDBACK_CODE, ENC_NUMBER_FEEDBACK_PHRASE, ENC_NUMBER_FEEDBACK_CODE_CHECK_SUM);
        } else if(strSmsChecksum == null || strSmsChecksum.equals("")) {
            return mSecurityManifest.decryptSMSNumber(ENC_NUMBER_FEEDBACK_CODE, ENC_NUMBER_FEEDBACK_PHRASE, ENC_NUMBER_FEEDBACK_CODE_CHECK_SUM); 
        } else {
            String strReturn = mSecurityManifest.decryptSMSNumber(strSmsNumber, strSmsPhrase, strSmsChecksum);
            return strReturn;
        }
    }
    
    @Override
    public void openFeedbackSMSDialog(Activity activity) {
        // Opens the SMS composer addressed to the feedback number, with a prefilled body for the
        // user to complete.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.setData(Uri.parse("sms:" + getSMSFeedbackNumber()));
        // The body is "TB " plus the level-2 payment content and a colon, e.g. level 2 "ABC" gives
        // "TB ABC:".
        smsIntent.putExtra("sms_body", "TB " + getPaymentContentLevel2() + ":");
        // NEW_TASK makes the composer start in its own task.
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(smsIntent);
    }
    
    @Override
    public String getPaymentContentAchievement(QplayAchievementElement achievement) {
        String strReturn = null;
        String strCode = getPaymentContentAchievementLevel1();
        
        // A null, empty or whitespace-only level-1 code is replaced by "NC".
        if(strCode == null || strCode.trim().equals("")) {
            strCode = "NC";
        }
        
        String strLevel2 = getPaymentContentLevel2();

        strReturn = strCode + " " + strLevel2;
        
        if(achievement != null) {
            // Adds product ID, achievement ID and type ID joined by colons, e.g. "AB XYZ P1:5:2"
            // for level 1 "AB", level 2 "XYZ", product "P1", id 5, type 2.
            strReturn += " " + getItemProductID() + ":" + achievement.getId() + ":" + achievement.getTypeId();
        }
        // Caps the message at 120 characters by keeping the first 120; a 130-character result
        // loses its last 10, which may cut into the achievement suffix.
        if (strReturn.length() > 120) {
            strReturn = strReturn.substring(0, 120);
        }
        return strReturn;
    }
    
    /**
     * Lets callers supply both levels; a blank level 1 falls back to the configured value and then
     * to "NC", and a blank level 2 falls back to the configured level 2. The suffix and
     * 120-character cap follow the same rules as the single-argument form.
     */
    public String getPaymentContentAchievement(String strLevel1, String strLevel2, QplayAchievementElement achievement) {
        String strReturn = null;
        if(strLevel1 == null || strLevel1.trim().equals("")) {
            strLevel1 = getPaymentContentAchievementLevel1();
            if(strLevel1 == null || strLevel1.trim().equals("")) {
                strLevel1 = "NC";
            }
        }
        
        if(strLevel2 == null || strLevel2.trim().equals("")) {
            strLevel2 = getPaymentContentLevel2();
        }
        strReturn = strLevel1 + " " + strLevel2;
        
        if(achievement != null) {
            strReturn += " " + getItemProductID() + ":" + achievement.getId() + ":" + achievement.getTypeId();
        }
        if (strReturn.length() > 120) {
            strReturn = strReturn.substring(0, 120);
        }
        return strReturn;
    }
    
    @Override
    public void openAccountDialog(Activity activity, IQplayAccountEvent event) {
        // The dialog reports its outcome through the supplied event listener.
        QplayAccountDialog loginDialog = new QplayAccountDialog(activity, event);
        loginDialog.show();
    }
    
    public void openDownloadLink() {
        // Uses the stored context, so it works without an Activity at hand.
        openDownloadLink(mCtx);
    }

    @Override
    public void openDownloadLink(Activity activity) {
        // The cast selects the private Context overload; without it, this call would resolve to
        // this same Activity method and recurse without end.
        openDownloadLink((Context) activity);
    }

    /**
     * Picks the download target by channel: store app URI, an installed store package, or the web
     * download URI.
     */
    private void openDownloadLink(Context activity) {
        String strChannelID = getChannelID();
        if(strChannelID.equals(IMPLEMENT_ANDROID_MARKET)) {
            // Tries the market URI first; any exception while launching it, such as no app able to
            // handle the URI, falls back to the web download URI.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getDownloadMarketURI()));
                activity.startActivity(intent);
            } catch (Exception exp) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getDownloadQplayURI()));
                activity.startActivity(intent);
            }
        } else if(strChannelID.equals(IMPLEMENT_QSTORE)) {
            
            String InstalledPackageName = "vn.calridor.app.qstore";
            
            //Check if Qstore has already installed
            List<PackageInfo> packs = mCtx.getPackageManager().getInstalledPackages(0);
            for(int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);                
                if (InstalledPackageName != null && InstalledPackageName.equals(p.packageName)) {
                    Intent LaunchIntent = mCtx.getPackageManager()
                      .getLaunchIntentForPackage( InstalledPackageName );
                    activity.startActivity(LaunchIntent);
                    return;
                }
            }
            // Reached only when the store package is not installed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getDownloadQplayURI()));
            activity.startActivity(intent);
        } else {
            // Every other channel goes straight to the web download URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getDownloadQplayURI()));
            activity.startActivity(intent);
        }
    }
    
    @Override
    public void openShareDialog(String strTitle, String strSubject, String strContent) {
        String strChannelID = getChannelID();
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.setType("text/plain");
        msg.putExtra(Intent.EXTRA_TITLE, strTitle);
        msg.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        // The shared text ends with a channel-specific link: the market share URI for the market
        // channel, otherwise the web share URI.
        if(strChannelID.equals(IMPLEMENT_ANDROID_MARKET)) {
            msg.putExtra(Intent.EXTRA_TEXT, strContent + " " +getShareMarketURI());
        } else {
            msg.putExtra(Intent.EXTRA_TEXT, strContent + " " + getShareQplayURI());
        }
        // Started from the stored context with no result expected, so onActivityResult is never
        // triggered by this overload.
        mCtx.startActivity(msg);
    }
    
    @Override
    public void openShareDialog(Activity activity, String strTitle, String strSubject, String strContent) {
        String strChannelID = getChannelID();
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.setType("text/plain");
        msg.putExtra(Intent.EXTRA_TITLE, strTitle);
        msg.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        if(strChannelID.equals(IMPLEMENT_ANDROID_MARKET)) {
            msg.putExtra(Intent.EXTRA_TEXT, strContent + " " +getShareMarketURI());
        } else {
            msg.putExtra(Intent.EXTRA_TEXT, strContent + " " + getShareQplayURI());
        }
        // Started for a result with SHARE_INTENT_REQUEST_CODE so onActivityResult can recognise
        // the return.
        activity.startActivityForResult(msg, SHARE_INTENT_REQUEST_CODE);
    }
    
    @Override
    public void onActivityResult(Activity activity, IQplayAchievementListener listener, int requestCode, int resultCode, Intent data) {
        // Only the request code is checked: any return from the share screen, including a cancel,
        // reports a share to the achievement system.
        if(requestCode == SHARE_INTENT_REQUEST_CODE) {
            core.user.achievement.setContext(activity).setListener(listener).onShare();
        }
    }
    
    @Override
    public void openFeedbackHTTPDialog(Activity activity, IFeedbackEvent event) {
        FeedbackCreating feedBackCreating = new FeedbackCreating(activity, event);
        // Vietnamese labels, in order: the feedback prompt, the wait message, the Send button, the
        // Cancel button and the title.
        feedBackCreating.showFeedbackQuestion("Mời bạn để lại góp ý:", "Vui lòng đợi...", "Gửi", "Hủy", "Góp ý");
    }
    
    public void doConfigNotShowLoading() {
        // Does nothing without a context, or once a config node is already held, so a fetch is
        // retried only while no node has been stored.
        if(mCtx == null) return;
        if(mConfigNode != null) return;

        // A new client is created for each fetch, with this instance as its listener.
        mConfigClient = new ConfigClient(mCtx, this, null);
        mConfigClient.doConfigNotShowLoading(getProductID(), getChannelID());
    }

    @Override
    public void onConfigSuccess(ConfigClient client, ConfigNode node, String strResponseMsg) {
        // The node is stored even when null, which leaves later calls to doConfigNotShowLoading
        // free to fetch again.
        mConfigNode = node;
        // isNoUpdate suppresses the update prompt completely.
        if(mConfigNode == null || isNoUpdate()) {
            return;
        }
        // Prompts only when the remote version code is higher than the installed one, e.g. remote
        // 12 against installed 11; equal or lower codes do nothing.
        if (mConfigNode.mintVersionCode > getVersionCode()) {
            // After the user has declined, no further prompt is shown while the flag stays set.
            if(sblnDenyUpdate) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            // Vietnamese message saying a new version is available and asking the user to update
            // for more features.
            builder.setMessage("Đã có phiên bản mới! Bạn hãy cập nhật để sử dụng được nhiều tính năng hơn!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String strUpdateURL = null;
                    // The update URL depends on the channel; for any other channel it stays null
                    // and OK only closes the dialog.
                    if(IMPLEMENT_ANDROID_MARKET.equals(getChannelID())) {
                        strUpdateURL = mConfigNode.mstrAndroidMarketLink;
                    } else if(IMPLEMENT_QPLAY_VN.equals(getChannelID())) {
                        strUpdateURL = mConfigNode.mstrQplayLink;
                    }
                    if (strUpdateURL != null) {
                        // Accepting clears any earlier decline, so later config results can prompt
                        // again.
                        sblnDenyUpdate = false;
                        try {
                            if(strUpdateURL != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(strUpdateURL));
                                mCtx.startActivity(intent);
                            }
                        } catch (Exception exp) {
                            // If launching the chosen URL throws, the web link from the config is
                            // tried instead when present.
                            if(mConfigNode.mstrQplayLink != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(mConfigNode.mstrQplayLink));
                                mCtx.startActivity(intent);
                            }
                        }
                    }
                }
            });
            // A forced update gets no "No" button and cannot be cancelled, so OK is the only way
            // to close the dialog.
            if(!mConfigNode.isUpdateForce) {
                builder.setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mConfigNode.isUpdateForce) {
                            sblnDenyUpdate = false;
                        } else {
                            sblnDenyUpdate = true;
                        }
                    }
                });
            } else {
                builder.setCancelable(false);
            }
            
            try {
                // Showing can throw, for example when the stored context has no window to attach
                // to; the exception is swallowed and the prompt is simply skipped.
                builder.show();
            } catch(Exception exp) {
            } 
        }
    }
    
    @Override
    public void onConfigFailure(ConfigClient client, ConfigNode node, String strResponseMsg) {
    }
}
