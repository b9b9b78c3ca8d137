package vn.calridor.util.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import vn.calridor.util.network.NetworkUtil;

public class CouponUI  implements DialogInterface.OnClickListener, ICouponListener{
	private String        mCouponButton = "Nạp thẻ";
	private String        mCancelButton = "Không";
	private String        mOtherButton  = "Khác";
	private String        mTitle        = "Nạp thẻ qplay";
	private String        mstrDescription = "Vui lòng nhập mã số thẻ qplay";
	private String        mstrPreDescription = "";
	private String        mstrWaiting = "Vui lòng đợi...";
	private boolean			  mblnShowOtherButton = true;
	private  static  int sintWrongTimes = 0;
	private  static  long sintLastWrongTimes  = 0;
	private  final static long MILISECONDS_30_MINS = 30 * 60 *1000;
	
	private int           mMainLayoutID;
	private ViewGroup     mViewGroup;
	private AlertDialog   mainAlertDialog;
	private TextView      tvDescription;
	private EditText      txtCode; 
	private Context       mContext;
	private ICouponListener mEvent;
	private CouponClient  couponClient;
	private String        mstrProductID;
	private int           mDescriptionViewID;
	private int           mCodeViewID;

	public CouponUI (Context context, int mainLayoutID, ViewGroup viewGroup){
		this(context, null, mainLayoutID, viewGroup);
	}
	
	public CouponUI (Context context, String strProductID, int mainLayoutID, ViewGroup viewGroup){
		mMainLayoutID  = mainLayoutID;
		mContext       = context;

		mViewGroup     = viewGroup;
		mstrProductID  = strProductID;
	}


	public void setProductID (String strProductID){
		mstrProductID = strProductID;
	}
	
	public void setViewID (int codeViewID, int descriptionViewID){
		this.mCodeViewID  = codeViewID;
		this.mDescriptionViewID = descriptionViewID;
	}

	public void setString 
	(
			String title,
			String strDescription, 
			String couponButton,
			String cancelButton,
			String otherButton,
			String strWaiting
	)
	{
		this.mCouponButton = couponButton;
		this.mCancelButton = cancelButton;
		this.mOtherButton = otherButton;
		this.mTitle       = title;
		this.mstrDescription = strDescription;
		this.mstrWaiting  = strWaiting;
	}
	
	public void setDescription (String strDescription){
		this.mstrDescription = strDescription;
	}
	
	public void setPreDescription (String strPreDescription){
		mstrPreDescription = strPreDescription;
	}
	
	public void createCouponDialog () {
		LayoutInflater inflater = (LayoutInflater) mContext
	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
	    View layout = inflater.inflate(mMainLayoutID, mViewGroup);
	    tvDescription = (TextView) layout.findViewById(mDescriptionViewID);
	    txtCode       = (EditText) layout.findViewById(mCodeViewID);
	    txtCode.setHint ("Nhập mã số thẻ qplay.");
	    
	    tvDescription.setText(mstrPreDescription + mstrDescription);
	    AlertDialog.Builder  builder = new AlertDialog.Builder(mContext);
	    builder.setView(layout);
	    builder.setTitle(mTitle);
	    builder.setPositiveButton(mCouponButton, this);
	    builder.setNegativeButton(mCancelButton, this);
	    builder.setNeutralButton(mOtherButton, this);
	    
	    mainAlertDialog = builder.create();
	}
	
	public void showCouponDialog (ICouponListener event, String strDescription){
		mEvent  = event;
		tvDescription.setText(strDescription);
		mainAlertDialog.show();
		// Replace the positive button's listener so the dialog stays open while validating
		Button okButton  = mainAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!validSystax()){
					return ;
				}
				
