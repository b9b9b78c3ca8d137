/*
 * Shows a confirmation layout for sending one achievement to the network and reports the outcome
 * to an IQplayAchievementListener. Pressing OK asks the listener whether sending is allowed, then
 * reloads the user id from the login preferences. If there is no id, a QplayAccountDialog opens
 * and its login callback starts the send. Otherwise a blocking progress dialog appears and
 * NetworkAchievementAdapter posts the achievement. The HTTP callbacks notify the listener on the
 * UI thread and close the layout, and Cancel or back reports a deny instead.
 */
package vn.calridor.util.achievement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import vn.calridor.game.util.SunUtil;
import vn.calridor.util.achievement.manager.network.NetworkAchievementAdapter;
import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.qplaylogin.weblogin.IQplayAccountEvent;
import vn.calridor.util.qplaylogin.weblogin.QplayAccountDialog;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.ui.QplayContentLayout;

public class BasicSendAchievementDialog extends QplayContentLayout implements HttpEventListener, IQplayAccountEvent {

	/**
	 * Replaced by prepareUserInfo on every OK press, or by the id from onLoginSuccess, before any
	 * send uses it.
	 */
	private String mstrUserId;
	private IQplayAchievementListener mAchievementEvent;
	private AchievementDialogContent mDialogContent;
	QplayAchievementElement mAchievement;
	private ProgressDialog mProgressDialog;

	public BasicSendAchievementDialog(Activity context, IQplayAchievementListener achievementEvent,
			AchievementDialogContent dialogContent, QplayAchievementElement achievement, String strUserId) {
		super(context);
		// Alpha 0x99 gives a partly see-through white backdrop behind the dialog content.
		this.setBackgroundColor(Color.parseColor("#99ffffff"));
		mAchievementEvent = achievementEvent;
		mDialogContent = dialogContent;

		mstrUserId = strUserId;
		if (mDialogContent != null) {
			setContentView(mDialogContent.idLayoutRoot);
			mMainView.findViewById(mDialogContent.idBtnOk).setOnClickListener(this.mOnClickListener);
			mMainView.findViewById(mDialogContent.idBtnCancel).setOnClickListener(this.mOnClickListener);
		}

		setAchievement(achievement);
	}

	public void setAchievement(QplayAchievementElement achievement) {
		mAchievement = achievement;

		// The achievement image is downscaled on screens whose shorter side is under 480 px and
		// never enlarged: a 320x480 screen gives 320/480 ≈ 0.67, while 720x1280 gives 1.5, which
		// is capped to 1.
		ImageView mImgAchievement = (ImageView) mMainView.findViewById(mDialogContent.idImgAchievement);
		DisplayMetrics mDisplayMetrics = this.getActivity().getResources().getDisplayMetrics();
		int iScreenRes = Math.min(mDisplayMetrics.heightPixels, mDisplayMetrics.widthPixels);

		float fScale = (float) iScreenRes / 480;
		if (fScale > 1)
			fScale = 1f;

		Bitmap imgAchievement = SunUtil.getBitmapFromAsset(this.getActivity(), achievement.getImageName(), fScale);

		// When the asset cannot be loaded, the image view keeps whatever it showed before.
		if (imgAchievement != null) {
			mImgAchievement.setImageBitmap(imgAchievement);
		}
	}

	/**
	 * Nothing is shown until an achievement has been set.
	 */
	public void show() {
		if (mAchievement != null)
			super.show();
	}

	private void initProgressDialog() {
		// Any earlier progress dialog is dismissed first, so at most one is held at a time.
		releaseProgressDialog();

		mProgressDialog = new ProgressDialog(this.getActivity());
		mProgressDialog.setCancelable(false);

		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the first press of the search key and lets other keys through, so the
				// non-cancelable dialog stays up until a network callback releases it.
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}

