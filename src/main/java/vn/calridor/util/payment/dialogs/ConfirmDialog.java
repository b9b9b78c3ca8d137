/*
 * Shows a confirmation dialog with a title, an HTML message, OK and Cancel buttons, and a close
 * button. The OK and Cancel buttons get no listeners here; callers attach them through the
 * getters. The back key closes the dialog only while the cancelable flag is true.
 */
package vn.calridor.util.payment.dialogs;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ConfirmDialog extends TemplateDialog {
	private boolean cancelable;
	private Button btnClose, btnOk, btnCancel;
	private TextView txvTitle, txvMessage;
	
	public ConfirmDialog(Activity context) {
		super(context);
	}
	
	public ConfirmDialog prepare(int id_layout,
			int id_button_close, 
			int id_button_ok, 
			int id_button_cancel,
			int id_textview_title, 
			int id_textview_message){
		// Returns early while visible, so the widgets of a showing dialog are not replaced.
		if (this.isShowing()) return this;
		
		View mInflatedView = View.inflate(getContext(), id_layout, null);
		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mInflatedView.setLayoutParams(mLayoutParam);
		
		setContentView(mInflatedView);
		
		btnClose = (Button) findViewById(id_button_close);
		btnOk = (Button) findViewById(id_button_ok);
		btnCancel = (Button)findViewById(id_button_cancel);
		txvMessage = (TextView) findViewById(id_textview_message);
		txvTitle = (TextView) findViewById(id_textview_title);
		
		txvTitle.setTypeface(tfBold);
		txvMessage.setTypeface(tf);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		// prepare resets the flag to true. A setCancelable call therefore has to come after
		// prepare to take effect.
		cancelable = true;
		return this;
	}
	
	public Button getPositiveButton() {
		return btnOk;
	}
	
	public Button getNegativeButton() {
		return btnCancel;
	}
	
	public void setMessage(String description) {
		txvMessage.setText(Html.fromHtml(description));
	}
	
	public void setTitle(String title) {
		txvTitle.setText(title);
	}
	
	/**
	 * This replaces Dialog.setCancelable without calling it. Only onBackPressed below reads the
	 * flag, and Dialog's own cancel setting is left unchanged.
	 */
	public void setCancelable(boolean b) {
		cancelable = b;
	}
	
	@Override
	public void onBackPressed() {
		// When the flag is false, the back key is ignored. When it is true,
		// TemplateDialog.onBackPressed calls dismiss, which notifies the listener.
		if (cancelable) super.onBackPressed();
	}
	
	@Override
	public void forceDismiss() {
		// Closes without notifying the DialogEventListener.
		super.forceDismiss();
	}
}
