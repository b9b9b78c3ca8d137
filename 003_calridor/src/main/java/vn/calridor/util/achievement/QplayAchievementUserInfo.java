package vn.calridor.util.achievement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import vn.calridor.util.achievement.manager.MoneyAchievementManager;
import vn.calridor.util.achievement.manager.ShareAchievementManager;
import vn.calridor.util.achievement.manager.TimeAchievementManager;
import vn.calridor.util.achievement.webview.QplayAchievementDialog;
import vn.calridor.util.core;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

public class QplayAchievementUserInfo implements IQplayAchievementUserInfo {
    private MoneyAchievementManager    moneyManager;
    private TimeAchievementManager     timeManager;
    private ShareAchievementManager  shareManager;

    private CalridorQplayLoginPreferenceManager      prepference;

    private Activity mContext;
    private QplayAchievementDialog mAchievementDialog;
    private SendAchievementDialog  mSendAchievementDialog;
    private IQplayAchievementListener  mAchievementListener;
    private AchievementDialogContent  mAchievementDialogContent;

    private String mStrPrice;

    private String mstrUserId;

    private AlertDialog mSendSMSAchievementDialog;

    public QplayAchievementUserInfo(final Context ctx) {
        moneyManager = new MoneyAchievementManager(ctx);
        timeManager = new TimeAchievementManager(ctx);
        shareManager = new ShareAchievementManager(ctx);

        mAchievementDialogContent = null;

        mSendAchievementDialog = null;
    }

    public IQplayAchievementUserInfo setContext(final Activity context) {
        mContext = context;
        return this;
    }

    public IQplayAchievementUserInfo setListener(final IQplayAchievementListener listener) {
        mAchievementListener = listener;
        return this;
    }

    public IQplayAchievementUserInfo setDialogLayout(final AchievementDialogContent content, String price) {
        mAchievementDialogContent = content;
        mStrPrice = price;
        return this;
    }

    public void onPurchaseMoney(int amount) {
        if (mContext == null) {
            return;
        }
        checkIfAchievementWon(moneyManager.purchaseMoney(amount));
    }

    public void onStartGame() {
        timeManager.onStartGame();
    }

    public void onStopGame() {
        if (mContext == null) {
            return;
        }
        checkIfAchievementWon(timeManager.onStopGame());
    }

    public void onShare() {
        if (mContext == null) {
            return;
        }
        checkIfAchievementWon(shareManager.onShare());
    }

