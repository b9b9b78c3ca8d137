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

import java.util.regex.Pattern;

import vn.calridor.util.coupon.CouponClient;
import vn.calridor.util.coupon.ICouponListener;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.scratch.IScratchEvent;
import vn.calridor.util.scratch.RestClient;
import vn.calridor.util.ui.CalridorLoadParam;

// 1. goi 4 function de thiet lap gia tri ban dau cho Dialog ( Hop thoai input card )
//      - setViewID
//      - setString
//      - setProductDescription
//      - setPreDescription (*OPTION)
// 2. createScratchDialog() : khoi tao layout cho hop thoai
// 3. showCardDialog() : hien thi hop thoai
public class CardUI implements DialogInterface.OnClickListener, IScratchEvent, ICouponListener {

    private static int sintWrongTimes = 0;
    private static long sintLastWrongTimes = 0;
    private static final long MILISECONDS_30_MINS = 1800000;

    // 1. Layout constants, layout parents and member params
    private int mMainLayoutID;

    /**
     * If set, parent activity context, used for Layout inflation.
     */
    private Context mContext;

    /**
     * If set, parent app layout, used for Layout inflation.
     */
    private ViewGroup mViewGroup;

    // captions
    private String mScratchButton = "Nạp thẻ"; // default caption values
    private String mCancelButton = "Không";
    private String mOtherButton = "Khác";
    private boolean mblnShowOtherButton = true;

    private String mTitle = "Nạp thẻ điện thoại";
    private String mstrDescription = "";
    private String mstrPreDescription = "";
    private String mstrProductDescription = "ANDROID";
    private String mstrWaiting = "Vui lòng đợi ...";

    // layout ID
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
    private String[] array_spinner = new String[] { "Vina", "Mobi", "Viettel" };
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

    // call back event
    private IScratchEvent mScratchEvent;
    private ICouponListener mCouponEvent;

    private String mstrSmsNumber;

    private boolean mblnShowSMSInstruction;

    // call rest client to send scratch card
    private RestClient restClient;

    // call rest client to send coupon
    private CouponClient couponClient;

    // product id to validate coupon
    private String mstrProductID;

    // qplay card content leve1 to show instruction
    private String mstrQplayContentLevel1;

    private CalridorLoadParam loadParam;

    public CardUI(Context context, int mainLayoutID, ViewGroup viewGroup,
            String productDescription) {
        this.mMainLayoutID = mainLayoutID;
        this.mContext = context;
        this.mViewGroup = viewGroup;
        this.mstrProductDescription = productDescription;

        loadParam = new CalridorLoadParam(context);
    }

    public void setViewID(int codeViewID, int intRadioGroupID,
            int intVinaViewID, int intMobiViewID, int intViettelViewID,
            int intQplayViewID, int intTableRowSeriID, int seriViewID,
            int descriptionViewID, int intPosiviteID, int intNeutralID,
            int intNegativeID) {
        this.mCodeViewID = codeViewID;
        this.mintRadioGroupID = intRadioGroupID;
        this.mintVinaViewID = intVinaViewID;
        this.mintMobiViewID = intMobiViewID;
        this.mintViettelViewID = intViettelViewID;
        this.mintQplayViewID = intQplayViewID;
        this.mDescriptionViewID = descriptionViewID;
        this.mintTableRowSeriID = intTableRowSeriID;
        this.mintSeriViewID = seriViewID;
        this.mintPositiveID = intPosiviteID;
        this.mintNeutralID = intNeutralID;
        this.mintNegativeID = intNegativeID;
    }

    public void setString(String title, String strDescription,
            String scratchButton, String cancelButton, String otherButton,
            String strWaiting, String strProductDescription) {
        // captions
        this.mScratchButton = scratchButton;
        this.mCancelButton = cancelButton;
        this.mOtherButton = otherButton;

        // set text
        this.mTitle = title;
        this.mstrDescription = strDescription;
        this.mstrWaiting = strWaiting;
    }

    public void setProductDescription(String strProductDescription) {
        mstrProductDescription = strProductDescription;
    }

    public void setDescription(String strDescription) {
        mstrDescription = strDescription;
    }

    public void setPreDescription(String strPreDescription) {
        mstrPreDescription = strPreDescription;
    }

    // //////////////////////////////////////////