				if(couponClient ==  null){
					couponClient  = new CouponClient(mContext, CouponUI.this, mstrWaiting);
				}
				String strCouponCode = txtCode.getText().toString().trim();
				couponClient.doCouponShowLoading( mstrProductID, strCouponCode);
			}
		});
		
		Button otherbutton   = mainAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		
		if(otherbutton != null){
			otherbutton.setVisibility( mblnShowOtherButton  ? View.VISIBLE: View.GONE );
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch	(which){
			case AlertDialog.BUTTON_POSITIVE:
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				if(mEvent != null){
					mEvent.onCouponDeny(couponClient, 0, CouponClient.CODE_SUCCESS, null);
				}
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				if(mEvent != null){
					mEvent.onCouponNeural(couponClient, 0, CouponClient.CODE_SUCCESS, null);
				}
				break;
		}
	}

	@Override
	public void onCouponSuccess(CouponClient client, int value, int resultCode, String resultString) {
		sintWrongTimes = 0;
		sintLastWrongTimes = System.currentTimeMillis();
		mainAlertDialog.dismiss();
		if(mEvent== null){
			AlertDialog alertDialog;
			AlertDialog.Builder  builder = new AlertDialog.Builder(mContext);
	    	builder.setMessage  ("Nạp thẻ thành công");
			builder.setNegativeButton("Đóng", null);
	    	alertDialog = builder.create();
			alertDialog.show();
		} else {
			mEvent.onCouponSuccess(client, value, resultCode, resultString);
		}
		
	}

	@Override
	public void onCouponFailure(CouponClient client, int value, int resultCode, String resultString) {
		AlertDialog.Builder alertbox ;
	    alertbox = new AlertDialog.Builder(mContext);
	    
	    switch (resultCode){
	    case CouponClient.CODE_ERROR_SEND_REQUEST:
	    	break;
	    case CouponClient.CODE_ERROR_ALREADY_USED:
	    	alertbox.setMessage("Thẻ đã được sử dụng!");
	    	sintWrongTimes ++;
	    	sintLastWrongTimes = System.currentTimeMillis();
	    	break;
	    case CouponClient.CODE_ERROR_NETWORK_CONNECTION:
	    	alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
	    	break;
	    case CouponClient.CODE_ERROR_NOT_EXISTS_CODE:
	    	alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");
	    	sintWrongTimes ++;
	    	sintLastWrongTimes = System.currentTimeMillis();
	    	break;
	    case CouponClient.CODE_ERROR_SERVER_UNKNOW:
	    	alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
	    	break;
	    case CouponClient.CODE_ERROR_SYNTAX:
	    	break;
	    case CouponClient.CODE_ERROR_UNKNOW:
	    	alertbox.setMessage(resultString);
	    	break;
	    }
	    
	    alertbox.setNegativeButton("Đóng", null);
	    alertbox.show();
	}

	@Override
	public void onCouponDeny(CouponClient client, int value, int resultCode, String resultString) {
		
	}

	@Override
	public void onCouponNeural(CouponClient client, int value, int resultCode, String resultString) {
		
	}
	
	public boolean validSystax () {
		String strScratchCode = txtCode.getText().toString().trim();
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setNegativeButton("Đóng", null);
		
		// After 3 wrong codes, block further attempts for 30 minutes
		if(sintWrongTimes >= 3){
			long intCurrentTimes = System.currentTimeMillis();
			
			if(Math.abs(sintLastWrongTimes - intCurrentTimes ) < MILISECONDS_30_MINS){
				long remainTimes = (MILISECONDS_30_MINS - Math.abs(sintLastWrongTimes - intCurrentTimes ))/1000/60 + 1;
				
				if(remainTimes > 30){
					remainTimes = 30;
				}
				if(remainTimes <= 0){
					remainTimes = 1;
				}
				
				alertbox.setMessage("Bạn đã nhập sai 3 lần liên tiếp. Mời bạn quay lại sau " +  remainTimes + " phút!");
				alertbox.show();
				
				return false;
			} else {
				sintWrongTimes = 0;
				sintLastWrongTimes = System.currentTimeMillis();
			}
		}
		
		 if(!NetworkUtil.haveInternet(mContext)){
			 alertbox.setMessage("Không tìm thấy kết nối mạng! Bạn hãy bật mạng Internet lên (Wifi/3G/GPRS)!");
			 alertbox.show();
			 return false;
		} 
		 
		if(strScratchCode == null || "".equals(strScratchCode)){
				alertbox.setMessage("Bạn phải nhập mã số thẻ qplay!");
				alertbox.show();
				return false;
		}  
		if(strScratchCode.length() != 6 ){
			alertbox.setMessage("Mã số thẻ qplay phải dài 6 ký tự!");
			alertbox.show();
			return false;
		}
		
		if(!Pattern.matches("^[A-Za-z0-9]*$", strScratchCode)){
			alertbox.setMessage("Mã số qplay phải là dạng ký tự hoặc chữ số (0-9, A-Z)!");
			alertbox.show();
			return false;
			
		}
		return true;
	}

	public CouponClient getCouponClient (){
		return couponClient;
	}
	
	public void hideOtherButton () {
		mblnShowOtherButton = false;
	}
	
	public void showOtherButton (){
		mblnShowOtherButton = true;
	}
	
	
}
