package vn.calridor.lib;

import android.app.Activity;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import vn.alvirix.util.ads.AdEventInterface;
import vn.alvirix.util.ads.AlvirixAdView;
import vn.calridor.util.core;
import vn.calridor.util.ui.CalridorLoadParam;

/**
 * Static bridge between the Unity game and the payment, ad, share and log calls; work that touches
 * views is posted to the activity's UI thread.
 */
public class Payment {
	public static final String SMS_EXTRA_CODE = "calridor";
	public static PaymentListener paymentListener;

	public static String appID;
	public static int channelID;
	public static String tapJoySecretCode;
	public static IDGenerator idGenerator;
	public static SparseIntArray ids;

	public static void init(final String packageName, final String gameName,
			final String facebookAppID, String channelID,String tapJoySecret) {
		IDGenerator.initPackage(packageName);
		appID = facebookAppID;
		// channelID must be a decimal integer after trimming. Anything else throws
		// NumberFormatException and leaves tapJoySecretCode and the share settings unset.
		Payment.channelID = Integer.parseInt(channelID.trim());
		tapJoySecretCode = tapJoySecret;
		FacebookShareController.initApp(gameName, appID);	
	}
	

	public static void initFacebook(final String gameName, final String facebookAppID) {
		FacebookShareController.initApp(gameName, facebookAppID);
	}

	public static void sendMessageToUnity(String functionName, String param) {
		// Unity delivers this to a GameObject named CalridorPlugins, so the scene needs that
		// object with a method named functionName.
		UnityPlayer.UnitySendMessage("CalridorPlugins", functionName, param);
	}

