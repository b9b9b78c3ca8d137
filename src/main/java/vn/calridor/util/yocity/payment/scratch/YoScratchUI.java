/*
 * Builds and runs a dialog where the user enters a phone scratch card code, serial and carrier,
 * validates them and reports the outcome to an IYoScratchEvent listener. Callers set view IDs and
 * texts, call createScratchDialog() to inflate the layout and build the AlertDialog, enable
 * carriers with showProvider(), then call showScratchDialog() for each display. The positive
 * button is rewired after showing so bad input keeps the dialog open, while Cancel and Other go
 * through onClick. A static wrong-attempt counter and timestamp are shared by all instances.
 */
package vn.calridor.util.yocity.payment.scratch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.regex.Pattern;

public class YoScratchUI implements DialogInterface.OnClickListener{

	/**
	 * Shared process-wide: at 3 or more, and within 30 minutes of sintLastWrongTimes, validSystax
	 * rejects before checking any field.
	 */
	private static int sintWrongTimes = 0;
	private static long sintLastWrongTimes;
	private static final long MILISECONDS_30_MINS = 1800000; // 30 mins
	
	/**
	 * Carrier codes used by showProvider and passed to onScratchVerifySuccess.
	 */
	public static final int PROVIDER_VINA = 2;
	public static final int PROVIDER_MOBI = 1;
	public static final int PROVIDER_VIETTEL = 3;
	
	private int mMainLayoutID;
	private Context mContext;
	private String mScratchButton = "Nạp thẻ";
	private String mCancelButton = "Không";
	private String mOtherButton = "Khác";
	private boolean mblnShowOtherButton = true;
	private String mTitle = "Nạp thẻ điện thoại";
	private String mstrDescription = "";
	private String mstrPreDescription = "";
	private String mstrProductDescription = "ANDROID";
	private String mstrWaiting = "Vui lòng đợi ...";
	private ViewGroup mViewGroup;
	private int mDescriptionViewID;
	private int mCodeViewID;
	private int mintVinaViewID, mintMobiViewID, mintViettelViewID;
	private int mintTableRowSeriID, mintSeriViewID, mintTypeViewID;
	private String[] array_spinner= {"Vina", "Mobi",  "Viettel"};
	
	private AlertDialog mainAlertDialog;
	private TextView tvDescription;
	private EditText txtCode;
	private RadioButton rdVina, rdMobi, rdViettel;
	private TableRow tbrSeri;
	private EditText txtSeri;
	private Spinner spnScratchType;
	
	private IYoScratchEvent mEvent;

	public YoScratchUI(Context context, int mainLayoutID, ViewGroup viewGroup, String productDescription){
		mMainLayoutID = mainLayoutID;
		mContext = context;
		mViewGroup = viewGroup;
		mstrProductDescription = productDescription;
	}
	
	/**
	 * Must run before createScratchDialog, which looks up every view by these IDs.
	 */
	public void setViewID(int codeViewID, int intVinaViewID, int intMobiViewID,
			int intViettelViewID, int intTableRowSeriID, int seriViewID,
			int descriptionViewID) {
		mCodeViewID = codeViewID;
		mintVinaViewID = intVinaViewID;
		mintMobiViewID = intMobiViewID;
		mintViettelViewID = intViettelViewID;
		mDescriptionViewID = descriptionViewID;
		mintTableRowSeriID = intTableRowSeriID;
		mintSeriViewID = seriViewID;
	}
	
	public void setString(String title,
			String strDescription,
			String scratchButton,
			String cancelButton,
			String otherButton,
			String strWaiting,
			String strProductDescription){
		mScratchButton = scratchButton;
		mCancelButton = cancelButton;
		mOtherButton = otherButton;
		mTitle = title;
		mstrDescription = strDescription;
		mstrWaiting = strWaiting;
	}
	