    public void createScratchDialog() {
        // 2. create layout (State: 2 - Load Item)
        mainDialog = new Dialog(mContext, 16973832);
        mainDialog.setContentView(buildScratchLayout());

        // 3. Dialog caption
        mainDialog.setTitle(mTitle);

        // --- find control
        tvDescription = (TextView) mainDialog.findViewById(mDescriptionViewID);
        rgCardType = (RadioGroup) mainDialog.findViewById(mintRadioGroupID);
        rdMobi = (RadioButton) mainDialog.findViewById(mintMobiViewID);
        rdVina = (RadioButton) mainDialog.findViewById(mintVinaViewID);
        rdViettel = (RadioButton) mainDialog.findViewById(mintViettelViewID);
        rdQplay = (RadioButton) mainDialog.findViewById(mintQplayViewID);
        txtCode = (EditText) mainDialog.findViewById(mCodeViewID);
        tbrSeri = (TableRow) mainDialog.findViewById(mintTableRowSeriID);
        txtSeri = (EditText) mainDialog.findViewById(mintSeriViewID);
        spnScratchType = (Spinner) mainDialog.findViewById(mintTypeViewID);
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // -- Button
        mbtnPositive = (Button) mainDialog.findViewById(mintPositiveID);
        mbtnNeutral = (Button) mainDialog.findViewById(mintNeutralID);
        mbtnNegative = (Button) mainDialog.findViewById(mintNegativeID);

        mstrQplayContentLevel1 = loadParam.getPaymentContentQplayLevel1();

        rdViettel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdViettel.setChecked(true);
                tbrSeri.setVisibility(View.VISIBLE);
                txtCode.setText("");

                txtCode.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                showDescription(false);
            }
        });

        rdVina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdVina.setChecked(true);
                // handle event only in the scratch mode, not in sms mode
                if (mblnShowSMSInstruction) {
                    tbrSeri.setVisibility(View.VISIBLE);
                    txtCode.setText("");

                    txtCode.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    showDescription(false);
                }
            }
        });

        rdMobi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdMobi.setChecked(true);
                // handle event only in the scratch mode, not in sms mode
                if (mblnShowSMSInstruction) {
                    tbrSeri.setVisibility(View.VISIBLE);
                    txtCode.setText("");

                    txtCode.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                    showDescription(false);
                }
            }
        });

        rdQplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdQplay.setChecked(true);
                if (!mblnShowSMSInstruction) {
                    tbrSeri.setVisibility(View.GONE);
                    txtCode.setText("");

                    // in upper-case text format
                    txtCode.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    showDescription(true);
                }
            }
        });

        // --- set default caption
        mbtnPositive.setText(mScratchButton);
        mbtnNeutral.setText(mOtherButton);
        mbtnNegative.setText(mCancelButton);

        // ---- event assign
        mbtnNeutral.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!rdQplay.isChecked()) {
                    if (mScratchEvent != null)
                        mScratchEvent.onScratchNeural(restClient, 0, 1, null);
                } else {
                    if (mCouponEvent != null)
                        mCouponEvent.onCouponNeural(couponClient, 0, 1, null);
                }
                mainDialog.dismiss();
            }
        });

        // Cancel Action
        mbtnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!rdQplay.isChecked()) {
                    if (mScratchEvent != null)
                        mScratchEvent.onScratchDeny(restClient, 0, 1, null);
                } else {
                    if (mCouponEvent != null)
                        mCouponEvent.onCouponDeny(couponClient, 0, 1, null);
                }
                mainDialog.dismiss();
            }

        });

        mstrSmsNumber = loadParam.getSMSNumber();
    }

    private View buildScratchLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(mMainLayoutID, mViewGroup); // (layout, app
                                                            // layout inflate)
    }

    // { Dialog event code
    // Method 1:
    // call this method to set Product ID
    public void setProductID(String strProductID) {
        mstrProductID = strProductID;
    }

    // Method 2:
    // set SMS Instruction to input data
    private void showDescription(boolean showSMSInstruction) {
        mblnShowSMSInstruction = showSMSInstruction;
        if (showSMSInstruction && mstrQplayContentLevel1 != null
                && !mstrQplayContentLevel1.trim().equals("")) {
            tvDescription
                    .setText(Html
                            .fromHtml("Mời bạn nhập mã thẻ QPlay nhận từ hộp thư SMS.<br/>"
                                    + "Để mua thêm, mời bạn NHẤN VÀO ĐÂY để soạn tin:<br/> <p align='center'>"
                                    + mstrQplayContentLevel1
                                    + " gửi "
                                    + mstrSmsNumber
                                    + "</p>" + mstrDescription));
            Spannable spans = (Spannable) tvDescription.getText();

            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO);

                    smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.setData(Uri.parse("sms:" + mstrSmsNumber));
                    smsIntent.putExtra("sms_body",
                            mstrQplayContentLevel1 + " "
                                    + loadParam.getPaymentContentLevel2());

                    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(smsIntent);
                }
            };

            spans.setSpan(clickSpan, 68, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            tvDescription.setText(Html.fromHtml(mstrDescription));
        }
    }

    private void clearInput() {
        txtCode.setText("");
        txtSeri.setText("");
        tbrSeri.setVisibility(View.VISIBLE);
        txtCode.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        showDescription(false);
        rgCardType.clearCheck();
    }

    // Method 3:
    // call this method to show Input Scratch code dialog
    public void showCardDialog(IScratchEvent scratchEvent,
            ICouponListener couponEvent, String strDescription) {
        mScratchEvent = scratchEvent;
        mCouponEvent = couponEvent;
        mstrDescription = strDescription;
        mainDialog.show();

        clearInput();

        // positive button action
        mbtnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // validate syntax
                if (!validSystax()) {
                    return;
                }

                // lay thong tin, de call web service
                if (!rdQplay.isChecked()) {
                    if (restClient == null)
                        restClient = new RestClient(mContext, CardUI.this,
                                mstrWaiting);

                    // Đọc dữ liệu từ form để quét thẻ
                    String strScratchCode = txtCode.getText().toString().trim();
                    String strScratchSerial = txtSeri.getText().toString()
                            .trim();

                    String strIssue = "VINA";
                    if (rdMobi.isChecked())
                        strIssue = "MOBI";
                    else if (rdViettel.isChecked())
                        strIssue = "VT";

                    // Gọi scratch
                    restClient.scratchShowLoading(strIssue, mstrProductDescription,
                            strScratchCode, strScratchSerial,1);
                } else {
                    if (couponClient == null)
                        couponClient = new CouponClient(mContext, CardUI.this,
                                mstrWaiting);

                    String strCouponCode = txtCode.getText().toString().trim();
                    couponClient.doCouponShowLoading(mstrProductID,
                            strCouponCode);
                }
            }
        });

        // enable or disable Other Button
        if (mbtnNeutral != null)
            mbtnNeutral.setVisibility(mblnShowOtherButton ? View.VISIBLE
                    : View.GONE);
    }

    // --- Event neutral and negative button
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
            if (mScratchEvent != null)
                mScratchEvent.onScratchDeny(restClient, 0, 1, null);
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            if (mScratchEvent != null)
                mScratchEvent.onScratchNeural(restClient, 0, 1, null);
            break;
        }
    }

    @Override
    public void onScratchSuccess(RestClient restClient, int intBehaviorCode,
            int intResultCode, String strCode) {
        // close main dialog
        mainDialog.dismiss();

        if (txtCode != null)
            txtCode.setText("");
        if (txtSeri != null)
            txtSeri.setText("");

        if (mScratchEvent == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Nạp thẻ thành công!\nVui lòng giữ lại thẻ để đối chiếu!");
            builder.setNegativeButton("Đóng", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            mScratchEvent.onScratchSuccess(restClient, intBehaviorCode,
                    intResultCode, strCode);
        }
    }

    @Override
    public void onScratchFailure(RestClient restClient, int intBehaviorCode,
            int intResultCode, String strResultDescription) {
        // display error message
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        switch (intResultCode) {
        case 0:
            alertbox.setMessage(strResultDescription);
            break;
        case 2:
            alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
            break;
        case 3:
            alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
            break;
        case 5:
            alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");
            sintWrongTimes++;
            sintLastWrongTimes = System.currentTimeMillis();
            break;
        case 6:
            alertbox.setMessage("Thẻ đã được sử dụng!");
            sintWrongTimes++;
            sintLastWrongTimes = System.currentTimeMillis();
            break;
        }
        alertbox.setNegativeButton("Đóng", null);
        alertbox.show();
    }

    @Override
    public void onScratchDeny(RestClient mRestClient, int intBehaviorCode,
            int intResultCode, String strCode) {

    }

    @Override
    public void onScratchNeural(RestClient mRestClient, int intBehaviorCode,
            int intResultCode, String strCode) {

    }

    // end Call back function from REST Client }
    public boolean validSystax() {
        // Đọc dữ liệu từ form để quét thẻ
        String strScratchCode = txtCode.getText().toString().trim();
        String strScratchSeri = txtSeri.getText().toString().trim();

        // {--- Start Validate
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);

        // 0 > Neutral
        alertbox.setNegativeButton("Đóng", null);

        // 1 > network
        if (!NetworkUtil.haveInternet(mContext)) {
            alertbox.setMessage("Không tìm thấy kết nối mạng Internet! Bạn phải bật mạng Internet lên (Wifi/3G/GPRS)");
            alertbox.show();
            return false;
        }

        // Validate Wrong times
        // - Denny request to wait 30 mins if wrong input 3 times
        if (sintWrongTimes >= 3) {
            long intCurrentTimes = System.currentTimeMillis();
            if (Math.abs(sintLastWrongTimes - intCurrentTimes) < MILISECONDS_30_MINS) {
                long remainTimes = (MILISECONDS_30_MINS - Math
                        .abs(sintLastWrongTimes - intCurrentTimes)) / 1000 / 60 + 1;

                if (remainTimes > 30)
                    remainTimes = 30;
                if (remainTimes <= 0)
                    remainTimes = 1;

                alertbox.setMessage("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau " + remainTimes + " phút!");
                alertbox.show();
                return false;
            } else {// reset to new cycle
                sintWrongTimes = 0;
                sintLastWrongTimes = System.currentTimeMillis();
            }
        }

        // 1> Ma the khong dc de rong
        if (strScratchCode == null || "".equals(strScratchCode)) {
            txtCode.requestFocus();
            alertbox.setMessage("Mã số thẻ cào không được để trống!");
            alertbox.show();
            return false;
        }

        if (!rdQplay.isChecked()) {
            // 2> Ma the dai 12 den 14 ky tu
            if (!(strScratchCode.length() >= 12 && strScratchCode.length() <= 14)) {
                txtCode.requestFocus();
                alertbox.setMessage("Mã số thẻ cào phải dài 12 đến 14 chữ số!");
                alertbox.show();
                return false;
            }

            // 3 > Ma phai la chu so
            if (!Pattern.matches("^\\d+$", strScratchCode)) {
                txtCode.requestFocus();
                alertbox.setMessage("Mã số thẻ cào phải là chữ số!");
                alertbox.show();
                return false;
            }

            // 4 > ma seri khong rong
            if (strScratchSeri == null || "".equals(strScratchSeri)) {
                txtSeri.requestFocus();
                alertbox.setMessage("Số seri không được để trống!");
                alertbox.show();
                return false;
            }

            // 5 > ma seri >= 9 ky tu
            if (strScratchSeri.length() < 9) {
                txtSeri.requestFocus();
                alertbox.setMessage("Số seri phải có ít nhất 9 ký tự!");
                alertbox.show();
                return false;
            }

            // 6 ma seri la chu so chu cai
            if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchSeri)) {
                txtSeri.requestFocus();
                alertbox.setMessage("Số seri chỉ được chứa chữ cái hoặc chữ số!");
                alertbox.show();
                return false;
            }
        } else {

            // 2> Ma qplay dung 6 ky tu
            if (!(strScratchCode.length() == 6)) {
                alertbox.setMessage("Mã số thẻ qplay phải dài 6 ký tự!");
                alertbox.show();
                return false;
            }

            // 3 > Ma phai la chu so hoac chu la chu so + abc ( (0-9, a-z, A-Z)
            if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchCode)) {
                alertbox.setMessage("Mã số qplay phải là dạng ký tự hoặc chữ số (0-9, A-Z)!");
                alertbox.show();
                return false;
            }
        }

        // 7 > Phai chon loai the cao
        if (!rdVina.isChecked() && !rdMobi.isChecked()
                && !rdViettel.isChecked() && !rdQplay.isChecked()) {
            alertbox.setMessage("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!");
            alertbox.show();
            return false;
        }

        // }---

        return true;
    }

    // disable or enable Other Button
    public void hideOtherButton() {
        mblnShowOtherButton = false;
    }

    public void showOtherButton() {
        mblnShowOtherButton = true;
    }

    @Override
    public void onCouponSuccess(CouponClient couponClient,
            int intBehaviorCode, int intResultCode, String strCode) {
        // reset wrong times count
        sintWrongTimes = 0;
        sintLastWrongTimes = System.currentTimeMillis();

        // close main dialog
        mainDialog.dismiss();

        if (mCouponEvent == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Nạp thẻ thành công");
            builder.setNegativeButton("Đóng", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            mCouponEvent.onCouponSuccess(couponClient, intBehaviorCode,
                    intResultCode, strCode);
        }
    }

    @Override
    public void onCouponFailure(CouponClient couponClient,
            int intBehaviorCode, int intResultCode, String strResultDescription) {
        // display error message
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        switch (intResultCode) {
        case 0:
            alertbox.setMessage(strResultDescription);
            break;
        case 2:
            alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
            break;
        case 3:
            alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
            break;
        case 5:
            alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");
            sintWrongTimes++;
            sintLastWrongTimes = System.currentTimeMillis();
            break;
        case 6:
            alertbox.setMessage("Thẻ đã được sử dụng!");
            sintWrongTimes++;
            sintLastWrongTimes = System.currentTimeMillis();
            break;
        }
        alertbox.setNegativeButton("Đóng", null);
        alertbox.show();
    }

    @Override
    public void onCouponDeny(CouponClient couponClient, int intBehaviorCode,
            int intResultCode, String strResultDescription) {

    }

    @Override
    public void onCouponNeural(CouponClient couponClient,
            int intBehaviorCode, int intResultCode, String strResultDescription) {

    }
}