	public static void create(Activity activity) {
		// Setup runs once: later calls do nothing while all three statics are set. ids must be
		// filled before the prepare calls below read them.
		if (idGenerator == null || ids == null || paymentListener == null) {
			try {
				// A failure here is only printed, and the setup still goes on.
				core.init(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			idGenerator = new IDGenerator(activity);
			ids = idGenerator.getIDList();
			paymentListener = new PaymentListener();
			core.payment.setContext(activity).setPaymentListener(paymentListener)
					.setRecognizeCode(SMS_EXTRA_CODE);

			// Each ids.get turns a plug-in id into the host app's id. SparseIntArray gives 0 for
			// an id it does not hold.
			core.payment.prepareMethodList(
					ids.get(R.layout.payment_main_landscape), ids.get(R.id.btn_close),
					ids.get(R.id.btn_sms), ids.get(R.id.btn_wap_charging),
					ids.get(R.id.btn_card), ids.get(R.id.txt_title),
					ids.get(R.id.txt_sms_item), ids.get(R.id.txt_wap_charging_item),
					ids.get(R.id.txt_card_item), ids.get(R.id.txt_caption),
					ids.get(R.string.payment_sms_item),
					ids.get(R.string.payment_wapcharging_item),
					ids.get(R.string.payment_card_item));

			// The two descriptions are turned into text here, so the host app must have those
			// strings; getString(0) throws Resources.NotFoundException.
			core.payment.prepareCardList(ids.get(R.layout.payment_card_list_landscape),
					ids.get(R.id.btn_close), ids.get(R.id.btn_vina),
					ids.get(R.id.btn_mobi), ids.get(R.id.btn_viettel),
					ids.get(R.id.btn_qplay), ids.get(R.id.txt_title),
					ids.get(R.id.txt_vina_item), ids.get(R.id.txt_mobi_item),
					ids.get(R.id.txt_viettel_item), ids.get(R.id.txt_qplay_item),
					ids.get(R.id.txt_caption),
					activity.getString(ids.get(R.string.payment_description_scratch)),
					activity.getString(ids.get(R.string.payment_description_qplay)));

			core.payment.prepareCardDetailDialog(
					ids.get(R.layout.payment_card_landscape), ids.get(R.id.btn_close),
					ids.get(R.id.btn_clear), ids.get(R.id.btn_topup),
					ids.get(R.id.txt_title), ids.get(R.id.edt_card_code),
					ids.get(R.id.edt_card_seri), ids.get(R.id.txt_qplay_description),
					ids.get(R.id.txt_message), ids.get(R.string.payment_vina),
					ids.get(R.string.payment_mobi), ids.get(R.string.payment_viettel),
					ids.get(R.string.payment_qplay));

			core.payment.prepareConfirmDialog(ids.get(R.layout.payment_confirm_landscape),
					ids.get(R.id.btn_close), ids.get(R.id.btn_ok),
					ids.get(R.id.btn_cancel), ids.get(R.id.txv_title),
					ids.get(R.id.txv_message));

			core.payment.prepareSMS(activity
					.getString(ids.get(R.string.payment_sms_confirm_message)));

			// Wap charging is offered only when core.param reports channel "1", not from the
			// channelID field set by init.
			if (core.param.getChannelID().equals("1")) {
				core.payment.prepareWapCharging(
						activity.getString(ids.get(R.string.buy_game_text_wap)), 15000,
						"gold", 30000);
			}

			core.payment.buildPaymentMethodList();
			core.payment.onResume();
		}
	}

	/**
	 * At most one ad view is tracked. prepareAd removes the previous container, and closeAd hides
	 * the view and clears this field.
	 */
	public static AlvirixAdView adView;

	public static void prepareAd(final Activity activity, final int channelAlign, final int channelVertical) {
		if (adView != null) { // the ad loaded before, not closed: its container leaves the screen
			((ViewGroup) adView.getParent().getParent()).removeView((View) adView.getParent());
		}
		adView = new AlvirixAdView(activity);
		adView.setEventListener(new AdEventInterface() {

			@Override
			public void onLoadAdError(ErrorCode errCode) {
				Log.e("Alvirix AdView", "Ad load error");
			}

			@Override
			public void onAdViewLoaded() {
				Log.e("Alvirix AdView", "Ad loaded");
			}

			@Override
			public void onAdViewClose() {
				Log.e("Alvirix AdView", "Ad closed");
			}
		});
		// The vertical choice sets the base gravity and the horizontal one is OR-ed onto it. For
		// example, PAYMENT_ALIGN_BOTTOM with PAYMENT_ALIGN_RIGHT gives Gravity.BOTTOM |
		// Gravity.RIGHT.
		int gravity = Gravity.TOP;
		RelativeLayout.LayoutParams initParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout container = new RelativeLayout(activity);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// An unknown vertical value falls back to top, and an unknown horizontal value falls back
		// to left.
		switch (channelVertical) {
		case PAYMENT_ALIGN_BOTTOM:
			initParam.addRule(RelativeLayout.ALIGN_BOTTOM);
			gravity = Gravity.BOTTOM;
			break;
		case PAYMENT_ALIGN_CENTER_VERTICAL:
			initParam.addRule(RelativeLayout.CENTER_VERTICAL);
			gravity = Gravity.CENTER_VERTICAL;
			break;
		case PAYMENT_ALIGN_TOP:
		default:
			initParam.addRule(RelativeLayout.ALIGN_TOP);
			gravity = Gravity.TOP;
			break;
		}
		
		switch (channelAlign) {
		case PAYMENT_ALIGN_CENTER_HORIZONTAL:
			initParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gravity |= Gravity.CENTER_HORIZONTAL;
			break;
		case PAYMENT_ALIGN_RIGHT:
			initParam.addRule(RelativeLayout.ALIGN_RIGHT);
			gravity |= Gravity.RIGHT;
			break;
		case PAYMENT_ALIGN_LEFT:
		default:
			initParam.addRule(RelativeLayout.ALIGN_LEFT);
			gravity |= Gravity.LEFT;
			break;
		}
		
		// The container fills the screen, and its gravity places the wrap-sized ad inside it.
		container.setGravity(gravity);
		container.addView(adView, adParams);
		activity.addContentView(container, initParam);
	}
	/**
	 * Vertical values 0-2 and horizontal values 3-5 do not overlap, so a value passed in the
	 * other's slot falls to that slot's default.
	 */
	public static final int PAYMENT_ALIGN_TOP = 0x0;
	public static final int PAYMENT_ALIGN_BOTTOM = 0x1;
	public static final int PAYMENT_ALIGN_CENTER_VERTICAL = 0x2;

	public static final int PAYMENT_ALIGN_LEFT = 0x3;
	public static final int PAYMENT_ALIGN_RIGHT = 0x4;
	public static final int PAYMENT_ALIGN_CENTER_HORIZONTAL = 0x5;

		
	/**
	 * create runs on the UI thread before the list is shown, so the first call also does the
	 * one-time setup.
	 */
	public static void showPayment(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				create(activity);
				core.payment.showPaymentMethodList();
			}
		});

	}

	public static void loadLargeAd(final Activity activity, final int channelAlign, final int channelVertical) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prepareAd(activity, channelAlign, channelVertical);
				// prepareAd must come first because it replaces adView, so the ad loads into the
				// new view.
				adView.loadAd(AlvirixAdView.WidgetSize.LARGE, "alpha", true);
			}
		});
	}

	public static void loadSmallAd(final Activity activity, final int channelAlign,final  int channelVertical) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prepareAd(activity, channelAlign, channelVertical);
				adView.loadAd(AlvirixAdView.WidgetSize.SMALL, "alpha", true);
			}
		});
	}

	public static void loadFullScreenAd(final Activity activity, final  int channelAlign, final  int channelVertical) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prepareAd(activity, channelAlign, channelVertical);
				adView.loadAd(AlvirixAdView.WidgetSize.FULL_SCREEN, "alpha", true);
			}
		});
	}

	public static void closeAd(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Clearing the field keeps a later prepareAd from reaching into the hidden view's
				// parents.
				if (adView != null) {
					adView.hide();
					adView = null;
				}
			}
		});
	}

	public static void openDownloadLink(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CalridorLoadParam loadParam = new CalridorLoadParam(activity);
				loadParam.openDownloadLink(activity);
			}
		});
	}

	public static void postScoreToFacebook(final Activity activity, final int highScore) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FacebookShareController fbProfile = new FacebookShareController(
						activity);
				fbProfile.postScoreToWall(highScore);
			}
		});
	}

	/**
	 * Log lines are posted to the UI thread too, so they stay in order with other posted work.
	 */
	public static void logError(final Activity activity, final String tag,final String what) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.e(tag, what);
			}
		});
	}
	
	public static void logDebug(final Activity activity, final String tag,final String what) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(tag, what);
			}
		});
	}
	
	public static void logWarning(final Activity activity, final String tag,final String what) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.w(tag, what);
			}
		});
	}
	
	public static void logVerbose(final Activity activity, final String tag,final String what) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.v(tag, what);
			}
		});
	}
	
	public static void logInfo(final Activity activity, final String tag,final String what) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i(tag, what);
			}
		});
	}
	
	public static void showToast(final Activity activity, final String what) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Always LENGTH_SHORT; the caller cannot choose a duration.
				Toast.makeText(activity, what, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
