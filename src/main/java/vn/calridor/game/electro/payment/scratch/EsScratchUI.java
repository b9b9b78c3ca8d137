/*
 * Shows a dialog where the user types a phone scratch-card code and serial and picks a provider.
 * It checks the input, sends it through EsScratchAdapter and reports each result back to the user.
 * Calls must come in order: construct, then setViewID and the optional setters, then
 * createScratchDialog, then showScratchDialog, because the widget fields stay null until
 * createScratchDialog looks them up. The adapter reports back to this object through the
 * EsScratchListener methods, and only a success is passed on to the caller's listener. A static
 * count of wrong entries blocks new requests for thirty minutes after three failures.
 */
package vn.calridor.game.electro.payment.scratch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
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

import vn.calridor.game.electro.payment.EsPaymentFields;
import vn.calridor.util.network.NetworkUtil;

public class EsScratchUI 
	implements DialogInterface.OnClickListener, EsScratchListener 
{
	/**
	 * Static, so every instance in the process shares the wrong-entry count; result codes 0, 5 and
	 * 6 in onScratchFailure add to it, and validSystax reads it and resets it.
	 */
	private static int sintWrongTimes = 0;
	/**
	 * Time of the last wrong entry as epoch milliseconds; it is set only by result codes 5 and 6
	 * and by a lockout reset, so a code-0 failure adds to the count without moving this time.
	 */
	private static long sintLastWrongTimes = 0L;
	/**
	 * Thirty minutes in milliseconds: 1000 × 60 × 30 = 1,800,000.
	 */
	private static final long MILISECONDS_30_MINS = 1000L * 60L * 30L;
	
	/**
	 * Main layout
	 */
	private int mMainLayoutID;
	private Activity mContext;
	private ViewGroup mViewGroup;
	/**
	 * Button names
	 */
	private String mScratchButton = "Nạp thẻ";
	private String mCancelButton = "Không";
	private String mOtherButton = "Khác";
	private boolean mblnShowOtherButton = true;
	/**
	 * Titles 
	 */
	private String mTitle = "Nạp thẻ điện thoại";
	private String mstrDescription = "";
	private String mstrPreDescription = "";
	private String mstrProductDescription = "ANDROID";
	private String mstrWaiting = "Vui lòng đợi ...";
	
	/**
	 * Widget ID
	 */
	private int mDescriptionViewID;
	private int mCodeViewID;
	private int mintVinaViewID;
	private int mintMobiViewID;
	private int mintViettelViewID;
	private int mintTableRowSeriID;
	private int mintSeriViewID;
	private int mintTypeViewID;
	private String[] array_spinner 			= {"Vina", "Mobi", "Viettel"};
	
	/**
	 * Widgets
	 */
	private AlertDialog mainAlertDialog;
	private TextView tvDescription;
	private EditText txtCode;
	private RadioButton rdVina;
	private RadioButton rdMobi;
	private RadioButton rdViettel;
	private TableRow tbrSeri;
	private EditText txtSeri;
	private Spinner spnScratchType;
	
	/**
	 * Internal Variables
	 */
	String mUsername;
	private EsScratchListener mEvent;
	private EsScratchAdapter scratchAdapter;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Builds the progress dialog at once, so it is ready before any request is made.
	 */
	public EsScratchUI(Activity context, 
			int mainLayoutID, ViewGroup viewGroup, 
			String productDescription)
	{
		mMainLayoutID = mainLayoutID;
		mContext = context;
		mViewGroup = viewGroup;
		mstrProductDescription = productDescription;
		
		initProgressDialog();
	}
	/**
	 * Set view id
	 * @param codeViewID
	 * @param intVinaViewID
	 * @param intMobiViewID
	 * @param intViettelViewID
	 * @param seriViewID
	 * @param descriptionViewID
	 */
	public void setViewID(
			int codeViewID,
			int intVinaViewID,
			int intMobiViewID,
			int intViettelViewID,
			int intTableRowSeriID,
			int seriViewID,
			int descriptionViewID)
	{
		// These IDs are only stored here; createScratchDialog resolves them in the inflated
		// layout, so this must run before that call.
		mCodeViewID = codeViewID;
		mintVinaViewID = intVinaViewID;
		mintMobiViewID = intMobiViewID;
		mintViettelViewID = intViettelViewID;
		mDescriptionViewID = descriptionViewID;
		mintTableRowSeriID = intTableRowSeriID;
		mintSeriViewID = seriViewID;
	}
	
	/**
	 * Set default Button names & Titles
	 * @param strDescription
	 * @param scratchButton
	 * @param CancelButton
	 * @param otherButton
	 * @param waitingTitle
	 */
	public void setString(
			 String title
			,String strDescription
			,String scratchButton
			,String CancelButton
			,String otherButton
			,String waitingTitle
			,String strProductDescription)
	{
		mScratchButton = scratchButton;
		mCancelButton = CancelButton;
		mOtherButton = otherButton;
		mTitle = title;
		mstrDescription = strDescription;
		mstrWaiting = waitingTitle;
	}
	
	/**
	 * Only makes the matching radio button visible and never hides one, so calling it for several
	 * kinds shows several providers; unknown kinds are ignored, and rdMobi, rdVina and rdViettel
	 * are null until createScratchDialog has run.
	 */
	public void showProvider(int kind) {
		
		switch (kind) {
		// mobile
		case EsPaymentFields.KIND_PAYMENT_MOBI:
			rdMobi.setVisibility(View.VISIBLE);
			break;
		// vinapon
		case EsPaymentFields.KIND_PAYMENT_VINA:
			rdVina.setVisibility(View.VISIBLE);
			break;
		// viettel
		case EsPaymentFields.KIND_PAYMENT_VIETTEL:
			rdViettel.setVisibility(View.VISIBLE);
			break;
			default:
			break;	
		}
		
	}
	
	public void setProductDescription(String strProductDescription)
	{
		mstrProductDescription = strProductDescription;
	}
	
	public void setDescription(String strDescription) 
	{
		mstrDescription = strDescription; 
	}
	public void setPreDescription(String strPreDescription) 
	{
		 mstrPreDescription = strPreDescription; 
	}
	public void createScratchDialog()
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When mViewGroup is non-null the layout is attached to it and the root is returned, so
		// the lookups below search that root.
		View layout = 	inflater.inflate(mMainLayoutID, mViewGroup);
		
		tvDescription = (TextView) layout.findViewById(mDescriptionViewID);
		rdMobi = (RadioButton) layout.findViewById(mintMobiViewID);
		rdVina = (RadioButton) layout.findViewById(mintVinaViewID);
		rdViettel = (RadioButton) layout.findViewById(mintViettelViewID);

		txtCode = (EditText) layout.findViewById(mCodeViewID);
		tbrSeri = (TableRow) layout.findViewById(mintTableRowSeriID);
		txtSeri = (EditText) layout.findViewById(mintSeriViewID);
		
		spnScratchType = (Spinner) layout.findViewById(mintTypeViewID);
		
		// The HTML text is the pre-description, a line break, then the description;
		// showScratchDialog later replaces it with its own string.
		tvDescription.setText(Html.fromHtml(
				new StringBuilder()
				.append(mstrPreDescription).append("<br>")
				.append(mstrDescription)
				.toString()
		));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setTitle(mTitle);
		// All three buttons use this object as their listener, but the positive button's listener
		// is replaced in showScratchDialog, so onClick here only handles the negative and neutral
		// buttons.
		builder.setPositiveButton(mScratchButton, this);
		builder.setNegativeButton(mCancelButton, this);
		builder.setNeutralButton(mOtherButton, this);
		
		mainAlertDialog = builder.create();
	}
	
	protected void releaseProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	protected void initProgressDialog(){
		// Closes any old progress dialog that is still showing before a new one replaces it.
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");
		// The dialog cannot be cancelled, and the first press of the search key is consumed, so
		// the user cannot leave the waiting state while a request runs.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				if (keyCode == KeyEvent.KEYCODE_SEARCH 
						&& event.getRepeatCount() == 0){
					return true; //Ignore the search key.
				}
				return false;
			}
		});
	}
	
	/**
	 * Must follow createScratchDialog; mainAlertDialog and tvDescription are null before it. The
	 * listener given here gets the success, deny and neutral events.
	 */
	public void showScratchDialog(EsScratchListener event, String strDescription) 
	{
		mEvent = event;
		tvDescription.setText(Html.fromHtml(strDescription));
		mainAlertDialog.show();
	    // The button is fetched only after show(), because it exists only then. Setting its click
	    // listener directly stops the dialog from closing on its own, so it stays open when
	    // validation fails or a request is pending.
	    Button okButton = mainAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    okButton.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	if( !validSystax() ) 
		        	return;
	        	
	        	// The isShowing check stops a second request while one is in flight, since a
	        	// double tap sees the progress dialog already shown.
	        	if (mProgressDialog != null && !mProgressDialog.isShowing())
	        	{
	        		mProgressDialog.show();
	        
		        	//Now we need to do checking and send request
		        			        	
		        	if( scratchAdapter == null ) 
		        		scratchAdapter = new EsScratchAdapter(mContext, EsScratchUI.this);
		        		
		        	// Both values are trimmed the same way validSystax trimmed them, so the
		        	// checked strings are the ones sent.
		        	String strScratchCode = txtCode.getText().toString().trim();
		        	String strScratchSerial = txtSeri.getText().toString().trim();
		        	
		        	// VINA is the fallback, but validSystax has already made sure that one
		        	// provider is checked.
		        	String strIssue = "VINA";
		        	if( rdMobi.isChecked() )
		        	{
		        		strIssue = "MOBI";
		        	}
		        	else if( rdViettel.isChecked() ) 
		        	{
		        		strIssue = "VT";
		        	}
		        	
		        	// The adapter was built with this object as its listener, so its result comes
		        	// back through the onScratch methods below.
		        	scratchAdapter.request( 
		        			 strIssue,
		        			 strScratchCode, strScratchSerial, 
		        			 mUsername,
		        			 mstrProductDescription);
	        	}
	        }
	    });
		// The show flag is applied only here, so hideOtherButton or showOtherButton takes effect
		// on the next showScratchDialog.
		Button otherbutton = mainAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		if (otherbutton != null)
		{
			otherbutton.setVisibility(mblnShowOtherButton ? View.VISIBLE : View.GONE);
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only negative and neutral are handled here; the caller's listener gets value 0, result
		// code 1 and a null string.
		switch (which)
		{
			case AlertDialog.BUTTON_NEGATIVE :
				if (mEvent != null)
					mEvent.onScratchDeny(0, 1, null);
				break;
				
			case AlertDialog.BUTTON_NEUTRAL:
				if (mEvent != null)
					mEvent.onScratchNeural(0, 1, null);
				break;
				
			default :
				break;
		}
	}
	
	@Override
	public void onScratchNeural(int value, int resultCode, String resultString) {
		releaseProgressDialog();
	}

	/**
	 * Always closes the progress dialog and shows an alert with the message picked by result code;
	 * the main dialog stays open so the user can fix the input and try again.
	 */
	@Override
	public void onScratchFailure(int value, int resultCode, String resultString) {
		releaseProgressDialog();
		
		final AlertDialog.Builder alertbox = 
				new AlertDialog.Builder(mContext);
		switch (resultCode) {
			case 0:
			{
				// Code 0 shows the text from the server and counts as a wrong entry, but it leaves
				// the timestamp unchanged.
				sintWrongTimes++;

				alertbox.setMessage(resultString);
			}
			break;
			case 2:
			{
				alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
			}
			break;
			case 3:
			{
				// Failed because of wifi not turn on / or internet condition is bad
				alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
			}
			break;
			case 5:
			{
				alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");
				sintWrongTimes++;
				// The timestamp is the start of the thirty-minute lockout that validSystax checks
				// once the count reaches 3.
				sintLastWrongTimes = System.currentTimeMillis();
			}
			break;
			case 6:
			{
				alertbox.setMessage("Thẻ đã được sử dụng!");
				
				sintWrongTimes++;
				sintLastWrongTimes = System.currentTimeMillis();
			}
			break;
		}
		
		alertbox.setNegativeButton("Đóng", null);
		alertbox.show();
	}

	/**
	 * The work is posted with runOnUiThread so the dialogs and fields are touched on the UI
	 * thread. Both fields are cleared so the dialog can be reopened empty.
	 */
	@Override
	public void onScratchSuccess(int value, int resultCode, String resultString) 
	{
		// Dismiss dialog
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				releaseProgressDialog();

				mainAlertDialog.dismiss();
				
				if (txtCode != null)
					txtCode.setText("");

				if (txtSeri != null)
					txtSeri.setText("");
				
				// The built-in success alert appears only when no caller listener is set;
				// otherwise the caller handles the message.
				if( mEvent == null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("Nạp thẻ thành công!\nVui lòng giữ lại thẻ để đối chiếu!");
					builder.setNegativeButton("Đóng", null);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				else 
				{
					mEvent.onScratchSuccess(value, resultCode, resultString);
				}
			}
		});
	}

	@Override
	public void onScratchDeny(int value, int resultCode, String resultString) 
	{
		releaseProgressDialog();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure. Each failure shows an alert and,
	 * for code or serial problems, moves focus to that field. Network comes first, then the
	 * lockout, then the code rules (12 to 14 digits), the serial rules (at least 9 letters or
	 * digits) and finally the provider.
	 */
	public boolean validSystax() 
	{
		// init variables
        final String strScratchCode = txtCode.getText().toString().trim();
        final String strScratchSeri = txtSeri.getText().toString().trim();
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        alertbox.setNegativeButton("Đóng", null);
        
        // 0. check network available 
        if (!NetworkUtil.haveInternet(mContext)) 
        {
        	alertbox.setMessage("Không tìm thấy kết nối mạng Internet! Bạn phải bật mạng Internet lên (Wifi/3G/GPRS)");
        	alertbox.show();
        	return false;
        }
        
        // 1. check 3 times nhap sai
    	if (sintWrongTimes >= 3) // Nhap sai hon 3 lan
    	{
    		long intCurrentTimes = System.currentTimeMillis();
    		// Math.abs keeps the elapsed time positive even if the clock moved back.
    		if (Math.abs(sintLastWrongTimes - intCurrentTimes) < MILISECONDS_30_MINS) 
    		{
        		// Minutes left, rounded up. Example: last wrong entry 630,000 ms ago, so
        		// (1,800,000 − 630,000) / 1000 / 60 = 19 by integer division, plus 1 gives 20
        		// minutes. The result is then clamped to the range 1 to 30.
        		long remainTimes = (MILISECONDS_30_MINS - Math.abs(sintLastWrongTimes - intCurrentTimes))/1000/60 + 1;
        		
        		if (remainTimes > 30)
        			remainTimes = 30;
        		if (remainTimes <= 0)
        			remainTimes = 1; 
        		
	        	alertbox.setMessage(
	        			"Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau " 
	        			+ remainTimes + " phút!");
	        	alertbox.show();
	        	return false;
    		}
    		else 
    		{
    			// Once the window has passed, the count restarts, so three new wrong entries are
    			// needed to block again.
    			sintWrongTimes = 0;
    			sintLastWrongTimes = System.currentTimeMillis();
    		}
    	}
        
        // 2. check scratch code != null
        if( strScratchCode == null || "".equals(strScratchCode) )
        {
        	txtCode.requestFocus();
        	alertbox.setMessage("Mã số thẻ cào không được để trống!");
        	alertbox.show();
        	return false;
        }
        
        // 3. check scratch code length
        if( strScratchCode.length() < 12 || strScratchCode.length() > 14 )
        {
        	txtCode.requestFocus();
        	alertbox.setMessage("Mã số thẻ cào phải dài 12 đến 14 chữ số!");
        	alertbox.show();
        	return false;
        }
        
        // 4. check scratch code is digit
        if( !Pattern.matches("^\\d+$", strScratchCode) ) 
        {
        	txtCode.requestFocus();
        	alertbox.setMessage("Mã số thẻ cào phải là chữ số!");
        	alertbox.show();
        	return false;
        }
        
        // 5. check seri != null
        if( strScratchSeri == null || "".equals(strScratchSeri) )
        {
        	txtSeri.requestFocus();
        	alertbox.setMessage("Số seri không được để trống!");
        	alertbox.show();
        	return false;
        }
        
        // 6. check seri length
        if( strScratchSeri.length() < 9)
        {
        	txtSeri.requestFocus();
        	alertbox.setMessage("Số seri phải có ít nhất 9 ký tự!");
            alertbox.show();
        	return false;
        }
        
        // 7. check seri is letters or digits
        if( !Pattern.matches("^[A-Za-z0-9]*$", strScratchSeri) ) 
        {
        	txtSeri.requestFocus();
        	alertbox.setMessage("Số seri chỉ được chứa chữ cái hoặc chữ số!");
        	alertbox.show();
        	return false;
        }        
        
        // 8. check true type
        if( !rdVina.isChecked() && !rdMobi.isChecked() && !rdViettel.isChecked() ) 
        {
        	alertbox.setMessage("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!");
        	alertbox.show();
        	return false;
        }
        
        return true;
	}
	
	/**
	 * Only sets the flag; showScratchDialog reads it when it next runs.
	 */
	public void hideOtherButton()
	{
		mblnShowOtherButton = false;
	}
	public void showOtherButton()
	{
		mblnShowOtherButton = true;
	}
	/**
	 * Sent to the adapter as-is with each request; it stays null if this is never called.
	 */
	public void setUserName(String username)
	{
		mUsername = username;
	}

}
