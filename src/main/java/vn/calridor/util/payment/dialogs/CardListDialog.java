/*
 * Shows a full-screen picker that lists four card kinds as tappable rows. prepare inflates the
 * layout, applies the regular font to each row label, and makes the close button dismiss the
 * dialog. Callers then attach a listener to each row and choose which rows appear with the hide
 * and show methods. Unlike CardDetailDialog and ConfirmDialog, prepare has no isShowing check, so
 * calling it again rebuilds the content even while the dialog is visible. Every row field is null
 * until prepare has run.
 */
package vn.calridor.util.payment.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CardListDialog extends TemplateDialog {
	private Button btnClose;
	private LinearLayout btnMobi, btnVina, btnViettel, btnQplay;
	
	public CardListDialog(Activity context) {
		super(context);
	}
	
	public CardListDialog prepare(int id_layout,
			int id_button_close, 
			int id_button_vina, 
			int id_button_mobi, 
			int id_button_viettel, 
			int id_button_qplay,
			int id_textview_title, 
			int id_textview_vina, 
			int id_textview_mobi, 
			int id_textview_viettel, 
			int id_textview_qplay, 
			int id_textview_caption){
		
		View mInflatedView = View.inflate(getContext(), id_layout, null);
		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mInflatedView.setLayoutParams(mLayoutParam);
		setContentView(mInflatedView);
		
		btnClose = (Button) findViewById(id_button_close);
		// The rows are LinearLayouts used as click targets rather than Buttons.
		btnVina = (LinearLayout) findViewById(id_button_vina);
		btnMobi = (LinearLayout) findViewById(id_button_mobi);
		btnViettel = (LinearLayout) findViewById(id_button_viettel);
		btnQplay = (LinearLayout) findViewById(id_button_qplay);
		
		((TextView) findViewById(id_textview_vina)).setTypeface(tf);
		((TextView) findViewById(id_textview_mobi)).setTypeface(tf);
		((TextView) findViewById(id_textview_viettel)).setTypeface(tf);
		((TextView) findViewById(id_textview_qplay)).setTypeface(tf);
		
		// dismiss is TemplateDialog's override, so closing this way also notifies any
		// DialogEventListener.
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});		
		return this;
	}

	/**
	 * Each setter replaces the row's previous listener. It does not change the row's visibility,
	 * unlike the listener setters in MethodListDialog.
	 */
	public void setMobiClickListener(View.OnClickListener clickListener) {
		btnMobi.setOnClickListener(clickListener);
	}
	
	public void setVinaClickListener(View.OnClickListener clickListener) {
		btnVina.setOnClickListener(clickListener);
	}
	
	public void setViettelClickListener(View.OnClickListener clickListener) {
		btnViettel.setOnClickListener(clickListener);
	}
	public void setQplayClickListener(View.OnClickListener clickListener) {
		btnQplay.setOnClickListener(clickListener);
	}
	/**
	 * To show just a subset of cards, call hideAll and then the show methods for the wanted rows.
	 */
	public void hideAll() {
		hideMobi();
		hideVina();
		hideViettel();
		hideQplay();
	}
	public void hideMobi() {
		btnMobi.setVisibility(View.GONE);
	}
	public void hideVina() {
		btnVina.setVisibility(View.GONE);
	}
	public void hideViettel() {
		btnViettel.setVisibility(View.GONE);
	}
	public void hideQplay() {
		btnQplay.setVisibility(View.GONE);
	}
	public void showMobi() {
		btnMobi.setVisibility(View.VISIBLE);
	}
	public void showVina() {
		btnVina.setVisibility(View.VISIBLE);
	}
	public void showViettel() {
		btnViettel.setVisibility(View.VISIBLE);
	}
	public void showQplay() {
		btnQplay.setVisibility(View.VISIBLE);
	}
}
