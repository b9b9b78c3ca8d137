package vn.calridor.util.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Date;

import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.CalridorPreferenceManager;
import vn.calridor.util.ui.CalridorLoadParam;

/************************************************
 * Chú ý :
 * Activity khởi động kiểm tra thời hạn sử dụng game:
 * 	chưa kích hoạt lần nào thì tính theo số phút (FirstMinutes),
 * 	đã kích hoạt thì tính theo số ngày từ lần gần nhất (SecondDay).
 * Còn hạn thì mở Activity chính của game, hết hạn thì
 * yêu cầu kích hoạt bằng cách ghé thăm trang web.
 ************************************************/
public class VisitLauncherTime extends Activity {
	protected String mstrQuestionBuyFirst = "B\u1ea1n ph\u1ea3i k\u00edch ho\u1ea1t game mi\u1ec5n ph\u00ed b\u1eb1ng c\u00e1ch gh\u00e9 th\u0103m web site c\u1ee7a ch\u00fang t\u00f4i!";
	protected String mstrQuestionBuySecond = "B\u1ea1n ph\u1ea3i k\u00edch ho\u1ea1t game mi\u1ec5n ph\u00ed b\u1eb1ng c\u00e1ch gh\u00e9 th\u0103m web site c\u1ee7a ch\u00fang t\u00f4i!";
	protected String mstrPositive = "\u0110\u1ed3ng \u00fd";
	protected String mstrNegative = "Kh\u00f4ng";
	protected String mstrWaiting = "Vui l\u00f2ng \u0111\u1ee3i ...";
	protected CalridorLoadParam mLoadParam = null;
	// nếu lần đầu tiên dùng quá 10 phút không kích hoạt là kết thúc
	protected int mintFirstMinutes = 10;
	// nếu lần thứ 2 trở đi dùng quá 10 ngày không kích hoạt là kết thúc
	protected int mintSecondDay = 10;
	protected long lastFirstInstall = 0;
	// lần mua gần nhất
	protected long lastSecondBuy = 0;
	protected boolean blnBuyFirst = false; // đã mua lần nào
	protected String mstrActivityClass = "";
	protected String mstrPreferenceClass = "";
	private AlertDialog alertBox;
	protected final static String PREFER_BUY_FIRST="BUY_FIRST";
	protected final static String PREFER_BUY_FIRST_INSTALL="FIRST_INSTALL";
	protected final static String PREFER_BUY_LAST_BUY="FIRST_LAST_BUY";
	protected CalridorPreferenceManager preferenceManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean blnPaymentOK = false;
		// Unlike PaymentScriptVisit, no exception is caught while reading the configuration here.
		mLoadParam = new CalridorLoadParam(this);
		// đọc tham số cấu hình 
		mstrActivityClass = mLoadParam.getVHClassLauncher();
		mstrPreferenceClass = mLoadParam.getVHPreferenceClass();
		mstrQuestionBuyFirst = mLoadParam.getVHMsgFirst();
		mstrQuestionBuySecond = mLoadParam.getVHMsgSecond();

		mintFirstMinutes = mLoadParam.getVHMinuteFirst();
		mintSecondDay = mLoadParam.getVHDaySecond();	
		// kiểm tra đã mua gần nhất không
		preferenceManager = new CalridorPreferenceManager(this,mstrPreferenceClass,"BUY",1);
		if (preferenceManager != null)
		{
			try
			{
				blnBuyFirst = preferenceManager.getBooleanValue(PREFER_BUY_FIRST, false);
				String strFirstInstall = preferenceManager.getStringValue(PREFER_BUY_FIRST_INSTALL, null);
				// On the first launch no install time is stored yet, so the trial clock starts now
				// and is saved.
				if (strFirstInstall == null)
				{
					Date date = new Date();	
					lastFirstInstall = date.getTime();
					preferenceManager.saveValue(PREFER_BUY_FIRST_INSTALL, lastFirstInstall + "");
				}
				else
					lastFirstInstall = Long.parseLong(strFirstInstall);
				String strLastBuy = preferenceManager.getStringValue(PREFER_BUY_LAST_BUY, null);
				if(strLastBuy==null)
					lastSecondBuy = 0;
				else
					lastSecondBuy = Long.parseLong(strLastBuy);
			}
			catch(InvalidChecksumException icex) {
				// A checksum failure counts as never activated and restarts the trial clock from
				// now.
				blnBuyFirst = false;
				Date date = new Date();	
				lastFirstInstall = date.getTime();
				preferenceManager.saveValue(PREFER_BUY_FIRST_INSTALL, lastFirstInstall + "");
			}
		}

