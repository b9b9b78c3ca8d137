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

public class QplayContentLayout extends RelativeLayout {
	protected RelativeLayout mMainView;
	private Activity mContext;
	private Toast mToast;

	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		int lastdriff = -100;

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			mMainView.getWindowVisibleDisplayFrame(r);
			int heightDiff = mMainView.getRootView().getHeight() - (r.bottom - r.top);
			if (heightDiff < lastdriff && heightDiff == 0) {
				requestFocus();
				lastdriff = -100;
			} else {
				lastdriff = heightDiff;
			}
		}
	};

	public void onBackPressed() {
		finish();
	}

	private OnKeyListener mOnKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
			if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
				switch (arg1) {
					case KeyEvent.KEYCODE_BACK:
						onBackPressed();
						return true;
				}
			}

			return false;
		}
	};

	public QplayContentLayout(Activity context) {
		super(context);

		mContext = context;

		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mMainView = new RelativeLayout(getContext());

		setOnKeyListener(mOnKeyListener);
		mMainView.setOnKeyListener(mOnKeyListener);

		addView(mMainView);

		setVisibility(GONE);
	}

	public void setContentView(int pChildViewID) {
		View infView = View.inflate(mContext, pChildViewID, null);

		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		infView.setLayoutParams(mLayoutParam);
		setContentView(infView);
	}

	public void setContentView(View pChildView) {
		pChildView.setOnKeyListener(mOnKeyListener);

		mMainView.addView(pChildView);
	}

	public void addCustomView(View pChildView) {
		pChildView.setOnKeyListener(mOnKeyListener);

		mMainView.addView(pChildView);
	}

	public View findView(int resourceID) {
		return mMainView.findViewById(resourceID);
	}

	public void show() {
		setVisibility(VISIBLE);

		mMainView.setFocusableInTouchMode(true);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		((ViewGroup) mContext.getWindow().getDecorView().getRootView()).addView(this);

		getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

		bringToFront();

		mMainView.requestFocus();
	}

	public Activity getActivity() {
		return mContext;
	}

	@Override
	public void removeAllViews() {
		mMainView.removeAllViews();
	}

	public void dismiss() {
		getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);

		((ViewGroup) mContext.getWindow().getDecorView().getRootView()).removeView(this);

		setVisibility(GONE);
	}

	public void finish() {
		dismiss();

		mGlobalLayoutListener = null;

		if (mMainView != null) {
			mMainView.removeAllViews();
			mMainView = null;
		}
	}

	public boolean isFinished() {
		if (mMainView == null) {
			return true;
		}

		return false;
	}

	public void showToast(final String message) {
		if (message == null) {
			return;
		}

		if (mToast == null) {
			mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}

		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mToast.show();
			}
		});
	}
}
