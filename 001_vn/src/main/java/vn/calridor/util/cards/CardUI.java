package vn.calridor.util.cards;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import vn.calridor.util.coupon.CouponClient;
import vn.calridor.util.coupon.ICouponListener;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.scratch.IScratchEvent;
import vn.calridor.util.scratch.RestClient;
import vn.calridor.util.ui.CalridorLoadParam;

public class CardUI implements DialogInterface.OnClickListener, IScratchEvent, ICouponListener {
	private String mScratchButton="Nạp thẻ";
	private String mCancelButton="Không";
	private String mOtherButton="Khác";
	private boolean mblnShowOtherButton=true;
	private String mTitle="Nạp thẻ điện thoại";
	private String mstrDescription="";
	private String mstrPreDescription="";
	private String mstrProductDescription="ANDROID";
	private String mstrWaiting="Vui lòng đợi ...";
	private static int sintWrongTimes=0;
	private static long sintLastWrongTimes=0;
	private Context mContext; 
	private ViewGroup mViewGroup;
	private int mMainLayoutID;
	private int mDescriptionViewID;
	private int mCodeViewID;
	private int mintRadioGroupID;
	private int mintVinaViewID;
	private int mintMobiViewID;
	private int mintViettelViewID;
	private int mintQplayViewID;
	private int mintTableRowSeriID;
	private int mintSeriViewID;	
	private int mintTypeViewID;
	private int mintPositiveID;
	private int mintNeutralID;
	private int mintNegativeID;
	private AlertDialog qplaySmsDialog;
	private final static long MILISECONDS_30_MINS=1800000;
	
	private Dialog mainDialog;
	private TextView tvDescription;
	private EditText txtCode;
	
	private RadioGroup rgCardType;
	private RadioButton rdVina;
	private RadioButton rdMobi;
	private RadioButton rdViettel;
	private RadioButton rdQplay;
	private TableRow tbrSeri;
	private EditText txtSeri;
	
	private Spinner spnScratchType;
    private Button mbtnPositive;
    private Button mbtnNeutral;
    private Button mbtnNegative;

    private IScratchEvent mScratchEvent;
    private ICouponListener mCouponEvent;
    private String mstrSmsNumber;
    private boolean mblnShowSMSInstruction;
    private RestClient restClient;
    private CouponClient couponClient;
    private String mstrProductID;
    private String mstrQplayContentLevel1;
    private CalridorLoadParam loadParam;
    
   public CardUI(Context context,int mainLayoutID,ViewGroup viewGroup,String productDescription){
	   this.mMainLayoutID=mainLayoutID;
	   this.mContext=context;
	   this.mViewGroup=viewGroup;
	   this.mstrProductDescription=productDescription;
	   this.loadParam=new CalridorLoadParam(context);
   }
	