    private void checkIfAchievementWon(final QplayAchievementElement achievement) {
        if (mContext == null) {
            return;
        }

        if (achievement == null) { // no value
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAchievementListener != null) {
                    mAchievementListener.onAchievementReached(QplayAchievementUserInfo.this, achievement, 0);
                }
            }
        });
    }

    public void showSendAchievementDialog(final QplayAchievementElement achievement) {
    	// Chuan bi du lieu
    	prepareUserInfo();
    	
        if (core.param.isSendAchievementBySMS() && core.payment != null) {
        	showSendSmsAchievementDialog(achievement);
        }
        else {
        	showSendHTTPAchievementDialog(achievement);
        }
    }
    
    public void showSendAchievementDialogForceContent(String strContentLevel1, String strContentLevel2, final QplayAchievementElement achievement) {
    	// Chuan bi du lieu
    	prepareUserInfo();
    	
        if (core.param.isSendAchievementBySMS() && core.payment != null) {
        	showSendSmsAchievementDialog(strContentLevel1, strContentLevel2, achievement);
        }
        else {
        	showSendHTTPAchievementDialog(achievement);
        }
    }
    
    public void prepareUserInfo() {
    	if (prepference == null) {
    		prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(mContext);	
    	}
    	try {
    		mstrUserId = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_SNG_ID, "");
    	} catch (Exception e) {
    		mstrUserId = null;
    	}
    }

    @SuppressWarnings("deprecation")
    private void showSendSmsAchievementDialog(final QplayAchievementElement achievement) {
        final LinearLayout mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView mFirstTextView = new TextView(mContext);
        mFirstTextView.setText("Xin chúc mừng, bạn đã đạt được danh hiệu:");
        mFirstTextView.setGravity(Gravity.CENTER);
        mLayout.addView(mFirstTextView);

        ImageView mImage = new ImageView(mContext);
        mImage.setImageBitmap(SendAchievementDialog.getBitmapFromFile(mContext, achievement.getImageName()));
        mLayout.addView(mImage);

        TextView mSecondTextView = new TextView(mContext);
        mSecondTextView.setText(achievement.getName()+"\n\nBạn có muốn khoe với cộng đồng Qplay không? Giá 5.000đ");
        mSecondTextView.setGravity(Gravity.CENTER);
        mLayout.addView(mSecondTextView);

        mLayout.setPadding(10, 0, 10, 0);

        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(mLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(scroll);
        builder.setPositiveButton("Có", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            core.payment.sendSMSAchievementRAW(achievement, QplayAchievementUserInfo.this, mAchievementListener);
        } });
        builder.setNegativeButton("Không", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            if (mSendSMSAchievementDialog != null)
                mSendSMSAchievementDialog.dismiss();
        } });
        mSendSMSAchievementDialog = builder.show();
    }
    
    @SuppressWarnings("deprecation")
    private void showSendSmsAchievementDialog(String strLevel1, String strLevel2, final QplayAchievementElement achievement) {
        final LinearLayout mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView mFirstTextView = new TextView(mContext);
        mFirstTextView.setText("Xin chúc mừng, bạn đã đạt được danh hiệu:");
        mFirstTextView.setGravity(Gravity.CENTER);
        mLayout.addView(mFirstTextView);

        ImageView mImage = new ImageView(mContext);
        mImage.setImageBitmap(SendAchievementDialog.getBitmapFromFile(mContext, achievement.getImageName()));
        mLayout.addView(mImage);

        TextView mSecondTextView = new TextView(mContext);
        mSecondTextView.setText(achievement.getName()+"\n\nBạn có muốn khoe với cộng đồng Qplay không? Giá 5.000đ");
        mSecondTextView.setGravity(Gravity.CENTER);
        mLayout.addView(mSecondTextView);

        mLayout.setPadding(10, 0, 10, 0);

        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(mLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(scroll);
        builder.setPositiveButton("Có", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            core.payment.sendSMSAchievementRAWForceContent(strLevel1, strLevel2, achievement, QplayAchievementUserInfo.this, mAchievementListener);
        } });
        builder.setNegativeButton("Không", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            if (mSendSMSAchievementDialog != null)
                mSendSMSAchievementDialog.dismiss();
        } });
        mSendSMSAchievementDialog = builder.show();
    }

    private void showSendHTTPAchievementDialog(final QplayAchievementElement element){
        mSendAchievementDialog = new SendAchievementDialog(mContext, this, 
        		mAchievementListener, mAchievementDialogContent, element, mStrPrice);
        mSendAchievementDialog.show();
    }
    
    private void showNetworkMesagess() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);

		alt_bld.setTitle("Lỗi kết nối mạng!");
		alt_bld.setMessage("Bạn phải mở kết nối mạng!!!")
				.setCancelable(false)
				.setPositiveButton("Đồng ý",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
							}
						});

		alt_bld.setNegativeButton("Không",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alt_bld.show();
	}

    public void openAchievementView(int titleBarType){
    	// Co ket noi mang hay khong???
    	if (!NetworkUtil.haveInternet(mContext)) {
    		showNetworkMesagess();
    		return;
    	}
    	
    	prepareUserInfo();
    	
        openAchievementView(mstrUserId, titleBarType);
    }

    public void openAchievementView(){
    	// Co ket noi mang hay khong???
    	if (!NetworkUtil.haveInternet(mContext)) {
    		showNetworkMesagess();
    		return;
    	}
    	
    	prepareUserInfo();
    	
        openAchievementView(mstrUserId);
    }

    private void openAchievementView(final String userID) {
    	
        // Cau hinh Out-Game
        final String productID = core.param.getItemProductID();
        final String channelID = core.param.getChannelID();
        final String SMSCONTENT = core.param.getPaymentContentLevel1();
        
    	mAchievementDialog = new QplayAchievementDialog(mContext, this, mAchievementListener);	
        if (userID == null || userID.equals("")) {
            mAchievementDialog.showProductPage(productID, channelID, SMSCONTENT);
        } else {
            mAchievementDialog.showUserPage(productID, channelID, SMSCONTENT, userID);
        }
    }

    private void openAchievementView(final String userID, int titleBarType) {
    	
        // Cau hinh Out-Game
        final String productID = core.param.getItemProductID();
        final String channelID = core.param.getChannelID();
        final String SMSCONTENT = core.param.getPaymentContentLevel1();
        
    	mAchievementDialog = new QplayAchievementDialog(mContext, this, mAchievementListener);	
        if (userID == null || userID.equals("")) {
            mAchievementDialog.showProductPage(productID, channelID, SMSCONTENT, titleBarType);
        } else {
            mAchievementDialog.showUserPage(productID, channelID, SMSCONTENT, titleBarType, userID);
        }
    }
}
