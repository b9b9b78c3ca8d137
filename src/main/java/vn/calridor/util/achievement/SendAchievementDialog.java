package vn.calridor.util.achievement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import vn.calridor.util.achievement.manager.network.NetworkAchievementAdapter;
import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.qplaylogin.weblogin.IQplayAccountEvent;
import vn.calridor.util.qplaylogin.weblogin.QplayAccountDialog;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.ui.QplayDialog;

/**
 * <p>
 * Hiển thị dialog với nội dung có được huy chương hỏi người dùng có chia sẻ
 * với cộng đồng Qplay không
 * </p>
 */
public class SendAchievementDialog extends QplayDialog implements HttpEventListener, IQplayAccountEvent {

	private static final String LABEL_SEND = "Gửi";    

   
	private ProgressDialog mProgressDialog;    
	private LinearLayout mLayout;    

	/**
	 * View ids of the two buttons. mOnClickListener tells the buttons apart by these values, so
	 * the two must stay different.
	 */
	private static final int ID_SEND = 0;    

	private static final String LABEL_CANCEL = "Hủy";    

	private static final int ID_CANCEL = 2;

	private IQplayAchievementListener mAchievementEvent;

	private String mstrUserId;    
	QplayAchievementElement mAchievement;    

	private QplayAchievementUserInfo mAchievementUserInfo;

	private TextView mTxtUpperMessage;    
	private TextView mTxtLowerMessage;    
	private ImageView mImage;    
	private Button mBtnSend;    
	private Button mBtnCancel;

	private String mStrPrice;    

	public static final class AchievementDialogContent {

		public int idLayoutRoot;        

		public int idImgEffect;        

		public int idImgAchievement;        

		public int idBtnOk;        

		public int idBtnCancel;

		public AchievementDialogContent(int layoutRoot, int imgEffect, int imgAchievement, int btnOk, int btnCancel) {
			this.idLayoutRoot = layoutRoot;
			this.idImgEffect = imgEffect;
			this.idImgAchievement = imgAchievement;
			this.idBtnOk = btnOk;
			this.idBtnCancel = btnCancel;
		}
	}

	/**
	 * Tạo dialog hỏi chia sẻ tới cộng đồng QPlay
	 * 
	 * @param activity
	 *            Activity chính của ứng dụng - activity mà người dùng đang
	 *            tương tác
	 * @param achievementEvent
	 *            Các sự kiện của huy chương - Người dùng Gửi hay Dừng, hay
	 *            lỗi...
	 * @param dialogContent
	 *            Nội dung của dialog (hiện không được sử dụng)
	 * @param achievement
	 *            Các thông tin về huy chương
	 * @param price
	 *            giá hiển thị cho người dùng
	 */
    public SendAchievementDialog(Activity activity, QplayAchievementUserInfo achievementUserInfo, IQplayAchievementListener achievementEvent,
	        AchievementDialogContent dialogContent, QplayAchievementElement achievement, String price) {
		// dialogContent is not read here; the layout below is built in code.
		super(activity);
		mAchievementUserInfo = achievementUserInfo;
		mAchievementEvent = achievementEvent;

		GradientDrawable mBackground = new GradientDrawable();
		mBackground.setColor(Color.parseColor("#333333"));
		mBackground.setCornerRadius(5);
		mBackground.setStroke(2, Color.parseColor("#dddddd"));
		mMainView.setBackgroundDrawable(mBackground);
		mLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayout.setLayoutParams(mLayoutParam);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mLayout.setPadding(5, 5, 5, 5);

		//title
		mTxtUpperMessage = new TextView(getActivity());
		mTxtUpperMessage.setPadding(5, 5, 5, 5);
		mTxtUpperMessage.setText("Xin chúc mừng, bạn đã đạt được danh hiệu:");
		mTxtUpperMessage.setTextColor(Color.WHITE);
		mTxtUpperMessage.setGravity(Gravity.CENTER);
		mLayout.addView(mTxtUpperMessage);
		
		//image
		mImage = new ImageView(getActivity());
		mLayout.addView(mImage);

		//lower
		mTxtLowerMessage = new TextView(getActivity());
		mTxtLowerMessage.setPadding(5, 5, 5, 5);
		mTxtLowerMessage.setTextColor(Color.WHITE);
		mTxtLowerMessage.setGravity(Gravity.CENTER);
		mLayout.addView(mTxtLowerMessage);

		//button
		LinearLayout mButtonsLayout = new LinearLayout(getActivity());
		mButtonsLayout.setLayoutParams(mLayoutParam);
		mButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Both buttons share these params: zero width and equal weight, so they split the row
		// evenly.
		mLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
		
		mBtnSend = new Button(getActivity());
		mBtnSend.setText(LABEL_SEND);
		mBtnSend.setLayoutParams(mLayoutParam);
		mBtnSend.setId(ID_SEND);
		mBtnSend.setOnClickListener(mOnClickListener);
		mButtonsLayout.addView(mBtnSend);
		
		mBtnCancel = new Button(getActivity());
		mBtnCancel.setText(LABEL_CANCEL);
		mBtnCancel.setLayoutParams(mLayoutParam);
		mBtnCancel.setId(ID_CANCEL);
		mBtnCancel.setOnClickListener(mOnClickListener);
		mButtonsLayout.addView(mBtnCancel);
		
		mLayout.addView(mButtonsLayout);
		
		setContentView(mLayout);

		// The price must be stored before setAchievement, because the lower message includes it.
		mStrPrice = price;
		setAchievement(achievement);
	}

