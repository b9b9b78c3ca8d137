/*
 * Base class for the payment dialogs, using a full-screen, translucent, no-title theme. The
 * constructor loads three typefaces, regular, bold and italic. Each one comes first from an asset
 * under fonts/; if that yields null, it falls back to a raw resource of the same base name copied
 * into the cache folder. A font that loads neither way stays null. dismiss notifies an optional
 * DialogEventListener, forceDismiss closes silently, and the back key routes through dismiss so
 * the listener fires.
 */
package vn.calridor.util.payment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TemplateDialog extends Dialog {
	protected DialogEventListener eventListener;
	protected Typeface tf = null, tfBold = null, tfItalic = null;
	
	public TemplateDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		// An asset that is missing or fails to load is ignored. tf stays null, which triggers the
		// raw-resource fallback below.
		try {
			tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/payment_text.ttf");
		} catch (Exception e) {}

		if (tf == null) {
			// The raw resource is looked up by name in the app's own package.
			tf = FileStreamTypeface(context.getResources().getIdentifier("payment_text", "raw", context.getPackageName()), "payment_text");
		}
		
		try {
			tfBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/payment_text_bold.ttf");
		} catch (Exception e) {}
		
		if (tfBold == null) {
			tfBold = FileStreamTypeface(context.getResources().getIdentifier("payment_text_bold", "raw", context.getPackageName()), "payment_text_bold");
		}

		try {
			tfItalic = Typeface.createFromAsset(getContext().getAssets(), "fonts/payment_text_italic.ttf");
		} catch (Exception e) {}
		
		if (tfItalic == null) {
			tfItalic = FileStreamTypeface(context.getResources().getIdentifier("payment_text_italic", "raw", context.getPackageName()), "payment_text_italic");
		}
	}

	// Copies a raw font resource to the app's cache folder and loads it from there
	private Typeface FileStreamTypeface(int resource, String fileName) {
		// If the cache subfolder can't be created, null is returned and the font stays unset.
		String path = getContext().getCacheDir().getAbsolutePath() + "/data/lib/temp";
		File f = new File(path);
		if (!f.exists()){
			if (!f.mkdirs())
				return null;
		}
		path += "/"+ fileName;
		File tempFile = new File(path);
		// A copy left in the cache from earlier is reused. If it fails to load, it is deleted and
		// rewritten from the raw resource below.
		if (tempFile.exists()){
			try {
				return Typeface.createFromFile(tempFile);
			} catch (Exception ex) {
				ex.printStackTrace();
				tempFile.delete();
			}
		} else {
			// A missing file is created empty first. The copy below then fills it.
			try {
				tempFile.getParentFile().mkdirs();
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		int size;
		InputStream inputStream = getContext().getResources().openRawResource(resource);
		try {
			// The buffer is sized by available(). The loop writes each chunk until read returns 0
			// or -1.
			size = inputStream.available();

			byte[] buffer = new byte[size];
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
			int len = 0;
			while ((len = inputStream.read(buffer))>0)
				bos.write(buffer, 0, len);
			bos.close();

			// Any IOException while copying or loading falls through to return null.
			return Typeface.createFromFile(tempFile);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The resource stream is closed on every path, including failures.
			try {
				inputStream.close();
			} catch (IOException e) {}
		}
		return null;
	}
	
	public void setEventListener(DialogEventListener eventListener) {
		this.eventListener = eventListener;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// The listener runs after the window has closed. With no listener set, dismiss simply
		// closes.
		if (eventListener != null) {
			eventListener.onDialogClose(this);
		}
	}
	
	public void forceDismiss() {
		super.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		// Calling this.dismiss lets subclass overrides and the close listener apply to the back
		// key too.
		this.dismiss();
	}
}
