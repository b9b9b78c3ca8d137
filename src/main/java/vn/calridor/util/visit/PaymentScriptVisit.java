/*
 * Decides whether the game may still be used, and asks the user to activate it when the allowed
 * time has run out. The constructor loads messages and time limits from CalridorLoadParam.
 * doVisitForPayment then reads the install time, purchase flag and last purchase time from
 * CalridorPreferenceManager, applies a minutes window before any purchase or a days window after
 * one, and shows the dialog from createDialog when time is up. Confirming calls onVisitSuccess,
 * which opens VisitQplayActivity and records the purchase.
 */
package vn.calridor.util.visit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
 * Kiểm tra thời hạn sử dụng game:
 * 	chưa kích hoạt lần nào thì tính theo số phút (FirstMinutes),
 * 	đã kích hoạt thì tính theo số ngày từ lần gần nhất (SecondDay).
 * Hết hạn thì hỏi người dùng có muốn kích hoạt không.
 ************************************************/
public class PaymentScriptVisit 
{
	protected String mstrQuestionBuyFirst = "B\u1ea1n mu\u1ed1n mua game kh\u00f4ng? Gi\u00e1 15.000 \u0111\u1ed3ng!";
	protected String mstrQuestionBuySecond = "B\u1ea1n mu\u1ed1n mua game kh\u00f4ng? Gi\u00e1 15.000 \u0111\u1ed3ng!";
	protected String mstrPositive = "C\u00f3";
	protected String mstrNegative = "Kh\u00f4ng";
	protected String mstrWaiting = "Vui l\u00f2ng \u0111\u1ee3i ...";
	protected String mstrNumber = "6711";
	protected String mstrSmsMsg = "ADR1 TestGVH";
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
	private Context mContext;
	private AlertDialog alertBox;
	protected final static String PREFER_BUY_FIRST="BUY_FIRST";
	protected final static String PREFER_BUY_FIRST_INSTALL="FIRST_INSTALL";
	protected final static String PREFER_BUY_LAST_BUY="FIRST_LAST_BUY";
	protected CalridorPreferenceManager preferenceManager;
	
	/**
	 * 
	 * @param context: the context using this class
	 */
	public PaymentScriptVisit(Context context)
	{
		mContext = context;
		mLoadParam = new CalridorLoadParam(mContext);
		// đọc tham số cấu hình 
		try
		{
			// Used only for its NameNotFoundException: if the lookup fails, every configuration
			// read below is skipped and the field defaults stay in place.
			mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			mstrPreferenceClass = mLoadParam.getVHPreferenceClass();
			mstrQuestionBuyFirst = mLoadParam.getVHMsgFirst();
			mstrQuestionBuySecond = mLoadParam.getVHMsgSecond();
			String strPaymentContent = mLoadParam.getPaymentContent();
			// A null or empty payment content keeps the default SMS text.
			if (strPaymentContent != null && !"".equals(strPaymentContent))
				mstrSmsMsg = strPaymentContent;
			mintFirstMinutes = mLoadParam.getVHMinuteFirst();
			mintSecondDay = mLoadParam.getVHDaySecond();	
		}
		catch(PackageManager.NameNotFoundException nname)
		{
		}
	}
	public boolean doVisitForPayment()
	{
		boolean blnPaymentOK = false;
		// kiểm tra đã mua gần nhất không
		preferenceManager = new CalridorPreferenceManager(mContext,mstrPreferenceClass,"BUY",1);
		if (preferenceManager != null)
		{
			try
			{
				blnBuyFirst = preferenceManager.getBooleanValue(PREFER_BUY_FIRST, false);
				String strFirstInstall = preferenceManager.getStringValue(PREFER_BUY_FIRST_INSTALL, null);
				// On the first run, the current time is stored so the trial minutes are counted
				// from now.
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
			catch(InvalidChecksumException icex)
			{
				// A failed checksum on the stored values drops the purchase flag and restarts the
				// trial from the current time, so the minutes window applies again.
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
			// Math.abs counts a clock set backwards as elapsed time too. If the flag is set but no
			// purchase time was stored, lastSecondBuy is 0, the elapsed time is the whole epoch
			// offset, and the check fails.
			long remainTime = Math.abs(now - lastSecondBuy);
			// 24L keeps the product in long arithmetic: 10 days gives 864,000,000 ms. A day count
			// of zero or less never expires.
			if((mintSecondDay > 0) && (remainTime > mintSecondDay * 24L * 60 * 60 * 1000))
			{
				blnPaymentOK = false;
			}
			else
			{
				blnPaymentOK = true;
			}
		}
		else
		{
			Date date = new Date();			
			long now = date.getTime();
			long remainTime = Math.abs(now - lastFirstInstall);
			// The limit is computed in int arithmetic: 10 minutes gives 10*60*1000 = 600,000 ms. A
			// minute count of zero or less never expires.
			if((mintFirstMinutes>0) && (remainTime > mintFirstMinutes*60*1000))
			{
				blnPaymentOK = false;
			}
			else
			{
				blnPaymentOK = true;
			}
		}
		if (blnPaymentOK)
			return true;
		else
		{
			Dialog dlg = createDialog(0);
			// The dialog must be shown before getButton, which returns the buttons only after the
			// dialog is created. Listeners set directly on the buttons replace the builder's click
			// handling, so the dialog stays open until a handler dismisses alertBox.
			dlg.show();
			Button btnOK = ((AlertDialog)dlg).getButton(AlertDialog.BUTTON_POSITIVE);
			btnOK.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					onVisitSuccess();
				}
			});
			// thiết lập sự điều khiển cho nút hủy
			Button btnCancel = ((AlertDialog)dlg).getButton(AlertDialog.BUTTON_NEGATIVE);
			btnCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					alertBox.dismiss();
				}
			});
			// The prompt's outcome arrives later through onVisitSuccess, not through this return
			// value.
			return false;
		}		
	}
	public Dialog createDialog(int id)
	{
		// The id argument is not read; the message depends only on whether a purchase has been
		// recorded.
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
		// Only the message and the two button labels are applied, and setCancelable(false) stops
		// the back key from closing the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		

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
		// Without a connection, a second non-cancelable dialog offers the Wi-Fi settings screen,
		// and its negative button closes both dialogs.
		if(NetworkUtil.haveInternet(mContext)){
			// Đi tới web kich hoat game
			openQplayActivity();
			// Storing the flag and the current time makes the next doVisitForPayment use the days
			// window, counted from this moment.
			blnBuyFirst = true;
			Date now = new Date();
			if(preferenceManager!=null){
				preferenceManager.saveValue(PREFER_BUY_FIRST, true);
				preferenceManager.saveValue(PREFER_BUY_LAST_BUY, now.getTime()+"");
			}

			Toast.makeText(mContext, "K\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng!!! B\u1ea1n c\u00f3 th\u1ec3 ch\u01a1i ti\u1ebfp.", Toast.LENGTH_LONG).show();
			alertBox.dismiss();
		}else{
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
			alt_bld.setMessage("B\u1ea1n ph\u1ea3i m\u1edf k\u1ebft n\u1ed1i m\u1ea1ng Internet!")
			.setCancelable(false)
			.setPositiveButton(mstrPositive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			})
			.setNegativeButton(mstrNegative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					alertBox.dismiss();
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
		Intent i = new Intent(mContext, VisitQplayActivity.class);
		// VisitQplayActivity reads the page address from this same extra key.
		i.putExtra("vn.calridor.util.url", mLoadParam.getDownloadQplayURI());
		mContext.startActivity(i);
	}
}
