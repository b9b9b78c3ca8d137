/*
 * Gates a configured game activity behind a timed trial that a purchase by SMS extends. onCreate
 * reads settings from manifest meta-data. It then loads the install time, purchase flag and last
 * purchase time from the preference store and checks whether the current time is still inside the
 * allowed window. Inside the window it starts the configured activity and finishes; outside it, it
 * prepares an SMS purchase dialog and shows it through onCreateDialog. The SMS callbacks either
 * record a purchase and launch the game or just finish, and they rely on the fields that onCreate
 * fills in first.
 */
package vn.calridor.util.sms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import vn.alvirix.util.ads.notifications.AlvirixPushAd;
import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.CalridorPreferenceManager;
import vn.calridor.util.ui.CalridorLoadParam;

/**
 * Launcher that lets the user play for a limited time after install,
 * then asks the user to buy the game by SMS. After a purchase the game
 * is playable for another limited time before the user is asked again.
 * Settings are read from the manifest meta-data through CalridorLoadParam.
 */
public class SmsLauncherTime extends Activity  implements ISmsListener{
	/**
	 * Assigned only on the path that shows the purchase dialog; onCreateDialog uses it and onStop
	 * releases it.
	 */
	protected SmsCreating mSmsCreating = null;
	
	protected String mstrQuestionBuyFirst = "Bạn muốn mua game không? Giá 15.000 đồng!";
	protected String mstrQuestionBuySecond = "Bạn muốn mua game không? Giá 15.000 đồng!";
	protected String mstrPositive = "Có";
	protected String mstrNegative = "Không";
	protected String mstrWaiting = "Vui lòng đợi ...";
	/**
	 * Default SMS body; onCreate replaces it only when the configured payment content is non-null
	 * and non-empty.
	 */
	protected String mstrSmsMsg = "ADR1 TestGVH";
	protected CalridorLoadParam mLoadParam = null;
	protected int mintFirstMinutes = 10; //in minute	
	/**
	 * The check multiplies this by 60*1000 like the first window, so it acts as minutes; zero or a
	 * negative value disables that limit.
	 */
	protected int mintSecondDay = 10; //in minute
	/**
	 * Epoch milliseconds of the first launch, persisted as a decimal string under
	 * PREFER_BUY_FIRST_INSTALL.
	 */
	protected long lastFirstInstall = 0;
	protected long lastSecondBuy = 0;
	/**
	 * Selects which window onCreate checks: time since the last purchase when true, time since
	 * install when false.
	 */
	protected boolean blnBuyFirst = false;
	protected String mstrActivityClass = "";	
	protected String mstrPreferenceClass = "";
	protected String mstrBackground = null;
	
	protected static final String PREFER_BUY_FIRST = "BUY_FIRST";
	protected static final String PREFER_BUY_FIRST_INSTALL = "FIRST_INSTALL";
	protected static final String PREFER_BUY_LAST_BUY = "FIRST_LAST_BUY";
	
	protected CalridorPreferenceManager preferenceManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadParam = new CalridorLoadParam(this);
		
		try {
			// The returned info is unused; if this throws NameNotFoundException, every meta-data
			// read below is skipped and the field defaults stay.
			getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			
			//get ActivityName and PreferenceClass
			mstrActivityClass = mLoadParam.getVHClassLauncher();			
			mstrPreferenceClass = mLoadParam.getVHPreferenceClass();
			mstrQuestionBuyFirst = mLoadParam.getVHMsgFirst();
			mstrQuestionBuySecond = mLoadParam.getVHMsgSecond();
			
			//get SMS Content
			String strPaymentContent = mLoadParam.getPaymentContent();			
			if (strPaymentContent != null && !"".equals(strPaymentContent)) {
				mstrSmsMsg = strPaymentContent;
			}			
			mintFirstMinutes = mLoadParam.getVHMinuteFirst();
			mintSecondDay = mLoadParam.getVHDaySecond();
			mstrBackground = mLoadParam.getSmsLauncherBackground();
			pushMessage = mLoadParam.getManifestBooleanValue("vn.calridor.util.sms.SmsLauncherTime.PushAds");
			
		} catch (PackageManager.NameNotFoundException e) {

		}
		
		if (pushMessage){
			AlvirixPushAd pushAd = new AlvirixPushAd (this);
			pushAd.sendRequest();
		}

		// If the background asset cannot be opened, onCreate returns here, so neither the trial
		// check nor the dialog happens.
		if (mstrBackground != null && !"".equals(mstrBackground.trim())) {
			final ImageView view = new ImageView(SmsLauncherTime.this);
			this.setContentView(view);
			InputStream ims = null;
			try {
				ims = getAssets().open(mstrBackground);
				// load image as Drawable
				Drawable d = Drawable.createFromStream(ims, null);
				// set image to ImageView
				view.setImageDrawable(d);
			} catch(java.io.IOException ex) {
				return;
			}finally{
				if(ims!=null){		
					try {
						ims.close();
					} catch (IOException e) {				
						
					}
					ims = null;
				}
			}
		}
		
		preferenceManager = new CalridorPreferenceManager(this, mstrPreferenceClass, "BUY", 1);
		
