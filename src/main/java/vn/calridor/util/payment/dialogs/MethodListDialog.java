/*
 * Shows a full-screen picker of payment methods with SMS, WAP-charging and card rows. prepare
 * inflates the layout, loads each row's label from a string resource, parses it as HTML, and
 * applies the regular, bold and italic fonts. Setting a row's click listener also makes that row
 * visible. To offer only some methods, call hideAll and then set listeners only for the rows you
 * want. Every row field is null until prepare has run.
 */
package vn.calridor.util.payment.dialogs;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MethodListDialog extends TemplateDialog {
	private Button btnClose;
	private LinearLayout btnSms, btnWapCharging, btnCard;
	private TextView txvSms, txvWapcharging, txvCard;

	public MethodListDialog(Activity context) {
		super(context);
	}
	
	public MethodListDialog prepare(int id_layout,
			int id_button_close,
			int id_button_sms, 
			int id_button_wapcharging,
			int id_button_card, 
			int id_textview_title,
			int id_textview_sms,
			int id_textview_wapcharging, 
			int id_textview_card,
			int id_textview_caption,
			int id_string_sms,
			int id_string_wapcharging,
			int id_string_card){
		
		View mInflatedView = View.inflate(getContext(), id_layout, null);
		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mInflatedView.setLayoutParams(mLayoutParam);
		setContentView(mInflatedView);
		
		btnClose = (Button) findViewById(id_button_close);
		btnSms = (LinearLayout) findViewById(id_button_sms);
		btnWapCharging = (LinearLayout) findViewById(id_button_wapcharging);
		btnCard = (LinearLayout) findViewById(id_button_card);
		
		txvSms = (TextView) findViewById(id_textview_sms);
		txvWapcharging = (TextView) findViewById(id_textview_wapcharging); 
		txvCard = (TextView) findViewById(id_textview_card);
		
		// getString throws Resources.NotFoundException if the id does not name a string. The label
		// is parsed as HTML so the resource can carry markup.
		String stringSms = getContext().getResources().getString(id_string_sms);
		txvSms.setTypeface(tf);
		txvSms.setText(Html.fromHtml(stringSms));
		
		String stringWapCharging = getContext().getResources().getString(id_string_wapcharging);
		txvWapcharging.setTypeface(tf);
		txvWapcharging.setText(Html.fromHtml(stringWapCharging));
		
		String stringCard = getContext().getResources().getString(id_string_card);
		txvCard.setTypeface(tf);
		txvCard.setText(Html.fromHtml(stringCard));
		
		((TextView) findViewById(id_textview_title)).setTypeface(tfBold);
		
		((TextView) findViewById(id_textview_caption)).setTypeface(tfItalic);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
		return this;
	}
	
	public void setSmsClickListener(View.OnClickListener clickListener) {
		// Attaching a listener reveals the row even if hideSms or hideAll hid it earlier.
		btnSms.setVisibility(View.VISIBLE);
		btnSms.setOnClickListener(clickListener);
	}
	
	public void setWapChargingClickListener(View.OnClickListener clickListener) {
		btnWapCharging.setVisibility(View.VISIBLE);
		btnWapCharging.setOnClickListener(clickListener);
	}
	
	public void setCardClickListener(View.OnClickListener clickListener) {
		btnCard.setVisibility(View.VISIBLE);
		btnCard.setOnClickListener(clickListener);
	}
	
	/**
	 * Hides all three method rows. The setters and show methods bring individual rows back.
	 */
	public void hideAll() {
		hideSms();
		hideCard();
		hideWapCharging();
	}
	
	public void hideSms() {
		btnSms.setVisibility(View.GONE);
	}
	
	public void hideWapCharging() {
		btnWapCharging.setVisibility(View.GONE);
	}
	
	public void hideCard() {
		btnCard.setVisibility(View.GONE);
	}
	
	public void showSms() {
		btnSms.setVisibility(View.VISIBLE);
	}
	
	public void showWapCharging() {
		btnWapCharging.setVisibility(View.VISIBLE);
	}
	
	public void showCard() {
		btnCard.setVisibility(View.VISIBLE);
	}
}