    public void setViewID(int codeViewID,int intRadioGroupID,int intVinaViewID,int intMobiViewID,int intViettelViewID,int intQplayViewID,
    		int intTableRowSeriID,int seriViewID,int descriptionViewID,int intPosiviteID,int intNeutralID,int intNegativeID) {
    	this.mCodeViewID=codeViewID;    	
    	this.mintRadioGroupID=intRadioGroupID;
    	this.mintVinaViewID=intVinaViewID;
    	this.mintMobiViewID=intMobiViewID;
    	this.mintViettelViewID=intViettelViewID;
    	this.mintQplayViewID=intQplayViewID;
    	this.mDescriptionViewID=descriptionViewID;
    	this.mintTableRowSeriID=intTableRowSeriID;
    	this.mintSeriViewID=seriViewID;
    	this.mintPositiveID=intPosiviteID;
    	this.mintNeutralID=intNeutralID;
    	this.mintNegativeID=intNegativeID;
    }
    public void setString(String title,String strDescription,String scratchButton,String cancelButton,String otherButton,String strWaiting, String strProductDescription) {
    	this.mScratchButton=scratchButton;
    	this.mCancelButton=cancelButton;
    	this.mOtherButton=otherButton;
    	this.mTitle=title;
    	this.mstrDescription=strDescription;
    	this.mstrWaiting=strWaiting;
    }
    public void setProductDescription(String strProductDescription){
    	this.mstrProductDescription=strProductDescription;
    }
    public void setDescription(String strDescription){
    	this.mstrDescription=strDescription;
    }    
    public void setPreDescription(String strPreDescription){
    	this.mstrPreDescription=strPreDescription;
    }    
    public void createCardDialog(){
		mainDialog=new Dialog(mContext, 16973832);
        //sets UI part of the dialog
        mainDialog.setContentView(buildScratchLayout());
        mainDialog.setTitle(mTitle);
        tvDescription=(TextView)mainDialog.findViewById(mDescriptionViewID);
        rgCardType=(RadioGroup)mainDialog.findViewById(mintRadioGroupID);
        rdMobi=(RadioButton)mainDialog.findViewById(mintMobiViewID);
        rdVina=(RadioButton)mainDialog.findViewById(mintVinaViewID);
        rdViettel=(RadioButton)mainDialog.findViewById(mintViettelViewID);
        rdQplay=(RadioButton)mainDialog.findViewById(mintQplayViewID);
        txtCode=(EditText)mainDialog.findViewById(mCodeViewID);
        
        tbrSeri=(TableRow)mainDialog.findViewById(mintTableRowSeriID);
        txtSeri=(EditText)mainDialog.findViewById(mintSeriViewID);
        spnScratchType=(Spinner)mainDialog.findViewById(mintTypeViewID);
		tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
		
        mbtnPositive=(Button)mainDialog.findViewById(mintPositiveID);
	    mbtnNeutral=(Button)mainDialog.findViewById(mintNeutralID);
	    mbtnNegative=(Button)mainDialog.findViewById(mintNegativeID);
        mstrQplayContentLevel1=loadParam.getPaymentContentQplayLevel1();
        rdViettel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rdViettel.setChecked(true);
				if(mblnShowSMSInstruction){
		    		tbrSeri.setVisibility(0);
		    		txtCode.setText("");
		    		txtCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		    		showDescription(false);
		    	}	
			}
		});
        rdVina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rdVina.setChecked(true);
				if(mblnShowSMSInstruction){
		    		tbrSeri.setVisibility(0);
		    		txtCode.setText("");
		    		txtCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		    		showDescription(false);
		    	}
			}
		});
        rdMobi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rdMobi.setChecked(true);
				if(mblnShowSMSInstruction){
		    		tbrSeri.setVisibility(0);
		    		txtCode.setText("");
		    		txtCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		    		showDescription(false);
		    	}	
			}
		});
        rdQplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rdQplay.setChecked(true);
				if(!mblnShowSMSInstruction){
		    		tbrSeri.setVisibility(View.GONE);
		    		txtCode.setText("");
		    		txtCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		    		showDescription(true);
		    	}
			}
		});
        
        mbtnPositive.setText(mScratchButton);
        mbtnNeutral.setText(mOtherButton);
        mbtnNegative.setText(mCancelButton);
	    mbtnNeutral.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
            	if (!rdQplay.isChecked()){
                    if(mScratchEvent!=null){
                    	mScratchEvent.onScratchNeural(restClient, 0, 1, null);
                    }
            	}else{
                	if(mCouponEvent!=null){
                		mCouponEvent.onCouponNeural(couponClient, 0, 1, null);
                	}
            	}
                mainDialog.dismiss();
            }
        });
	    mbtnNegative.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
            	if (!rdQplay.isChecked()){
                    if(mScratchEvent!=null){
                    	mScratchEvent.onScratchDeny(restClient, 0, 1, null);
                    }            		
            	}else{
                	if(mCouponEvent!=null){
                		mCouponEvent.onCouponDeny(couponClient, 0, 1, null);
                	}
            	}
                mainDialog.dismiss();
            }
        });
	    mstrSmsNumber=loadParam.getSMSNumber();        
    }

    
    private View buildScratchLayout() {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(mMainLayoutID, mViewGroup);
    }
    public void setProductID(String strProductID){
    	mstrProductID=strProductID;
    }
    
    private void showDescription(boolean showSMSInstruction){
    	mblnShowSMSInstruction=showSMSInstruction;
		if(showSMSInstruction && null!=mstrQplayContentLevel1 && !"".equals(mstrQplayContentLevel1.trim())){			
			tvDescription.setText(Html.fromHtml("Mời bạn nhập mã thẻ QPlay nhận từ hộp thư SMS.<br/>Để mua thêm, mời bạn NHẤN VÀO ĐÂY để soạn tin:<br/> <p align='center'>"+mstrQplayContentLevel1+" gửi "+mstrSmsNumber+"</p>"+mstrDescription));
			Spannable spans = (Spannable) tvDescription.getText();
			
			// makes the "NHẤN VÀO ĐÂY" part of the text open the SMS composer
			ClickableSpan clickSpan = new ClickableSpan() {				
				@Override
				public void onClick(View widget) {
					openQplaySms();
				}
			};
			
			spans.setSpan(clickSpan, 68, 80,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			tvDescription.setText(Html.fromHtml(mstrDescription));
		}
    }
    
    private void openQplaySms(){
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.setData(Uri.parse("sms:" + mstrSmsNumber));
        smsIntent.putExtra("sms_body", mstrQplayContentLevel1 + " " + loadParam.getPaymentContentLevel2());
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(smsIntent);
    }

    private void clearInput(){
    	txtCode.setText("");
    	txtSeri.setText("");
        rdQplay.setChecked(true);
    	tbrSeri.setVisibility(View.GONE);
		txtCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		showDescription(true);
    }
    public void showCardDialog(IScratchEvent scratchEvent, ICouponListener couponEvent,String strDescription) {
    	showCardDialog(scratchEvent,couponEvent,strDescription,true);
    }
    public void showCardDialog(IScratchEvent scratchEvent, ICouponListener couponEvent,String strDescription, boolean showSmsDialog) {
    	mScratchEvent=scratchEvent;
    	mCouponEvent=couponEvent;
    	mstrDescription=strDescription;
	    mainDialog.show();
	    clearInput();
	    // set click method
        mbtnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (!validSystax()) return;
            	if (!rdQplay.isChecked()){
            		if(restClient==null){
            			restClient = new RestClient(mContext, CardUI.this, mstrWaiting);
            		}
            		String strScratchCode=txtCode.getText().toString().trim();
                	String strScratchSerial=txtSeri.getText().toString().trim();
                	String strIssue = "VINA";
                	if(rdMobi.isChecked()){
                		strIssue = "MOBI";
                	}else if(rdViettel.isChecked()){
                		strIssue = "VT";
                	}
                	restClient.scratchShowLoading(strIssue, mstrProductDescription, strScratchCode, strScratchSerial,1);
            	}else{
            		if(couponClient==null){
            			couponClient = new CouponClient(mContext, CardUI.this, mstrWaiting);
            		}
            		String strCouponCode=txtCode.getText().toString().trim();
            		couponClient.doCouponShowLoading(mstrProductID, strCouponCode);
            	}
            }
        });
        if(mbtnNeutral!=null){
        	mbtnNeutral.setVisibility(mblnShowOtherButton?View.VISIBLE:View.GONE);
        }
        
        if(showSmsDialog)
        	showQplaySmsDialog();
    }

    private void showQplaySmsDialog() {
        if (loadParam.canSendSMSWithoutPermission() && null!=mstrQplayContentLevel1 && !"".equals(mstrQplayContentLevel1.trim())){
	        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        builder.setMessage("Bạn có muốn mua thẻ game với giá ưu đãi 15.000VNĐ không?");
	        
	        builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	openQplaySms();
	            	Toast.makeText(mContext, "Mời bạn lấy mã thẻ trong hộp thư tin nhắn", Toast.LENGTH_LONG).show();
	            }
	        });
	        builder.setNegativeButton("Không", null);
	        // Create the alert dialog
	        qplaySmsDialog = builder.create();
	        qplaySmsDialog.show();    	
        }
    }

    public void onClick(DialogInterface inf, int which) {
    	switch(which){
    		case DialogInterface.BUTTON_NEUTRAL:
    			if(mScratchEvent!=null){
    				mScratchEvent.onScratchNeural(restClient, 0, 1, null);
    			}
    			break;
    		case DialogInterface.BUTTON_NEGATIVE:
    			if(mScratchEvent!=null){
    				mScratchEvent.onScratchDeny(restClient, 0, 1, null);
    			}
    			break;
    		default:
    			break;
    	}
    }

    public void onScratchNeural(RestClient client, int value, int resultCode, String resultString){
    	
    }
    public void onScratchFailure(RestClient client, int value, int resultCode, String resultString){
    	AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
    	switch(resultCode){
    		case 3: alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");break;
    		case 2: alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");break;
    		case 5: alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");sintWrongTimes++;sintLastWrongTimes=System.currentTimeMillis();break;
    		case 6: alertbox.setMessage("Thẻ đã được sử dụng!");sintWrongTimes++;sintLastWrongTimes=System.currentTimeMillis();break;
    		case 0: alertbox.setMessage(resultString);break;
    	}
    	alertbox.setNegativeButton("Đóng", null);
    	alertbox.show();
    }
    public void onScratchSuccess(RestClient client, int value, int resultCode, String resultString){
    	mainDialog.dismiss();
        if(txtCode!=null) txtCode.setText("");
        if(txtSeri!=null) txtSeri.setText("");
    	if(mScratchEvent==null){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        builder.setMessage("Nạp thẻ thành công!\nVui lòng giữ lại thẻ để đối chiếu!");
	        builder.setNegativeButton("Đóng", null);
	        AlertDialog alertDialog = builder.create();
	        alertDialog.show();
    	}else{
    		mScratchEvent.onScratchSuccess(client, value, resultCode, resultString);
    	}
    }
    public void onScratchDeny(RestClient client, int value, int resultCode, String resultString){
    	
    }
    
    public boolean validSystax() {
		String strScratchCode=txtCode.getText().toString().trim();
		String strScratchSeri=txtSeri.getText().toString().trim();
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setNegativeButton("Đóng", null);
        if (!NetworkUtil.haveInternet(mContext)) {
        	alertbox.setMessage("Không tìm thấy kết nối mạng Internet! Bạn phải bật mạng Internet lên (Wifi/3G/GPRS)");
	    	alertbox.show();
			return false;
		}
        
        // after 3 wrong codes, input is blocked for 30 minutes since the last failure
        if(sintWrongTimes>=3){
        	long intCurrentTimes=System.currentTimeMillis();
        	if(Math.abs(sintLastWrongTimes-intCurrentTimes)<MILISECONDS_30_MINS)
        	{
        		long remainTimes = (MILISECONDS_30_MINS-Math.abs(sintLastWrongTimes-intCurrentTimes))/1000/60+1;
        		if(remainTimes>30) remainTimes=30;
        		if(remainTimes<=0) remainTimes=1;
		    	alertbox.setMessage("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau "+remainTimes+" phút!");
		    	alertbox.show();
				return false;
        	}else{
        		sintWrongTimes=0;
        		sintLastWrongTimes=System.currentTimeMillis();
        	}
        }
        
        if (strScratchCode == null || "".equals(strScratchCode)) {
        	txtCode.requestFocus();
        	alertbox.setMessage("Mã số thẻ cào không được để trống!");
        	alertbox.show();
			return false;
		}
		if (!rdQplay.isChecked()){//buy card
			if (strScratchCode.length()<12 || strScratchCode.length()>14) {
				txtCode.requestFocus();
				alertbox.setMessage("Mã số thẻ cào phải dài 12 đến 14 chữ số!");
		    	alertbox.show();
				return false;
			}
			if (!Pattern.matches("^\\d+$", strScratchCode)){
				txtCode.requestFocus();
				alertbox.setMessage("Mã số thẻ cào phải là chữ số!");
		    	alertbox.show();
				return false;
			}
			if (strScratchSeri == null || "".equals(strScratchSeri)) {
				txtSeri.requestFocus();
				alertbox.setMessage("Số seri không được để trống!");
		        alertbox.show();
		        return false;
		    }
			if (strScratchSeri.length()<9) {
				txtSeri.requestFocus();
				alertbox.setMessage("Số seri phải có ít nhất 9 ký tự!");
		    	alertbox.show();
				return false;
			}
			if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchSeri)){
				txtSeri.requestFocus();
				alertbox.setMessage("Số seri chỉ được chứa chữ cái hoặc chữ số!");
		    	alertbox.show();
				return false;
			}			
		}else{
			if (strScratchCode.length()!=6) {
				alertbox.setMessage("Mã số thẻ qplay phải dài 6 ký tự!");
		    	alertbox.show();
				return false;
			}
			if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchCode)){
				alertbox.setMessage("Mã số qplay phải là dạng ký tự hoặc chữ số (0-9, A-Z)!");
		    	alertbox.show();
				return false;
			}
		}
		if(!rdVina.isChecked() && !rdMobi.isChecked() && !rdViettel.isChecked() && !rdQplay.isChecked()){
			alertbox.setMessage("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!");
	    	alertbox.show();
	    	return false;
		}
	return true;
	}
    public void hideOtherButton(){
    	mblnShowOtherButton=false;
    }
    public void showOtherButton(){
    	mblnShowOtherButton=true;
    }
	public void onCouponNeural(CouponClient client, int value,
			int resultCode, String resultString) {
		
	}
	public void onCouponSuccess(CouponClient client, int value,
			int resultCode, String resultString) {
		sintWrongTimes=0;
		sintLastWrongTimes=System.currentTimeMillis();
    	mainDialog.dismiss();
    	if(mCouponEvent==null){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        builder.setMessage("Nạp thẻ thành công");
	        builder.setNegativeButton("Đóng", null);
	        AlertDialog alertDialog = builder.create();
	        alertDialog.show();
    	}else{
    		mCouponEvent.onCouponSuccess(client, value, resultCode, resultString);
    	}
		
	}
	public void onCouponFailure(CouponClient client, int value,
			int resultCode, String resultString) {
    	AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
    	switch(resultCode){
    		case 3: alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");break;
    		case 2: alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");break;
    		case 5: alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");sintWrongTimes++;sintLastWrongTimes=System.currentTimeMillis();break;
    		case 6: alertbox.setMessage("Thẻ đã được sử dụng!");sintWrongTimes++;sintLastWrongTimes=System.currentTimeMillis();break;
    		case 0: alertbox.setMessage(resultString);break;
    	}
    	alertbox.setNegativeButton("Đóng", null);
    	alertbox.show();		
	}
	public void onCouponDeny(CouponClient client, int value,
			int resultCode, String resultString) {
		
	}

}
