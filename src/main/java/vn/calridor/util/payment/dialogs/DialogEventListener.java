/*
 * Callback that TemplateDialog.dismiss invokes after closing, passing the dialog that closed.
 */
package vn.calridor.util.payment.dialogs;

public interface DialogEventListener {
	void onDialogClose(TemplateDialog dialog);
}
