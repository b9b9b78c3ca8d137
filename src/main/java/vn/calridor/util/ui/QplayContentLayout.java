package vn.calridor.util.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Overlay view attached straight onto the activity's decor view, not a separate window. It starts
 * GONE, and only show() attaches it.
 */
public class QplayContentLayout extends RelativeLayout {

	protected Activity mContext = null;
	private Toast mToast;
	protected RelativeLayout mMainView;
	/**
	 * When back button on android is pressed
	 */
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * Create a new full-screen content layout, hidden until shown
	 * 
	 * @param context
	 */

	public QplayContentLayout(Activity context) {
		super(context);

		mContext = context;
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		mMainView = new RelativeLayout(getContext());
		
		// The Back listener goes on this view, the main view and every added child, because key
		// events reach only the focused view.
		setOnKeyListener(mOnKeyListener);
		
		mMainView.setOnKeyListener(mOnKeyListener);
		
		this.addView(mMainView);

		this.setVisibility(GONE);
	}

	/**
	 * Set contentView according to layout ID
	 * 
	 * @param child
	 */
	public void setContentView(int child) {
		View inflatedView = View.inflate(mContext, child, null);

		LayoutParams mLayoutParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		inflatedView.setLayoutParams(mLayoutParam);

		setContentView(inflatedView);
	}
	

	/**
	 * 
	 * Set contentView according to view
	 * 
	 * @param child
	 */
	public void setContentView(View child) {
		// Each child gets the same key listener so that Back still closes the layout while that
		// child holds focus.
		child.setOnKeyListener(mOnKeyListener);
		this.mMainView.addView(child);
	}
	
	public void addCustomView(View child){
			child.setOnKeyListener(mOnKeyListener);
			this.mMainView.addView(child);
	}

	/**
	 * 
	 * Find view according to ID
	 * 
	 * @param id
	 * @return View
	 */
	public View findView(int id) {
		return this.mMainView.findViewById(id);
	}

	private OnKeyListener mOnKeyListener = new OnKeyListener() {
		public boolean onKey(View mView, int keyCode, KeyEvent event) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {

				case KeyEvent.KEYCODE_BACK:
					onBackPressed();
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * 
	 * Show the layout on top of the activity's window
	 */
	public void show() {
		this.setVisibility(VISIBLE);
		this.mMainView.setFocusableInTouchMode(true);
		
		// consume all touches so they don't reach views underneath
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		((ViewGroup) mContext.getWindow().getDecorView().getRootView()).addView(QplayContentLayout.this);
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				mGlobalLayoutListener);
		this.bringToFront();
		this.mMainView.requestFocus();
	}

	// regains focus when the soft keyboard has been closed
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		// -100 is lower than any real height difference, so the first layout pass never counts as
		// the keyboard closing. For example, 600 then 0 refocuses, while 0 then 0 does nothing.
		int lastDiff = -100;

		public void onGlobalLayout() {
			Rect r = new Rect();
			mMainView.getWindowVisibleDisplayFrame(r);
			int heightDiff = mMainView.getRootView().getHeight()
					- (r.bottom - r.top);
			// Refocus happens only when the difference falls to exactly zero from a larger value.
			if (heightDiff < lastDiff && heightDiff == 0) {
				QplayContentLayout.this.requestFocus();

				lastDiff = -100;
			} else {
				lastDiff = heightDiff;
			}
		}
	};
	
	public Activity getActivity(){
		return mContext;
	}

	/**
	 * 
	 * Remove the layout from the activity's window
	 */
	public void dismiss() {
		this.getViewTreeObserver().removeGlobalOnLayoutListener(
				mGlobalLayoutListener);
		((ViewGroup) mContext.getWindow().getDecorView().getRootView()).removeView(QplayContentLayout.this);
		this.setVisibility(GONE);
	}

	/**
	 * remove view and release all resources of view
	 */
	public void finish() {
		// finish() cannot be undone. It nulls mMainView, so setContentView, findView and show()
		// cannot be used afterward.
		this.dismiss();
		mGlobalLayoutListener = null;

		if (mMainView != null) {
			mMainView.removeAllViews();
			mMainView = null;
		}
	}

	/**
	 * 
	 * @return true once finish() has released the view
	 */
	public boolean isFinished() {
		// A null mMainView is the only marker that finish() has run.
		if (mMainView == null) {
			return true;
		}
		return false;
	}

	public void showToast(final String message) {
		if (message != null) {
			// Posted to the UI thread so callers on any thread can use it. One Toast is reused, so
			// quick messages replace its text instead of queueing.
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);

					} else {
						mToast.setText(message);
					}

					mToast.show();
				}
			});
		}
	}

}
