/*
 * Collects a prepaid card code from the user and submits it, in one of two modes: a single Dialog
 * with radio buttons for the card type, or a CardListDialog of type buttons that opens a
 * CardDetailDialog for the chosen type. Whether cardDetailDialog is non-null decides the mode for
 * every shared method, so clearInput, showMessage, isQplayCard, dismissCardDialog and validSystax
 * all branch on it. The top-up button runs validSystax, then sends the code through RestClient for
 * scratch cards or through CouponClient for the QPLAY type. This class receives their callbacks
 * and forwards success to the caller's listeners, while deny and neutral events reach those
 * listeners from the buttons and onDialogClose. Two static fields count wrong codes across all
 * instances and block new attempts for 30 minutes after three.
 */
package vn.calridor.util.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import vn.calridor.util.payment.dialogs.CardDetailDialog;
import vn.calridor.util.payment.dialogs.CardDetailDialog.CardType;
import vn.calridor.util.payment.dialogs.CardListDialog;
import vn.calridor.util.payment.dialogs.ConfirmDialog;
import vn.calridor.util.payment.dialogs.DialogEventListener;
import vn.calridor.util.payment.dialogs.TemplateDialog;
import vn.calridor.util.scratch.IScratchEvent;
import vn.calridor.util.scratch.RestClient;
import vn.calridor.util.ui.CalridorLoadParam;

