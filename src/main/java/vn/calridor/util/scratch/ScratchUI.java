/*
 * Builds and drives a phone-card top-up dialog. The caller constructs it, maps widget IDs with
 * setViewID, optionally sets texts, then calls createScratchDialog, and only after that
 * showScratchDialog, which relies on the widgets and dialog built there. The positive button runs
 * validSystax and, if it passes, sends the code, serial and issuer through a lazily created
 * RestClient, which reports back to this object through IScratchEvent. Wrong-card failures are
 * counted in static fields shared by every instance; after three in a row, submission is blocked
 * for 30 minutes. Success dismisses the dialog, clears the inputs and forwards to the caller's
 * listener or shows its own notice.
 */
package vn.calridor.util.scratch;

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

import vn.calridor.util.network.NetworkUtil;

/**
 * Acts both as the click listener for the dialog's neutral and negative buttons and as the
 * IScratchEvent that RestClient reports results to.
 */
public class ScratchUI implements DialogInterface.OnClickListener, IScratchEvent{

	private String[] array_spinner = {"Vina", "Mobi", "Viettel"}; 
	private TextView tvDescription;
	private EditText txtCode;
	private EditText txtSeri;
	private RadioButton rdVina;
	private RadioButton rdMobi;
	private RadioButton rdViettel;
	private TableRow	 tbrSeri;
	private Spinner spnScratchType;
	
	/**
	 * Resource IDs given through setViewID; createScratchDialog looks each one up in the inflated
	 * layout.
	 */
	private int mDescriptionViewID;
	private int mCodeViewID; 
	private int mintVinaViewID;
	private int mintMobiViewID;
	private int mintViettelViewID;
	private int mintTableRowSeriID;
	private int mintSeriViewID;
	private int mintTypeViewID;
	
	private ViewGroup mViewGroup;
	private int mMainLayoutID;
	private Context mContext;
	private AlertDialog mainAlertDialog;
	
	private String mScratchButton = "Nạp thẻ";
	private String mCancelButton = "Không";
	private String mOtherButton = "Khác";
	private String mTitle = "Nạp thẻ điện thoại";
	private String mstrDescription = "";
	/**
	 * Joined to mstrDescription with a line break when the dialog is created; showScratchDialog
	 * later replaces that whole text.
	 */
	private String mstrPreDescription = "";
	private String mstrProductDescription = "ANDROID";
	private String mstrWaiting = "Vui lòng đợi ...";
	
	/**
	 * Read only inside showScratchDialog, so hideOtherButton or showOtherButton takes effect on
	 * the next show.
	 */
	private boolean mblnShowOtherButton = true;
	
	/**
	 * Null until the first valid submission, then reused; neutral and negative callbacks may
	 * therefore receive null.
	 */
	private RestClient restClient;
	
	private IScratchEvent mEvent;
	/**
	 * Bộ đếm số bản ghi sai liên tiếp
	 */
	private static int sintWrongTimes = 0;
	/**
	 * Lần sai gần nhất
	 */
	private static long sintLastWrongTimes;
	/**
	 * Cứ sai quá 3 lần là treo 30 phút
	 */
	private static final long MILISECONDS_30_MINS = 1800000;	// 30x60*1000
	
	/**
	 * Only stores its arguments; nothing is inflated until createScratchDialog runs.
	 */
	public ScratchUI(Context context, int mainLayoutID, ViewGroup viewGroup, String productDescription){
		mMainLayoutID = mainLayoutID;
		mContext = context;
		mViewGroup = viewGroup;
		mstrProductDescription = productDescription;
	}
	
	public void setViewID(int codeViewID, int intVinaViewID, int intMobiViewID, int intViettelViewID, int intTableRowSeriID, int seriViewID, int descriptionViewID){
		mCodeViewID = codeViewID;
		mintVinaViewID = intVinaViewID;
		mintMobiViewID = intMobiViewID;
		mintViettelViewID = intViettelViewID;
		mDescriptionViewID = descriptionViewID; 
		mintTableRowSeriID = intTableRowSeriID;
		mintSeriViewID = seriViewID;
	}
	
	/**
	 * Title, button labels and description are read in createScratchDialog, so this must be called
	 * before it to have any effect there.
	 */
	public void setString(String title, String strDescription, String scratchButton, String cancelButton, String otherButton, String strWaiting, String strProductDescription){
		this.mScratchButton = scratchButton;
		this.mCancelButton = cancelButton;
		this.mOtherButton = otherButton;
		this.mTitle = title;
		this.mstrDescription = strDescription;
		this.mstrWaiting = strWaiting;
		this.mstrProductDescription = strProductDescription;
	}
	
	public void setProductDescription(String strProductDescription){
		this.mstrProductDescription = strProductDescription;
	}
	