	private void releaseProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	private Animation initAnimation() {
		// Spins a full turn about the view's own centre every 5 seconds, restarting forever and
		// easing in and out on each turn.
		Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(5000);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		return rotate;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			// Buttons are told apart by comparing the clicked view's id with the resource ids from
			// the content object.
			if (id == mDialogContent.idBtnOk) {// ok
				checkAndSend();
			} else if (id == mDialogContent.idBtnCancel) {// cancel
				onBackPressed();
			}
		};
	};

	public void onBackPressed() {
		// The listener hears the deny before the layout closes; both Cancel and back go through
		// here.
		mAchievementEvent.onSendAchievementDeny(null, mAchievement, QplayAchievementUserInfo.TYPE_NETWORK);
		super.onBackPressed();
	}

	QplayAccountDialog loginDialog;

	public void showLoginDialog() {
		loginDialog = new QplayAccountDialog(this.getActivity(), this);
		loginDialog.show();
	}

	private void checkAndSend() {

		// The listener can veto the send, in which case nothing further happens and the layout
		// stays open.
		if (mAchievementEvent.onValidBeforeSendAchievement(null, mAchievement, QplayAchievementUserInfo.TYPE_NETWORK)) {

			prepareUserInfo();
			// An empty or null id means no stored login, so the user must log in before the send.
			if (mstrUserId == null || mstrUserId.equals("")) {
				showLoginDialog();
			} else
				doSendAchievement();
		}
	}

	public void prepareUserInfo() {
		CalridorQplayLoginPreferenceManager prepference = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(getActivity());

		try {
			// A missing key yields "", and any exception yields null; either one routes
			// checkAndSend to the login dialog.
			mstrUserId = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_SNG_ID, "");
		}

		catch (Exception e) {
			mstrUserId = null;
		}

	}

	private void doSendAchievement() {
		// The progress dialog is shown before the request, so the user cannot interact until
		// onReceiveSuccess or onReceiveFailure releases it.
		initProgressDialog();
		mProgressDialog.show();
		NetworkAchievementAdapter adapter = new NetworkAchievementAdapter(this);
		adapter.sendAchievement(getActivity(), mstrUserId, mAchievement.getTypeId(), mAchievement.getId());
	}

	public void onLoginSuccess(String sngId, String email) {
		// Only closing the login dialog is posted to the UI thread; the send then starts at once
		// with the id the login returned.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loginDialog.finish();
			}
		});

		mstrUserId = sngId;
		doSendAchievement();
	}

	public void onLoginFailure() {

	}

	public void onWebClose() {

	}

	/**
	 * The result arguments are ignored: any success notifies the listener, dismisses the progress
	 * dialog and closes this layout.
	 */
	public void onReceiveSuccess(int nSendType, int nKey, String strResult) {
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				mAchievementEvent.onSendAchievementSuccess(null, mAchievement, QplayAchievementUserInfo.TYPE_NETWORK);
				releaseProgressDialog();
				BasicSendAchievementDialog.this.finish();
			}
		});
	}

	public void onReceiveFailure(int nSendType, int nKey, String strResult) {
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				mAchievementEvent.onSendAchievementFailure(null, mAchievement, QplayAchievementUserInfo.TYPE_NETWORK);
				BasicSendAchievementDialog.this.finish();
				releaseProgressDialog();
			}
		});

	}

	/**
	 * Returns null if the asset cannot be opened or read; the stream is closed in the finally
	 * block either way.
	 */
	public static Drawable getDrawableFromFile(Context context, String strFileName) {
		InputStream ims = null;
		try {
			ims = context.getAssets().open(strFileName);
			return Drawable.createFromStream(ims, null);
		} catch (IOException ex) {

		} finally {
			if (ims != null) {
				try {
					ims.close();
				} catch (IOException ex1) {

				}
				ims = null;
			}
		}
		return null;
	}

	/**
	 * Holds the layout and view resource ids the dialog inflates and looks up; OK and Cancel must
	 * both exist in the root layout.
	 */
	public static final class AchievementDialogContent {
		public int idLayoutRoot;
		public int idImgEffect;
		public int idImgAchievement;
		public int idBtnOk;
		public int idBtnCancel;

		public AchievementDialogContent(int idLayoutRoot, int idImgEffect, int idImgAchievement, int idBtnOk,
				int idBtnCancel) {
			this.idLayoutRoot = idLayoutRoot;
			this.idImgEffect = idImgEffect;
			this.idImgAchievement = idImgAchievement;
			this.idBtnOk = idBtnOk;
			this.idBtnCancel = idBtnCancel;
		}
	}
}