// 1. goi 4 function de thiet lap gia tri ban dau cho Dialog ( Hop thoai input card )
//      - setViewID
//      - setString
//      - setProductDescription
//      - setPreDescription (*OPTION)
// 2. createCardDialog() : khoi tao layout cho hop thoai
// 3. showCardDialog() : hien thi hop thoai
// The card list mode (constructor (Activity, String)): setMainViewID, setCardDetailDialogId,
// createCardListDialog, createCardDetailDialog, prepareConfirmDialog, showCardListDialog.
public class CardUI implements DialogInterface.OnClickListener, IScratchEvent,
        ICouponListener, DialogEventListener {

    /**
     * Number of refused codes counted by showCardFailure. It is static, so every CardUI in the
     * process shares it, and it is reset by validSystax when the lock expires and by
     * onCouponSuccess.
     */
    private static int sintWrongTimes = 0;
    /**
     * Time in milliseconds of the last refused code, or of the last reset; validSystax measures
     * the lock from it.
     */
    private static long sintLastWrongTimes = 0;
    /**
     * 30 * 60 * 1000 milliseconds, the length of the lock after three wrong codes.
     */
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
    /**
     * Read only by showCardDialog to show or hide the neutral button; hideOtherButton and
     * showOtherButton set it.
     */
    private boolean mblnShowOtherButton = true;

    private String mTitle = "Nạp thẻ điện thoại";
    /**
     * Plain text or HTML shown under the input. Each showCardDialog or showCardListDialog call
     * replaces it, as do setString and setDescription.
     */
    private String mstrDescription = "";
    private String mstrPreDescription = "";
    private String mstrProductDescription = "ANDROID";
    private String mstrWaiting = "Vui lòng đợi ...";
    /**
     * Template for the QPLAY instruction in card list mode; showDescription(boolean, String)
     * replaces [content] and [number] in it.
     */
    private String mstrQplayDescription = "";

    /**
     * Resource ids for the ConfirmDialog that showMessage builds in card list mode.
     * prepareConfirmDialog fills them, and the layout id stays -1 until then.
     */
    int confirmLayoutId = -1;
    int confirmCloseBtnId;
    int confirmOkBtnId;
    int confirmCancelBtnId;
    int confirmTitleId;
    int confirmMessageId;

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
    private AlertDialog qplaySmsDialog;
    /**
     * The single dialog of the radio mode, built by createCardDialog; it stays null in card list
     * mode.
     */
    private Dialog mainDialog;
    /**
     * Shared by both modes: createCardDialog finds these views in mainDialog and
     * createCardDetailDialog takes them from cardDetailDialog, so the same validation and submit
     * code reads whichever set was assigned last.
     */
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

    /**
     * Number put into the QPLAY instruction text and the sms: URI; each create method reads it
     * from loadParam.
     */
    private String mstrSmsNumber;

    /**
     * True while the QPLAY instruction is shown, that is while the input is in QPLAY form. The
     * radio listeners use it to act only when the selection moves between QPLAY and the scratch
     * types.
     */
    private boolean mblnShowSMSInstruction;

    // call rest client to send scratch card
    private RestClient restClient;

    // call rest client to send coupon
    private CouponClient couponClient;

    // product id to validate coupon
    private String mstrProductID;

    // qplay card content leve1 to show instruction
    private String mstrQplayContentLevel1;

    /**
     * Source of configuration: whether scratch cards and coupons are enabled, the SMS number, and
     * the two parts of the QPLAY SMS content.
     */
    private CalridorLoadParam loadParam;

    // card list mode: the list of cards, then the detail dialog of the chosen card
    private CardListDialog cardListDialog;
    /**
     * Non-null only after setCardDetailDialogId; its presence switches every mode check in this
     * class to card list mode.
     */
    private CardDetailDialog cardDetailDialog;

    /**
     * Constructor for the radio dialog mode. createCardDialog later inflates mainLayoutID,
     * attaching it to viewGroup when that is non-null.
     */
    public CardUI(Context context, int mainLayoutID, ViewGroup viewGroup,
            String productDescription) {
        this.mMainLayoutID = mainLayoutID;
        this.mContext = context;
        this.mViewGroup = viewGroup;
        this.mstrProductDescription = productDescription;

        loadParam = new CalridorLoadParam(context);
    }

    /**
     * Constructor for card list mode. setMainViewID and initConfirmDialog cast mContext to
     * Activity, so this mode needs an Activity.
     */
    public CardUI(Activity context, String productDescription) {
        this.mContext = context;

        this.mstrProductDescription = productDescription;

        loadParam = new CalridorLoadParam(context);
    }

    public void setMainViewID(int resLayoutID, int idBtnClose, int idBtnCardVina,
            int idBtnCardMobi, int idBtnCardViettel, int idBtnCardQPlay,
            int idTitle, int idCardVinaString, int idCardMobiString,
            int idCardViettelString, int idCardQPlayString,
            int idCaption) {

        // The cast throws ClassCastException if the object was built with a plain Context through
        // the first constructor.
        cardListDialog = new CardListDialog((Activity) mContext);
        cardListDialog.prepare(resLayoutID, idBtnClose, idBtnCardVina, idBtnCardMobi, idBtnCardViettel, idBtnCardQPlay,
                idTitle, idCardVinaString, idCardMobiString, idCardViettelString, idCardQPlayString, idCaption);
        // Every type button starts hidden, and only the enabled groups are shown again: the three
        // scratch types together when loadParam has scratch, and the QPLAY one when it has coupon.
        cardListDialog.hideAll();

        if (loadParam.hasScratch()) {
            cardListDialog.showVina();
            cardListDialog.showMobi();
            cardListDialog.showViettel();
        }

        if (loadParam.hasCoupon()) {
            cardListDialog.showQplay();
        }

    }

    public void setCardDetailDialogId(int resLayoutID, int idBtnClose, int idBtnCancel, int idBtnCharge,
            int idTitle,
            int idCode, int idSeri, int idQPlayDescription, int idMessage,
            int idVinaString, int idMobiString, int idViettelString, int idQPlayString) {
        // Creating this dialog is what puts the object in card list mode for all later calls.
        cardDetailDialog = new CardDetailDialog(mContext);
        cardDetailDialog.prepare(resLayoutID, idBtnClose, idBtnCancel, idBtnCharge, idTitle,
                idCode, idSeri, idQPlayDescription, idMessage,
                idVinaString, idMobiString, idViettelString, idQPlayString);
    }

    /**
     * Stores ids of views inside mMainLayoutID. createCardDialog looks them up, so this must run
     * before it.
     */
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

    /**
     * Sets captions and texts that createCardDialog applies to the buttons and title, so call it
     * before createCardDialog.
     */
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

    public void createCardDialog() {
        // 2. create layout (State: 2 - Load Item)
        mainDialog = new Dialog(mContext, android.R.style.Theme_Black);
        // setContentView must come before the findViewById calls below, which search this content.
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
        // Without LinkMovementMethod, the ClickableSpan that showDescription adds would not react
        // to taps.
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // -- Button
        mbtnPositive = (Button) mainDialog.findViewById(mintPositiveID);
        mbtnNeutral = (Button) mainDialog.findViewById(mintNeutralID);
        mbtnNegative = (Button) mainDialog.findViewById(mintNegativeID);

        // Read now so that showDescription and showQplaySmsDialog can test whether QPLAY SMS
        // content is configured; a null or blank value turns both off.
        mstrQplayContentLevel1 = loadParam.getPaymentContentQplayLevel1();

        // Each of the three scratch listeners acts only when leaving QPLAY form, that is when the
        // flag is true. It shows the serial row, clears the code, switches to numeric input, and
        // sets the flag false through showDescription(false). Clicking a scratch type that is
        // already selected therefore keeps the typed code.
        rdViettel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdViettel.setChecked(true);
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

        // Mirror of the scratch listeners: it acts only when the flag is false, hides the serial
        // row because QPLAY codes have no serial, switches to upper-case text input and shows the
        // QPLAY instruction.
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
                // The event goes to the coupon listener when QPLAY is selected and to the scratch
                // listener otherwise, with 0, 1 and null as the other arguments. The dialog closes
                // either way, even when no listener is set.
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
                // Same routing as the neutral button, but to the deny callbacks.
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

        // Stored for the QPLAY instruction and for openQplaySms.
        mstrSmsNumber = loadParam.getSMSNumber();
    }

    private View buildScratchLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null mViewGroup, LayoutInflater attaches the layout to it and returns
        // mViewGroup itself, which then becomes the dialog content; with null it returns the new
        // view.
        return inflater.inflate(mMainLayoutID, mViewGroup); // (layout, app
                                                            // layout inflate)
    }

    public void createCardListDialog() {
        // Close events of both dialogs arrive in onDialogClose.
        cardListDialog.setEventListener(this);

        // Click listeners are set only for the groups that setMainViewID showed. Each one closes
        // the list and opens the detail dialog for that type, and closing the detail dialog
        // returns to the list through onDialogClose.
        if (loadParam.hasScratch()) {
            cardListDialog.setVinaClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cardListDialog.forceDismiss();

                    cardDetailDialog.show(CardType.VINA);
                }
            });

            cardListDialog.setMobiClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cardListDialog.forceDismiss();

                    cardDetailDialog.show(CardType.MOBI);
                }

            });

            cardListDialog.setViettelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cardListDialog.forceDismiss();

                    cardDetailDialog.show(CardType.VIETTEL);
                }

            });
        }

        if (loadParam.hasCoupon()) {
            cardListDialog.setQplayClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cardListDialog.forceDismiss();

                    cardDetailDialog.show(CardType.QPLAY);
                }

            });
        }

        mstrSmsNumber = loadParam.getSMSNumber();
    }

    /**
     * Must run after setCardDetailDialogId and before showCardListDialog, which uses the
     * mbtnPositive, txtCode and txtSeri taken here.
     */
    public void createCardDetailDialog() {
        cardDetailDialog.setEventListener(this);

        // From here on, the shared view fields point into the detail dialog, so clearInput,
        // validSystax and mPositiveClick work on its fields.
        tvDescription = cardDetailDialog.getDescriptionTextView();
        txtCode = cardDetailDialog.getCodeTextView();
        txtSeri = cardDetailDialog.getSeriTextView();

        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        mbtnPositive = cardDetailDialog.getPositiveButton();

        mstrQplayContentLevel1 = loadParam.getPaymentContentQplayLevel1();

        mstrSmsNumber = loadParam.getSMSNumber();
    }

    // { Dialog event code
    // Method 1:
    // call this method to set Product ID
    public void setProductID(String strProductID) {
        // Null until set, and passed as-is to doCouponShowLoading with each coupon request.
        mstrProductID = strProductID;
    }

    // Method 2:
    // set SMS Instruction to input data
    private void showDescription(boolean showSMSInstruction) {
        // The flag is stored first, so the radio listeners see the new form even when the
        // instruction text below is not used.
        mblnShowSMSInstruction = showSMSInstruction;
        // The instruction appears only when QPLAY SMS content is configured. Otherwise only
        // mstrDescription is shown, even when showSMSInstruction is true.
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
                    openQplaySms();
                }
            };

            // Characters 68 up to 80 of the displayed text become the link that calls
            // openQplaySms. These are fixed counts into the rendered text, so any change to the
            // text before the link needs new numbers here.
            spans.setSpan(clickSpan, 68, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            tvDescription.setText(Html.fromHtml(mstrDescription));
        }
    }

    /**
     * Card list mode version, which fills a caller-supplied template. When showSMSInstruction is
     * false or the content is blank, it only records the flag and leaves the text as it is.
     */
    private void showDescription(boolean showSMSInstruction, String description) {
        mblnShowSMSInstruction = showSMSInstruction;

        if (showSMSInstruction
                && mstrQplayContentLevel1 != null
                && !mstrQplayContentLevel1.trim().equals("")) {

            // For example, a template "Send [content] to [number]" becomes "Send X to N", with X
            // the level-1 content and N the SMS number.
            String des = description.replace("[content]",
                    mstrQplayContentLevel1).replace("[number]",
                    mstrSmsNumber);

            tvDescription.setText(Html.fromHtml(des));

            Spannable spans = (Spannable) tvDescription.getText();

            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openQplaySms();
                }
            };

            // The link is found by searching for its phrase rather than by fixed offsets. end =
            // start + 12 because the phrase is 12 characters long, counting its two spaces. If the
            // template lacks the phrase, no link or colour is added.
            int start = tvDescription.getText().toString().indexOf("NHẤN VÀO ĐÂY");

            if (start >= 0) {
                int end = start + 12;

                spans.setSpan(clickSpan, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A white foreground on the same range marks the link visually.
                spans.setSpan(new ForegroundColorSpan(Color.WHITE), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    /**
     * Opens the messaging app addressed to the SMS number, with a body made of the level-1 and
     * level-2 contents joined by one space.
     */
    private void openQplaySms() {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.setData(Uri.parse("sms:" + mstrSmsNumber));
        smsIntent.putExtra("sms_body", mstrQplayContentLevel1 + " " + loadParam.getPaymentContentLevel2());
        // NEW_TASK lets startActivity work when mContext is not an Activity, as with the first
        // constructor.
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(smsIntent);
    }

    /**
     * Resets the input to QPLAY form in both modes. It must be called after the views exist, that
     * is after createCardDialog or createCardDetailDialog.
     */
    private void clearInput() {
        txtCode.setText("");
        txtSeri.setText("");
        // Card list mode sets the QPLAY input type and instruction and shows mstrDescription as
        // the dialog message. It then returns before the radio views, which are null in this mode.
        if (cardDetailDialog != null) {
            txtCode.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

            showDescription(true, this.mstrQplayDescription);
            cardDetailDialog.setMessage(this.mstrDescription);
            return;
        }
        // Checking the QPLAY radio through code does not run its click listener, so the serial
        // row, input type and instruction are set directly below.
        rdQplay.setChecked(true);
        tbrSeri.setVisibility(View.GONE);
        txtCode.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // Sets the flag true, so a later click on a scratch radio performs the switch to scratch
        // input.
        showDescription(true);
    }

    // the top-up button of both modes
    private View.OnClickListener mPositiveClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // validate syntax
            if (!validSystax()) {
                return;
            }

            // lay thong tin, de call web service
            if (!isQplayCard()) {
                // Created once on first use and then reused. CardUI.this is its listener, so
                // results come back to onScratchSuccess and onScratchFailure.
                if (restClient == null)
                    restClient = new RestClient(mContext, CardUI.this,
                            mstrWaiting);

                // Đọc dữ liệu từ form để quét thẻ
                String strScratchCode = txtCode.getText().toString().trim();
                String strScratchSerial = txtSeri.getText().toString()
                        .trim();

                // Issue code sent to the server: "VINA" unless the chosen type is MOBI ("MOBI") or
                // VIETTEL ("VT"). In radio mode the radios decide; in list mode the detail
                // dialog's type decides.
                String strIssue = "VINA";
                if (cardDetailDialog != null) {
                    switch (cardDetailDialog.getCardType()) {
                    case MOBI:
                        strIssue = "MOBI";
                        break;
                    case VIETTEL:
                        strIssue = "VT";
                        break;
                    default:
                        break;
                    }
                } else if (rdMobi.isChecked())
                    strIssue = "MOBI";
                else if (rdViettel.isChecked())
                    strIssue = "VT";

                // Gọi scratch
                restClient.scratchShowLoading(strIssue, mstrProductDescription,
                        strScratchCode, strScratchSerial,1);
            } else {
                // Same lazy creation for coupons; results return to onCouponSuccess and
                // onCouponFailure.
                if (couponClient == null)
                    couponClient = new CouponClient(mContext, CardUI.this,
                            mstrWaiting);

                // Only the code is sent for QPLAY; the serial field is not read.
                String strCouponCode = txtCode.getText().toString().trim();
                couponClient.doCouponShowLoading(mstrProductID,
                        strCouponCode);
            }
        }
    };

    // Method 3:
    // call this method to show Input Scratch code dialog
    public void showCardDialog(IScratchEvent scratchEvent,
            ICouponListener couponEvent, String strDescription) {
        // Shows the SMS offer by default.
        showCardDialog(scratchEvent, couponEvent, strDescription, true);
    }

    public void showCardDialog(IScratchEvent scratchEvent,
            ICouponListener couponEvent, String strDescription, boolean showSmsDialog) {
        // The listeners are replaced on every show, so the last caller receives all later events.
        // mstrDescription is set before clearInput, which displays it through showDescription.
        mScratchEvent = scratchEvent;
        mCouponEvent = couponEvent;
        mstrDescription = strDescription;
        mainDialog.show();

        // Each show starts in QPLAY form with empty fields.
        clearInput();

        // positive button action
        mbtnPositive.setOnClickListener(mPositiveClick);

        // enable or disable Other Button
        if (mbtnNeutral != null)
            mbtnNeutral.setVisibility(mblnShowOtherButton ? View.VISIBLE
                    : View.GONE);

        // The SMS offer opens on top of the card dialog only when this is true and the conditions
        // in showQplaySmsDialog hold.
        if (showSmsDialog)
            showQplaySmsDialog();
    }

    public void showCardListDialog(IScratchEvent scratchEvent,
            ICouponListener couponEvent, String strDescription,
            String strQplayDescription) {
        this.showCardListDialog(scratchEvent, couponEvent, strDescription,
                strQplayDescription, true);
    }

    /**
     * Requires setMainViewID, setCardDetailDialogId and createCardDetailDialog to have run. It is
     * also reached from onDialogClose when the detail dialog closes, with the stored descriptions.
     */
    public void showCardListDialog(IScratchEvent scratchEvent,
            ICouponListener couponEvent, String strDescription,
            String strQplayDescription, boolean showSmsDialog) {
        mScratchEvent = scratchEvent;
        mCouponEvent = couponEvent;
        this.mstrDescription = strDescription;
        this.mstrQplayDescription = strQplayDescription;

        cardListDialog.show();
        // Resets the detail dialog's fields while only the list is visible, so the next detail
        // dialog opens empty and in QPLAY input form.
        clearInput();

        mbtnPositive.setOnClickListener(mPositiveClick);

        if (showSmsDialog) {
            this.showQplaySmsDialog();
        }
    }

    // the offer to buy a Qplay card by SMS (the radio dialog only)
    private void showQplaySmsDialog() {
        // Only the radio mode offers the SMS purchase, and only when loadParam allows sending
        // without permission and QPLAY content is configured.
        if (cardDetailDialog == null && loadParam.canSendSMSWithoutPermission()
                && null != mstrQplayContentLevel1 && !"".equals(mstrQplayContentLevel1.trim())) {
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
            // The positive button opens the SMS app and tells the user, in a long toast, to take
            // the code from their messages; the negative button just closes the offer.
            qplaySmsDialog.show();
        }
    }

    // --- Event neutral and negative button
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles buttons of a standard DialogInterface. Only negative and neutral are forwarded
        // to the scratch listener, with 0, 1 and null; other button values do nothing.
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

    // the card list mode shows its messages in a ConfirmDialog, the radio
    // dialog mode in an AlertDialog
    private void showMessage(String message) {
        // Radio mode uses a plain AlertDialog with one close button. Card list mode builds a new
        // ConfirmDialog from the prepareConfirmDialog ids on each call.
        if (cardDetailDialog == null) {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
            alertbox.setMessage(message);
            alertbox.setNegativeButton("Đóng", null);
            alertbox.show();
            return;
        }
        final ConfirmDialog dialog = initConfirmDialog();
        dialog.setMessage(message);
        dialog.getPositiveButton().setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        // Only the positive button, which just closes the dialog, stays visible.
        dialog.getNegativeButton().setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Closes whichever input dialog the current mode uses; called after a successful top-up.
     */
    private void dismissCardDialog() {
        if (cardDetailDialog != null)
            cardDetailDialog.forceDismiss();
        else
            mainDialog.dismiss();
    }

    /**
     * Card list mode asks the detail dialog for its type, while radio mode reads the QPLAY radio.
     */
    private boolean isQplayCard() {
        if (cardDetailDialog != null)
            return cardDetailDialog.getCardType().equals(CardType.QPLAY);
        return rdQplay.isChecked();
    }

    // the message of a refused card; the wrong ones count towards the lock
    private void showCardFailure(int intResultCode, String strResultDescription) {
        // Stays null for any result code not listed below, and null is then passed to showMessage.
        String message = null;
        switch (intResultCode) {
        case RestClient.CODE_ERROR_UNKNOW:
            message = strResultDescription;
            break;
        case RestClient.CODE_ERROR_SERVER_UNKNOW:
            message = "Lỗi server, mời bạn quay lại sau!";
            break;
        case RestClient.CODE_ERROR_NETWORK_CONNECTION:
            message = "Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!";
            break;
        // Only this refusal and the next count towards the lock, each storing its time. Server,
        // network and unknown errors do not count.
        case RestClient.CODE_ERROR_NOT_EXISTS_CODE:
            message = "Thẻ không tồn tại hoặc đã được sử dụng!";
            sintWrongTimes++;
            sintLastWrongTimes = System.currentTimeMillis();
            break;
        case RestClient.CODE_ERROR_ALREADY_USED:
            message = "Thẻ đã được sử dụng!";
            sintWrongTimes++;
            sintLastWrongTimes = System.currentTimeMillis();
            break;
        }
        showMessage(message);
    }

    /**
     * RestClient result for a scratch card; the fields are cleared after the dialog closes. The
     * wrong-code count is left as it is; only onCouponSuccess resets it.
     */
    @Override
    public void onScratchSuccess(RestClient restClient, int intBehaviorCode,
            int intResultCode, String strCode) {
        // close main dialog
        dismissCardDialog();

        if (txtCode != null)
            txtCode.setText("");
        if (txtSeri != null)
            txtSeri.setText("");

        // Without a caller listener, the user gets a default success message. With one, the
        // listener receives the result unchanged and no message is shown here.
        if (mScratchEvent == null) {
            showMessage("Nạp thẻ thành công!\nVui lòng giữ lại thẻ để đối chiếu!");
        } else {
            mScratchEvent.onScratchSuccess(restClient, intBehaviorCode,
                    intResultCode, strCode);
        }
    }

    /**
     * Coupon failures go through the same showCardFailure, so both kinds of card share the
     * RestClient codes and the lock count.
     */
    @Override
    public void onScratchFailure(RestClient restClient, int intBehaviorCode,
            int intResultCode, String strResultDescription) {
        // display error message
        showCardFailure(intResultCode, strResultDescription);
    }

    /**
     * Deny and neutral events from the RestClient are not acted on; the caller's listeners get
     * those only from the buttons and onDialogClose.
     */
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
        // Checks run in this order and stop at the first failure, each showing its own message:
        // network, lock, empty code, format for the type, then type selection.
        String strScratchSeri = txtSeri.getText().toString().trim();

        // 1 > network
        if (!NetworkUtil.haveInternet(mContext)) {
            showMessage("Không tìm thấy kết nối mạng Internet! Bạn phải bật mạng Internet lên (Wifi/3G/GPRS)");
            return false;
        }

        // Validate Wrong times
        // - Denny request to wait 30 mins if wrong input 3 times
        if (sintWrongTimes >= 3) {
            long intCurrentTimes = System.currentTimeMillis();
            // Math.abs treats a clock set back the same as elapsed time. Remaining minutes round
            // up: 10 min 30 s after the last wrong code gives (1800000 - 630000) / 1000 / 60 + 1 =
            // 1170 / 60 + 1 = 19 + 1 = 20.
            if (Math.abs(sintLastWrongTimes - intCurrentTimes) < MILISECONDS_30_MINS) {
                long remainTimes = (MILISECONDS_30_MINS - Math
                        .abs(sintLastWrongTimes - intCurrentTimes)) / 1000 / 60 + 1;

                // The value is clamped to 1 to 30 minutes for the message.
                if (remainTimes > 30)
                    remainTimes = 30;
                if (remainTimes <= 0)
                    remainTimes = 1;

                showMessage("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau " + remainTimes + " phút!");
                return false;
            } else {// reset to new cycle
                // After 30 minutes the count starts again from zero with a fresh timestamp, and
                // validation continues.
                sintWrongTimes = 0;
                sintLastWrongTimes = System.currentTimeMillis();
            }
        }

        // 1> Ma the khong dc de rong
        if (strScratchCode == null || "".equals(strScratchCode)) {
            txtCode.requestFocus();
            showMessage("Mã số thẻ cào không được để trống!");
            return false;
        }

        // Scratch codes must be 12 to 14 digits: an 11-digit code fails the length test, and
        // "12345678901a" fails the digit test. The serial must have at least 9 letters or digits.
        if (!isQplayCard()) {
            // 2> Ma the dai 12 den 14 ky tu
            if (!(strScratchCode.length() >= 12 && strScratchCode.length() <= 14)) {
                txtCode.requestFocus();
                showMessage("Mã số thẻ cào phải dài 12 đến 14 chữ số!");
                return false;
            }

            // 3 > Ma phai la chu so
            if (!Pattern.matches("^\\d+$", strScratchCode)) {
                txtCode.requestFocus();
                showMessage("Mã số thẻ cào phải là chữ số!");
                return false;
            }

            // 4 > ma seri khong rong
            if (strScratchSeri == null || "".equals(strScratchSeri)) {
                txtSeri.requestFocus();
                showMessage("Số seri không được để trống!");
                return false;
            }

            // 5 > ma seri >= 9 ky tu
            if (strScratchSeri.length() < 9) {
                txtSeri.requestFocus();
                showMessage("Số seri phải có ít nhất 9 ký tự!");
                return false;
            }

            // 6 ma seri la chu so chu cai
            if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchSeri)) {
                txtSeri.requestFocus();
                showMessage("Số seri chỉ được chứa chữ cái hoặc chữ số!");
                return false;
            }
        } else {

            // 2> Ma qplay dung 6 ky tu
            if (!(strScratchCode.length() == 6)) {
                showMessage("Mã số thẻ qplay phải dài 6 ký tự!");
                return false;
            }

            // 3 > Ma phai la chu so hoac chu la chu so + abc ( (0-9, a-z, A-Z)
            if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchCode)) {
                showMessage("Mã số qplay phải là dạng ký tự hoặc chữ số (0-9, A-Z)!");
                return false;
            }
        }

        // 7 > Phai chon loai the cao (the card list mode always has one)
        if (cardDetailDialog == null && !rdVina.isChecked() && !rdMobi.isChecked()
                && !rdViettel.isChecked() && !rdQplay.isChecked()) {
            showMessage("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!");
            return false;
        }

        // }---

        return true;
    }

    // disable or enable Other Button
    public void hideOtherButton() {
        // Takes effect the next time showCardDialog runs.
        mblnShowOtherButton = false;
    }

    public void showOtherButton() {
        mblnShowOtherButton = true;
    }

    /**
     * A successful coupon clears the wrong-code count and restarts its timestamp before the input
     * dialog closes.
     */
    @Override
    public void onCouponSuccess(CouponClient couponClient,
            int intBehaviorCode, int intResultCode, String strCode) {
        // reset wrong times count
        sintWrongTimes = 0;
        sintLastWrongTimes = System.currentTimeMillis();

        // close main dialog
        dismissCardDialog();

        // Same rule as onScratchSuccess: the default message appears only when no caller listener
        // is set.
        if (mCouponEvent == null) {
            showMessage("Nạp thẻ thành công");
        } else {
            mCouponEvent.onCouponSuccess(couponClient, intBehaviorCode,
                    intResultCode, strCode);
        }
    }

    @Override
    public void onCouponFailure(CouponClient couponClient,
            int intBehaviorCode, int intResultCode, String strResultDescription) {
        // display error message
        showCardFailure(intResultCode, strResultDescription);
    }

    /**
     * Deny and neutral events from the coupon client are not acted on.
     */
    @Override
    public void onCouponDeny(CouponClient couponClient, int intBehaviorCode,
            int intResultCode, String strResultDescription) {

    }

    @Override
    public void onCouponNeural(CouponClient couponClient,
            int intBehaviorCode, int intResultCode, String strResultDescription) {

    }

    /**
     * Closing the list reports a neutral event with result code 0 to the scratch listener. Closing
     * the detail dialog reopens the list with the stored descriptions and clears the detail fields
     * through showCardListDialog.
     */
    @Override
    public void onDialogClose(TemplateDialog dialog) {
        if (dialog instanceof CardListDialog) {
            if (mScratchEvent != null) {
                mScratchEvent.onScratchNeural(restClient, 0, 0, null);
            }
        } else if (dialog instanceof CardDetailDialog) {
            showCardListDialog(mScratchEvent, mCouponEvent,
                    this.mstrDescription, this.mstrQplayDescription);
        }
    }

    private ConfirmDialog initConfirmDialog() {
        // Requires an Activity context and the ids set by prepareConfirmDialog.
        ConfirmDialog dialog = new ConfirmDialog((Activity) mContext);
        dialog.prepare(confirmLayoutId, confirmCloseBtnId,
                confirmOkBtnId, confirmCancelBtnId, confirmTitleId,
                confirmMessageId);

        return dialog;
    }

    /**
     * Stores the ConfirmDialog ids used for card list mode messages. Call it before any message
     * can appear in that mode, since initConfirmDialog reads them each time.
     */
    public void prepareConfirmDialog(int resLayoutID, int idBtnClose,
            int idBtnOK, int idBtnCancel, int idTitle, int idMessage) {
        this.confirmLayoutId = resLayoutID;
        this.confirmCloseBtnId = idBtnClose;
        this.confirmOkBtnId = idBtnOK;
        this.confirmCancelBtnId = idBtnCancel;
        this.confirmTitleId = idTitle;
        this.confirmMessageId = idMessage;
    }
}