	//Gán các nội dung cho huy chương
	public void setAchievement(QplayAchievementElement achievement) {
		// A null achievement keeps the previous one and its text. Until one is set, show() does
		// nothing.
		if (achievement != null) {
			this.mAchievement = achievement;

			Bitmap imgAchievement = getBitmapFromFile(getActivity(), achievement.getImageName());
			// A missing asset leaves the image view empty and the dialog still works.
			if(imgAchievement != null){
				mImage.setImageBitmap(imgAchievement);
			}
			mTxtLowerMessage.setText(achievement.getName() + "\n\nBạn có muốn khoe với cộng đồng Qplay không? Giá " + this.mStrPrice);
		}
	}

	//Hiển thị dialog
	@Override
	public void show() {
		if (mAchievement != null) {
			super.show();
		}
	}

	//hiển thị thông báo đang xử lý các tác vụ khác
	private void initProgressDialog() {
		// Any earlier progress dialog is closed first, so at most one is held at a time.
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(getActivity());
		// Not cancelable, so Back cannot close it while the request runs. The response handlers
		// close it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The first press of the Search key is consumed. Repeats and all other keys pass
				// on.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					if (event.getRepeatCount() == 0) {
						return true;
					}
				}
				return false;
			}
		});
	}

	//Đóng thông báo
	private void releaseProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	//Bắt sự kiện click nút
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			if (id == ID_SEND) {
				checkAndSend();				
			} 
			else if (id == ID_CANCEL) {
				// Cancel goes through onBackPressed, so the listener gets the same deny as for
				// Back.
				onBackPressed();
			}
		}
	};

	//Bắt sự kiện back
	@Override
	public void onBackPressed() {
		if (mAchievementEvent != null) {
			// The deny is reported before the dialog closes.
			mAchievementEvent.onSendAchievementDeny(null, mAchievement, QplayAchievementUserInfo.TYPE_NETWORK);
		}
		super.onBackPressed();
	}

	QplayAccountDialog loginDialog;

	//Hiển thị dialog login
	public void showLoginDialog() {
		loginDialog = new QplayAccountDialog(getActivity(), this);
		loginDialog.show();
	}

	//Validate sự kiện của người dùng
	private void checkAndSend() {
		// The listener can veto the send, and nothing happens then. Unlike onBackPressed, this
		// needs a non-null listener.
		if (mAchievementEvent.onValidBeforeSendAchievement(null, mAchievement, QplayAchievementUserInfo.TYPE_NETWORK)) {
			prepareUserInfo();

			// With no stored id, whether empty or unreadable, the user logs in first.
			// onLoginSuccess then does the send.
			if (mstrUserId == null || mstrUserId.equals("")) {
				showLoginDialog();
			} else {
				doSendAchievement();
			}
		}

	}

	public void prepareUserInfo(){
		CalridorQplayLoginPreferenceManager prepference = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(getActivity());
		try {
			mstrUserId = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_SNG_ID, "");
		} catch (Exception e) {
			mstrUserId = null;
		}		
	}
	
	//Gửi huy chương lên server
	private void doSendAchievement() {		
		// The progress dialog is shown before the request starts. onReceiveSuccess or
		// onReceiveFailure closes it.
		initProgressDialog();
		mProgressDialog.show();
		NetworkAchievementAdapter adapter = new NetworkAchievementAdapter(this);

		adapter.sendAchievement(getActivity(),mstrUserId, mAchievement.getTypeId(), mAchievement.getId());
	}

	//Sự kiện login thành công
	@Override
	public void onLoginSuccess(String userId, String email) {
		// Only the finish is posted to the UI thread. The send below starts at once on the calling
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loginDialog.finish();				
			}
		});	

		mstrUserId = userId;
		doSendAchievement();
	}

	//Sự kiện login thất bại
	@Override
	public void onLoginFailure() {
	}

	//Sự kiện đóng web
	@Override
	public void onWebClose() {
	}

	//Sự kiện sendAchievement thành công
	@Override
	public void onReceiveSuccess(int type, int resultCode, String resultString) {
		// The listener is told first, then the progress dialog and this dialog close, all on the
		// UI thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAchievementEvent.onSendAchievementSuccess(null, mAchievement, QplayAchievementUserInfo.TYPE_NETWORK);
				releaseProgressDialog();
				finish();				
			}
		});		
	}

	//Sự kiện sendAchievement thất bại
	@Override
	public void onReceiveFailure(int type, int resultCode, String resultString) {
		// Same as success: the listener is told, then both dialogs close on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAchievementEvent.onSendAchievementFailure(null, mAchievement, QplayAchievementUserInfo.TYPE_NETWORK);
				finish();				
				releaseProgressDialog();
			}
		});		
	}
	
	/**
	 * Trả về drawable từ AssetFolder
	 * @param context
	 * Context
	 * @param fileName
	 * Tên file bao gồm .PNG, .JPG....
	 * @return
	 * Drawable nếu tìm thấy. Không thì trả về NULL
	 */
	public static Drawable getDrawableFromFile(Context context, String fileName) {
		InputStream ims = null;
		// Returns null on a missing or unreadable asset. The stream is closed either way.
		try {
			ims = context.getAssets().open(fileName);
			return Drawable.createFromStream(ims, null);
		} catch (IOException ex) {
			return null;
		} finally {
			if (ims != null) {
				try {
					ims.close();
				} catch (IOException e) {
				}
				ims = null;
			}
		}
	}
	
	/**
	 * Trả về bitmap từ AssetFolder, thu nhỏ theo màn hình
	 * @param context
	 * Context
	 * @param fileName
	 * Tên file bao gồm .PNG, .JPG....
	 * @return
	 * Bitmap nếu tìm thấy. Không thì trả về NULL
	 */
	public static Bitmap getBitmapFromFile(Context context, String fileName) {
		InputStream ims = null;
		try {
			ims = context.getAssets().open(fileName);
			Bitmap tmp = BitmapFactory.decodeStream(ims);
			
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	        
			// The shorter screen side is measured against a 480 px base and the scale is capped at
			// 1, so images shrink on small screens and are never enlarged. Example: 320 px gives
			// 0.667, so a 240×240 image becomes 160×160.
			int screenWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
	        float scale = screenWidth / 480.0f;
	        if(scale > 1) scale = 1.0f;
	         
	        return Bitmap.createScaledBitmap(
	                tmp, 
	                (int) (tmp.getWidth() * scale), 
	                (int) (tmp.getHeight() * scale), 
	                true);
		} catch (IOException ex) {
			return null;
		} finally {
			if (ims != null) {
				try {
					ims.close();
				} catch (IOException e) {
				}
				ims = null;
			}
		}
	}
}