	public void setDescription(String strDescription){
		this.mstrDescription = strDescription;
	}
	public void setPreDescription(String strPreDescription){
		this.mstrPreDescription = strPreDescription;
	}
	
	public void createScratchDialog(){
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		// Get all elements on the alert dialog.
		View layout = li.inflate(mMainLayoutID, mViewGroup);
		
		// With a non-null parent, inflate attaches the layout to it and returns the parent, so
		// lookups search the parent's whole tree.
		tvDescription = (TextView) layout.findViewById(mDescriptionViewID);
		rdMobi = (RadioButton) layout.findViewById(mintMobiViewID);
		rdVina = (RadioButton) layout.findViewById(mintVinaViewID);
		rdViettel = (RadioButton) layout.findViewById(mintViettelViewID);
		txtCode = (EditText) layout.findViewById(mCodeViewID);
		tbrSeri = (TableRow) layout.findViewById(mintTableRowSeriID);
		txtSeri = (EditText) layout.findViewById(mintSeriViewID);
		spnScratchType = (Spinner) layout.findViewById(mintTypeViewID);

		tvDescription.setText(Html.fromHtml(mstrPreDescription + "<br>" + mstrDescription));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setTitle(mTitle);
		// The same object handles all three buttons here, but the positive button's handling is
		// replaced in showScratchDialog.
		builder.setPositiveButton(mScratchButton, this);
		builder.setNegativeButton(mCancelButton, this);
		builder.setNeutralButton(mOtherButton, this);
		
		
		// The dialog is created but not shown; its buttons cannot be fetched until show is called.
		mainAlertDialog = builder.create();
	}
	