		// nếu đã mua lần nào thì tính toán thời gian khác
		if(blnBuyFirst)
		{
			Date date = new Date();			
			long now = date.getTime();
			// Math.abs makes a clock set back still count as elapsed time. With no stored
			// activation time this counts from 0.
			long remainTime = Math.abs(now - lastSecondBuy);
			// 10 days gives 864,000,000 ms. 24L keeps the product in long. A value of 0 or less
			// never expires.
			if((mintSecondDay > 0) && (remainTime > mintSecondDay * 24L * 60 * 60 * 1000))
				blnPaymentOK = false;
			else
				blnPaymentOK = true;
		}
		else
		{
			Date date = new Date();			
			long now = date.getTime();
			long remainTime = Math.abs(now - lastFirstInstall);
			// 10 minutes gives 600,000 ms. A value of 0 or less never expires.
			if((mintFirstMinutes>0) && (remainTime > mintFirstMinutes*60*1000))
				blnPaymentOK = false;				
			else
				blnPaymentOK = true;
		}
		if (blnPaymentOK)
		{
			try {
				// The game's main Activity class name comes from the configuration. If it is not
				// found, nothing starts, but this launcher still finishes.
				startActivity(new Intent(VisitLauncherTime.this, Class
						.forName(mstrActivityClass)));
			}
			catch(ClassNotFoundException cnfex)
			{
				
			}
			finish();
		}
		else
		{
			// showDialog calls onCreateDialog, which sets alertBox. The buttons read below exist
			// only once the dialog is shown.
			showDialog(0);
			// thiết lập sự điều khiển cho nút OK
			Button btnOK = ((AlertDialog)alertBox).getButton(AlertDialog.BUTTON_POSITIVE);
			btnOK.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					onVisitSuccess();
				}
			});
			// thiết lập sự điều khiển cho nút hủy
			Button btnCancel = ((AlertDialog)alertBox).getButton(AlertDialog.BUTTON_NEGATIVE);
			btnCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					// Refusing closes the launcher without starting the game.
					alertBox.dismiss();
					finish();

				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		if (blnBuyFirst)
			return createDialogVisitQuestion(
					mstrQuestionBuyFirst, 
					mstrWaiting, 
					mstrPositive,
					mstrNegative, 
					null, 
					null);
		else
			return createDialogVisitQuestion(
					mstrQuestionBuySecond, 
					mstrWaiting, 
					mstrPositive,
					mstrNegative,
					null, 
					null);
	}

	public Dialog createDialogVisitQuestion(String  message, 
			String waitingMsg, 
			String strPositive, 
			String strNegative, 
			String title,
			String strNeural)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message);
		builder.setCancelable(false);
		// nút Ok
		builder.setPositiveButton(strPositive,null);
		builder.setNegativeButton(strNegative, null);
		alertBox = builder.create();

		return alertBox;
	}

	public void onVisitSuccess()
	{		
		// The toast, dismiss and game launch happen in onActivityResult once the web page closes.
		if(NetworkUtil.haveInternet(this)){
			// Đi tới web kich hoat game
			openQplayActivity();
			blnBuyFirst = true;
			Date now = new Date();
			if(preferenceManager!=null){
				preferenceManager.saveValue(PREFER_BUY_FIRST, true);
				preferenceManager.saveValue(PREFER_BUY_LAST_BUY, now.getTime()+"");
			}
		}else{
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage("B\u1ea1n ph\u1ea3i m\u1edf k\u1ebft n\u1ed1i m\u1ea1ng Internet!")
			.setCancelable(false)
			.setPositiveButton(mstrPositive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			})
			.setNegativeButton(mstrNegative, new DialogInterface.OnClickListener() {
				// Refusing to open the network ends the launcher as well.
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					alertBox.dismiss();
					finish();
				}
			});
			alt_bld.show();
		}
	}

	/**
	 * Mở trang web để người sử dụng kích hoạt / tải game về
	 *
	 */
	public void openQplayActivity(){
		Intent i = new Intent(this, VisitQplayActivity.class);
		i.putExtra("vn.calridor.util.url", mLoadParam.getDownloadQplayURI());
		// onActivityResult ignores both requestCode and resultCode, so any return from the web
		// page launches the game.
		startActivityForResult(i,0);
		
	}
	/*
	 * Khi Web kích hoạt đóng thì gọi Activity để sử dụng game
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Toast.makeText(this, "K\u00edch ho\u1ea1t game th\u00e0nh c\u00f4ng!!!", Toast.LENGTH_LONG).show();
		try {
			startActivity(new Intent(VisitLauncherTime.this, Class
					.forName(mstrActivityClass)));
		}
		catch(ClassNotFoundException cnfex)
		{
			
		}
		// The dialog is dismissed only after the game Activity has been started.
		alertBox.dismiss();
		finish();
	}
}
