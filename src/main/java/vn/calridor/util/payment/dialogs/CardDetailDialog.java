/*
 * Shows a full-screen dialog for entering a prepaid card's code and serial. prepare inflates the
 * caller's layout by resource id, finds the widgets, applies the fonts loaded by TemplateDialog,
 * and wires the close and clear buttons. show(CardType) then resets both fields, sets the title
 * and input mode for the chosen card type, and displays the dialog. prepare must run before show
 * or any getter, because every widget field stays null until then. The top-up button gets no
 * listener here; callers attach one through getPositiveButton and read the chosen type through
 * getCardType.
 */
package vn.calridor.util.payment.dialogs;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CardDetailDialog extends TemplateDialog {
	private CardType cardType;
	
	private Button btnTopUp, btnClose, btnClear;
	private EditText edtCode, edtSeri;
	private TextView txvMessage, txvQplayDescription, txvTitle;

	private int idVinaString, idMobiString, idViettelString, idQplayString;
	
	public static enum CardType {
		VINA,
		MOBI,
		VIETTEL,
		QPLAY
	}
	
	public CardDetailDialog(Context context) {
		super(context);
	}
	
	public CardDetailDialog prepare(int id_layout,
			int id_button_close, 
			int id_button_clear,
			int id_button_topup, 
			int id_textview_title,
			int id_edittext_code,
			int id_edittext_seri,
			int id_textview_qplay_description,
			int id_textview_message,
			int id_string_vina,
			int id_string_mobi,
			int id_string_viettel,
			int id_string_qplay){
		// A dialog that is already visible keeps its current views and listeners. The string ids
		// passed in this call are also ignored, so the titles stay as before.
		if (this.isShowing()) return this;
		
		View mInflatedView = View.inflate(getContext(), id_layout, null);
		// The inflated root fills the dialog window and is centred in it.
		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mInflatedView.setLayoutParams(mLayoutParam);
		
		setContentView(mInflatedView);
		
		btnClose = (Button) findViewById(id_button_close);
		btnClear = (Button) findViewById(id_button_clear);
		btnTopUp = (Button) findViewById(id_button_topup);
		
		edtCode = (EditText) findViewById(id_edittext_code);
		edtSeri = (EditText) findViewById(id_edittext_seri);

		txvQplayDescription = (TextView) findViewById(id_textview_qplay_description);
		txvMessage = (TextView) findViewById(id_textview_message);
		txvTitle = (TextView) findViewById(id_textview_title);
		
		txvTitle.setTypeface(this.tfBold);
		txvQplayDescription.setTypeface(this.tfBold);

		txvMessage.setTypeface(this.tfItalic);
		
		edtCode.setTypeface(this.tf);
		edtSeri.setTypeface(this.tf);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// Clear only empties the two input fields. It does not touch the message text.
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				edtCode.setText("");
				edtSeri.setText("");				
			}
		});
		
		// Only the string resource ids are stored here. show resolves them through setText(int)
		// each time it runs.
		idVinaString = id_string_vina;
		idMobiString = id_string_mobi;
		idViettelString = id_string_viettel;
		idQplayString = id_string_qplay;
		return this;
	}
	
	public CardType getCardType() {
		return cardType;
	}

	public void show(CardType _type) {
		// The type is kept so that a top-up handler can later learn which card was entered.
		cardType = _type;
		
		// Emptying the fields stops a code typed for an earlier card from carrying over to the
		// next one.
		edtCode.setText("");
		edtSeri.setText("");
		
		// The three carrier cases differ only in title: each shows the serial field and a numeric
		// keypad. QPLAY hides the serial field, shows the description, and switches the code field
		// to uppercase text. A null type throws NullPointerException here, before the dialog
		// appears.
		switch (_type) {
		case VINA:
			txvTitle.setText(idVinaString);
			txvQplayDescription.setVisibility(View.GONE);
			edtSeri.setVisibility(View.VISIBLE);
			edtCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case MOBI:
			txvTitle.setText(idMobiString);
			txvQplayDescription.setVisibility(View.GONE);
			edtSeri.setVisibility(View.VISIBLE);
			edtCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case VIETTEL:
			txvTitle.setText(idViettelString);
			txvQplayDescription.setVisibility(View.GONE);
			edtSeri.setVisibility(View.VISIBLE);
			edtCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case QPLAY:
			txvTitle.setText(idQplayString);
			txvQplayDescription.setVisibility(View.VISIBLE);
			edtSeri.setVisibility(View.GONE);
			edtCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			break;
		}
		
		// TemplateDialog does not override show, so this is the plain Dialog.show.
		super.show();
	}
	
	public TextView getDescriptionTextView() {
		return txvQplayDescription;
	}
	
	public Button getPositiveButton() {
		return btnTopUp;
	}
	
	public EditText getCodeTextView() {
		return edtCode;
	}
	
	public EditText getSeriTextView() {
		return edtSeri;
	}
	
	/**
	 * The message is parsed as HTML. Selecting the view lets it scroll when the layout sets it to
	 * marquee.
	 */
	public void setMessage(String description) {
		txvMessage.setText(Html.fromHtml(description));
		txvMessage.setSelected(true);
	}
}