	/**
	 * Hiển thị popup nạp thẻ điện thoại
	 * 
	 * @param event	:	Interface hứng kết quả từ popup
	 * 		strDescription: chuỗi hiển thị của popup
	 */
	public void showScratchDialog(IScratchEvent event, String strDescription){
		
		mEvent = event;
	
		// Overwrites the pre-description text set at creation, so callers must include anything
		// they still want shown.
		tvDescription.setText(Html.fromHtml(strDescription));
		
		mainAlertDialog.show();
		
		// Fetched after show because getButton returns null before the dialog is shown.
		Button okButton = mainAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		
		// Replacing the button's view listener bypasses the dialog's automatic dismissal, so the
		// dialog stays open on invalid input or failure and only closes in onScratchSuccess.
		okButton.setOnClickListener(new View.OnClickListener() { //Handle after confirm
			
			public void onClick(View v) {
				// Kiem tra ngu phap
				if(!validSystax()) return;

				if (restClient == null){
					restClient = new RestClient(mContext, ScratchUI.this, mstrWaiting);
				}

				String strScratchCode = txtCode.getText().toString().trim();
				String strScratchSerial = txtSeri.getText().toString().trim();
				// validSystax guarantees one radio is checked, so this default covers the first
				// carrier's radio.
				String strIssue = "VINA";
				if (rdMobi.isChecked()){
					strIssue = "MOBI";
				}else if (rdViettel.isChecked()){
					strIssue = "VT";
				}
				
				// Results come back asynchronously through this object's onScratchSuccess or
				// onScratchFailure.
				restClient.scratchShowLoading(strIssue, mstrProductDescription, strScratchCode, strScratchSerial, 1);
				
			}
		});
		
		//Hide Other Button if it needed.
		Button otherbutton = mainAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		// Guarded in case the layout produced no neutral button.
		if (otherbutton != null ){
			otherbutton.setVisibility(mblnShowOtherButton ?  View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(DialogInterface inf, int which) {
		//int which: -3 neutral, -2 nagative, -1 agree
		switch(which){
			case DialogInterface.BUTTON_NEUTRAL:
				if (mEvent != null)
					mEvent.onScratchNeural(restClient, 0, 1, null);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				if (mEvent != null)
					mEvent.onScratchDeny(restClient, 0, 1, null);
				break;
			case DialogInterface.BUTTON_POSITIVE:
				break;
		}
		
	}

	@Override
	public void onScratchNeural(RestClient client, int value, int resultCode, String resultString) {
		
	}

	@Override
	public void onScratchFailure(RestClient client, int value, int resultCode,
			String resultString) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		// A result code not listed here still shows a box with only the close button and no
		// message.
		switch(resultCode){
			case RestClient.CODE_ERROR_UNKNOW:
				alertbox.setMessage(resultString);
				break;
			case RestClient.CODE_ERROR_NETWORK_CONNECTION:
				alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
				break;
			case RestClient.CODE_ERROR_SERVER_UNKNOW:
				alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
				break;
			case RestClient.CODE_ERROR_NOT_EXISTS_CODE:
				alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");
				// Only not-existing and already-used cards count toward the lockout; network and
				// server errors leave the counter unchanged.
				sintWrongTimes ++;
				sintLastWrongTimes = System.currentTimeMillis();
				break;
			case RestClient.CODE_ERROR_ALREADY_USED:
				alertbox.setMessage("Thẻ đã được sử dụng!");
				sintWrongTimes ++;
				sintLastWrongTimes = System.currentTimeMillis();
				break;
		}
		alertbox.setNegativeButton("Đóng", null);

		
		alertbox.show(); 
	}

	@Override
	public void onScratchSuccess(RestClient client, int value, int resultCode,
			String resultString) {
			// A success ends the wrong-attempt streak, so the counter restarts from zero.
			mainAlertDialog.dismiss();
			sintWrongTimes = 0;
			
			//Clear lai thong tin
			
			if (txtCode != null) txtCode.setText("");
			if (txtSeri != null) txtSeri.setText("");
			
			// Without a caller listener, a built-in confirmation is shown instead.
			if (mEvent == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Nạp thẻ thành công!\nVui lòng giữ lại thẻ để đối chiếu!");
	            builder.setNegativeButton("Đóng", null);
	            AlertDialog alertDialog = builder.create();	
	            alertDialog.show();	
			}else{
				mEvent.onScratchSuccess(client, value, resultCode, resultString);
			}
	}
	
	@Override
	public void onScratchDeny(RestClient client, int value, int resultCode,
			String resultString) {
		
	}
	
	/**
	 * Checks run in a fixed order: network, lockout, card code, serial, card type. The first
	 * failure shows one alert, focuses the offending field where there is one, and returns false.
	 */
	public boolean validSystax(){
		String strScratchCode = txtCode.getText().toString().trim();
		String strScratchSeri = txtSeri.getText().toString().trim();
		
		//for building dialog.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setNegativeButton("Đóng", null);
		
		//1. check internet connection.
		if (!NetworkUtil.haveInternet(mContext)){
			alertbox.setMessage("Không tìm thấy kết nối mạng Internet! Bạn phải bật mạng Internet lên (Wifi/3G/GPRS)");
			alertbox.show();
			return false;
		}
		
		//2. check nhap sai 3 lan.
		if (sintWrongTimes >= 3){
			long intCurrentTimes = System.currentTimeMillis();
			if (Math.abs(sintLastWrongTimes - intCurrentTimes) < MILISECONDS_30_MINS){
				long remainTimes =  ( MILISECONDS_30_MINS - Math.abs(sintLastWrongTimes - intCurrentTimes)) / 1000 / 60 + 1;
				if (remainTimes > 30) remainTimes = 30;
				if (remainTimes <= 0) remainTimes = 1;
				alertbox.setMessage("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau " + remainTimes + " phút!");
				alertbox.show();
				return false;
			}else{
				// Once 30 minutes have passed, the streak resets, so a single new failure does not
				// immediately relock.
				sintWrongTimes = 0;
				sintLastWrongTimes = System.currentTimeMillis();

			}
		}
		//2. check ma nap the
		if (strScratchCode == null || "".equals(strScratchCode)){
			txtCode.requestFocus();
			alertbox.setMessage("Mã số thẻ cào không được để trống!");
			alertbox.show();
			return false;
		}
		//2.1. check dodai
		if (strScratchCode.length() < 12 || strScratchCode.length() > 14){
			txtCode.requestFocus();
			alertbox.setMessage("Mã số thẻ cào phải dài 12 đến 14 chữ số!");
			alertbox.show();
			return false;
		}
		//2.2 Chi cho phep chu so trong ma nap the
		if (!Pattern.matches("^\\d+$", strScratchCode)){
			txtCode.requestFocus();
			alertbox.setMessage("Mã số thẻ cào phải là chữ số!");
			alertbox.show();
			return false;
		}
		
		// 3. Check so seri
		if (strScratchSeri == null || "".equals(strScratchSeri)){
			txtSeri.requestFocus();
			alertbox.setMessage("Số seri không được để trống!");
			alertbox.show();
			return false;
		}
		
		//3.1 check Do dai toi thieu 9 ky tu
		if (strScratchSeri.length() < 9){
			txtSeri.requestFocus();
			alertbox.setMessage("Số seri phải có ít nhất 9 ký tự!");
			alertbox.show();
			return false;
		}
		//3.2 Chi chap nhan chu cai hoac chu so
		//Khong chap nhan ky tu dac biet
		if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchSeri)){
			txtSeri.requestFocus();
			alertbox.setMessage("Số seri chỉ được chứa chữ cái hoặc chữ số!");
			alertbox.show();
			return false;
		}
		
		//4. Check loai the cao
		if (!rdVina.isChecked() && !rdMobi.isChecked() && !rdViettel.isChecked() ){
			alertbox.setMessage("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!");
			alertbox.show();
			return false;
		}
		return true;
		
	}
	public void hideOtherButton(){
		this.mblnShowOtherButton = false;
	}
	public void showOtherButton(){
		this.mblnShowOtherButton = true;
	}
}