	/**
	 * Works only after createScratchDialog, which hides all three radio buttons; each call reveals
	 * one carrier, and unknown codes are ignored.
	 */
	public void showProvider(int kind) {
		switch (kind) {
		case PROVIDER_MOBI:
			rdMobi.setVisibility(View.VISIBLE);
			break;
		case PROVIDER_VINA:
			rdVina.setVisibility(View.VISIBLE);
			break;
		case PROVIDER_VIETTEL:
			rdViettel.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public void setProductDescription(String strProductDescription){
		mstrProductDescription = strProductDescription;
	}
	
	public void setDescription(String strDescription){
		mstrDescription = strDescription;
	}
	
	public void setPreDescription(String strPreDescription){
		mstrPreDescription = strPreDescription;
	}
	
	public void createScratchDialog(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With a non-null group the layout is attached to it and the group itself is returned, so
		// the lookups below search the whole group.
		View layout = inflater.inflate(mMainLayoutID,mViewGroup);
		tvDescription = (TextView) layout.findViewById(mDescriptionViewID);
		rdMobi = (RadioButton) layout.findViewById(mintMobiViewID);
		rdVina = (RadioButton) layout.findViewById(mintVinaViewID);
		rdViettel = (RadioButton) layout.findViewById(mintViettelViewID);
		txtCode = (EditText) layout.findViewById(mCodeViewID);
		tbrSeri = (TableRow) layout.findViewById(mintTableRowSeriID);
		txtSeri = (EditText) layout.findViewById(mintSeriViewID);
		spnScratchType = (Spinner) layout.findViewById(mintTypeViewID);
		
		rdMobi.setVisibility(View.GONE);
		rdVina.setVisibility(View.GONE);
		rdViettel.setVisibility(View.GONE);
		
		
		// The initial text joins the pre-description and description as HTML; showScratchDialog
		// later replaces it with its own text.
		tvDescription.setText(Html.fromHtml(mstrPreDescription + "<br>" + mstrDescription));
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setTitle(mTitle);
		// All three buttons share this listener, but the positive one is overridden in
		// showScratchDialog.
		builder.setPositiveButton(mScratchButton, this);
		builder.setNegativeButton(mCancelButton, this);
		builder.setNeutralButton(mOtherButton, this);
			
		
		mainAlertDialog = builder.create();
	}
	
	/**
	 * Needs createScratchDialog first. Dialog buttons exist only after show(), so the listener
	 * swap and the Other button visibility are applied after showing.
	 */
	public void showScratchDialog(final IYoScratchEvent event,String strDescription){

		mEvent = event;
		
		tvDescription.setText(Html.fromHtml(strDescription));
		mainAlertDialog.show();
		
		Button okButton = mainAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// A listener set on the button itself replaces the dialog's click handling, which would
		// dismiss on any press; here the dialog closes only once validation passes.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!validSystax()) {
					return;
				}

				String strScratchCode = txtCode.getText().toString().trim();
				String strScratchSeri = txtSeri.getText().toString().trim();
				// Mobi is the fallback when neither Vina nor Viettel is checked; validSystax has
				// already required one of the three.
				int intScratchProvider = PROVIDER_MOBI;
				
				if(rdVina.isChecked()){
					intScratchProvider = PROVIDER_VINA;
				}
				else if(rdViettel.isChecked()){
					intScratchProvider = PROVIDER_VIETTEL;
				}
				
				mainAlertDialog.dismiss();
				
				mEvent.onScratchVerifySuccess(intScratchProvider, strScratchCode, strScratchSeri, 1, null);
			}
		});
		
		Button otherbutton = mainAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		if(otherbutton != null)otherbutton.setVisibility(mblnShowOtherButton ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Handles Other and Cancel only, reporting provider 0, no code or serial, and 1; events are
	 * skipped until a listener is given, and the dialog closes itself after these buttons.
	 */
	public void onClick(DialogInterface inf, int which){
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL: // Other
			if (mEvent != null) {
				mEvent.onScratchNeural(0,null,null,1, null);
			}
			
			break;
			
		case DialogInterface.BUTTON_NEGATIVE: // Cancel
			if (mEvent != null) {
				mEvent.onScratchDeny(0,null,null,1, null);
				
			}
			
			break;

		default:
			
			break;
		}
	}
	
	/**
	 * Checks, in order, the lockout, the code, the serial and the carrier; the first failure
	 * focuses its field when there is one, shows its message with a close button, and returns
	 * false.
	 */
	public boolean validSystax(){
		String strScratchCode = txtCode.getText().toString().trim();
		String strScratchSeri = txtSeri.getText().toString().trim();
		
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setNegativeButton("Đóng", null);
		
		if(sintWrongTimes >=3){
			long intCurrentTimes = System.currentTimeMillis();
			if(Math.abs(sintLastWrongTimes - intCurrentTimes) < MILISECONDS_30_MINS){
				
				// Example: a last wrong entry 10 minutes ago gives (1,800,000 − 600,000) / 1000 /
				// 60 + 1 = 21 minutes; the result is kept within 1 to 30.
				long remainTimes = (MILISECONDS_30_MINS - Math.abs(sintLastWrongTimes - intCurrentTimes))/1000 / 60 + 1;
				if(remainTimes > 30)remainTimes = 30;
				if(remainTimes <= 0)remainTimes = 1;
				
				alertbox.setMessage("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau "+remainTimes + " phút!");
				alertbox.show();
				return false;
				
			}
			else{
				// Once 30 minutes have passed, the counter resets, the timestamp moves to now, and
				// the normal checks continue.
				sintWrongTimes =0;
				sintLastWrongTimes = System.currentTimeMillis();
			}
		}
		
		// The code must be non-empty, 12 to 14 characters long and all digits; length is checked
		// first, so 12345678901a passes the length test and fails only the digit test.
		if(strScratchCode == null || "".equals(strScratchCode))
		{
			txtCode.requestFocus();
			alertbox.setMessage("Mã số thẻ cào không được để trống!");
			alertbox.show();
			return false;
		}
		else if(strScratchCode.length() <12 || strScratchCode.length() >14 )
		{
			txtCode.requestFocus();
			alertbox.setMessage("Mã số thẻ cào phải dài 12 đến 14 chữ số!");
			alertbox.show();
			return false;
		}
		else if(!Pattern.matches("^\\d+$",strScratchCode) )
		{
			
			txtCode.requestFocus();
			alertbox.setMessage("Mã số thẻ cào phải là chữ số!");
			alertbox.show();
			return false;
		}
		// The serial must be non-empty, at least 9 characters long, and contain only letters and
		// digits, with no upper length limit.
		if(strScratchSeri == null || "".equals(strScratchSeri))
		{
			txtSeri.requestFocus();
			alertbox.setMessage("Số seri không được để trống!");
			alertbox.show();
			return false;
		}
		else if(strScratchSeri.length() <9)
		{
			txtSeri.requestFocus();
			alertbox.setMessage("Số seri phải có ít nhất 9 ký tự!");
			alertbox.show();
			return false;
		}
		else if(!Pattern.matches("^[A-Za-z0-9]*$",strScratchSeri) )
		{
			txtSeri.requestFocus();
			alertbox.setMessage("Số seri chỉ được chứa chữ cái hoặc chữ số!");
			alertbox.show();
			return false;
		}
		else if( !rdVina.isChecked() && !rdMobi.isChecked() && !rdViettel.isChecked())
		{
			// Focus is not moved here, since no single field applies.
			alertbox.setMessage("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!");
			alertbox.show();
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Visibility is applied only in showScratchDialog, so this and showOtherButton take effect at
	 * its next call.
	 */
	public void hideOtherButton(){
		mblnShowOtherButton = false;		
	}
	
	public void showOtherButton(){
		mblnShowOtherButton = true;
	}
}