		// Read Time
		if(preferenceManager!=null){
			
			try {			
				blnBuyFirst = preferenceManager.getBooleanValue(PREFER_BUY_FIRST,false);				
				String strFirstInstall = preferenceManager.getStringValue(PREFER_BUY_FIRST_INSTALL,null);
				
				// On first run the current time becomes the install time, which starts the trial;
				// later runs parse the stored value.
				if(strFirstInstall==null){
					Date date = new Date();
					
					lastFirstInstall = date.getTime();
					
					preferenceManager.saveValue(PREFER_BUY_FIRST_INSTALL, "" + lastFirstInstall);					
				}else{
					lastFirstInstall = Long.parseLong(strFirstInstall);
				}
				
				String strLastBuy = preferenceManager.getStringValue(PREFER_BUY_LAST_BUY,null);
				if(strLastBuy==null){
					lastSecondBuy = 0;
				}else{
					lastSecondBuy = Long.parseLong(strLastBuy);
				}
													
			} catch (InvalidChecksumException e) {
				// A checksum failure clears the purchase flag and restarts the install clock from
				// now, while lastSecondBuy keeps its current value.
				blnBuyFirst = false;
				
				Date date = new Date();
				lastFirstInstall = date.getTime();
				
				preferenceManager.saveValue(PREFER_BUY_FIRST_INSTALL, "" + lastFirstInstall);
				
			}
		}
		//Check Buy.
		boolean blnPaymentOK = false;
		
		
		// Check time 
		
		if(blnBuyFirst){
			Date date = new Date();
			
			long now = date.getTime();		
			// Math.abs makes a clock set backwards still count as elapsed time. With mintSecondDay
			// = 10 and a purchase 11 minutes ago, 660000 > 600000, so payment is asked again.
			long remainTime = Math.abs( now - lastSecondBuy);					
			
			if(mintSecondDay > 0 && remainTime > (mintSecondDay*60*1000)){
				blnPaymentOK = false;				
			}else{
				blnPaymentOK = true;
			}
		}else{
			// get time from install time 
			Date date = new Date();
			
			long now = date.getTime();
			long remainTime = Math.abs( now - lastFirstInstall);
						
			// With mintFirstMinutes = 10 and an install 5 minutes ago, 300000 <= 600000, so the
			// game launches.
			if(mintFirstMinutes > 0 && remainTime > (mintFirstMinutes*60*1000)){
				blnPaymentOK = false;				
			}else{
				blnPaymentOK = true;
			}
		}
		
		if(blnPaymentOK){			
			try {
				// If the class name does not resolve, nothing is started, but finish still closes
				// this activity.
				startActivity(new Intent(this, Class.forName(mstrActivityClass)));
			} catch (ClassNotFoundException e) {
				 
			}
			
			finish();
		}else{
			//Show SMS		
			mSmsCreating = new SmsCreating(this,this, "calridor_qplay", "calridor_qplay");
			mSmsCreating.prepareSMS();
			
			showDialog(0);			
		}
		
		
	}
	
	
	
	@Override
	public Dialog onCreateDialog(int id) {		
		
		// Only the question text differs: after an earlier purchase it uses mstrQuestionBuyFirst,
		// before any purchase mstrQuestionBuySecond.
		if(blnBuyFirst){
			return mSmsCreating.createDialogSendSMSQuestion(mstrQuestionBuyFirst, mstrWaiting, mstrPositive, mstrNegative,
					mLoadParam.getSMSNumber(), mstrSmsMsg, 1, null,
					null);
		}else{
			return mSmsCreating.createDialogSendSMSQuestion(mstrQuestionBuySecond, mstrWaiting, mstrPositive, mstrNegative,
				mLoadParam.getSMSNumber(), mstrSmsMsg, 1, null,
				null);
		}
	}


	/** Called when the activity is becoming visible to the user. */
    @Override
    public void onStart() {
        super.onStart();
    }

    /** Called when the activity will start interacting with the user. */
    @Override
    public void onResume() {
        super.onResume();
    };

    /** Called when the activity is no longer visible to the user. */
    @Override
    public void onStop() {
        super.onStop();
        // Null when onCreate launched the game directly or returned early.
        if (mSmsCreating != null) {
			mSmsCreating.release();
		}

    }
	
	/**
	 * Set from a manifest boolean in onCreate; stays false if the meta-data lookup threw.
	 */
	boolean pushMessage;	
	

	public void onSendSMSSuccess(int resultCode, String moText) {
		// The flag and the saved purchase time make the next launch measure its window from this
		// moment.
		blnBuyFirst = true;
		
		//Save to SharePreference with current time
		Date now = new Date();		
				
		if (preferenceManager != null) {
			preferenceManager.saveValue(PREFER_BUY_FIRST, true);
			preferenceManager.saveValue(PREFER_BUY_LAST_BUY, "" + now.getTime());
		}
		
		Toast.makeText(this, "Mua game thành công!!!", Toast.LENGTH_LONG).show();
		
		try {
			startActivity(new Intent(this, Class.forName(mstrActivityClass)));
		} catch (ClassNotFoundException e) {
			 
		}
		
		finish();
	}



	public void onSendSMSFailure(int resultCode) {		
		finish();		
	}



	public void onSendSMSDeny(int resultCode) {
		// A refusal opens the configured download link before closing.
		mLoadParam.openDownloadLink();
		finish();
	}



	/**
	 * Any other result closes the launcher without saving anything, so the next launch asks again.
	 */
	public void onSendSMSNeural(int resultCode) {
		finish();
	}




}
