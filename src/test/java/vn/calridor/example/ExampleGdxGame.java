package vn.calridor.example;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import vn.calridor.R;
import vn.calridor.gdx.backends.CalridorApplication;
import vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo;

/** The example libGDX game: the game's part of CalridorApplication and no more. */
public class ExampleGdxGame extends CalridorApplication {

	@Override
	public void onConfig() {
		// Each config call hands the SDK the layout, view and string ids of one feature.
		// CalridorApplicationTest shows a game without configShareComponent being refused at
		// start.
		configPrepareScratch(R.layout.scratch_main, R.id.layout_root, R.id.txt_scratch_code, R.id.radio_scratch_vina,
				R.id.radio_scratch_mobi, R.id.radio_scratch_viettel, R.id.tbr_scratch_seri, R.id.txt_scratch_seri,
				R.id.tv_scratch_description, R.string.payment_description_scratch);
		configPrepareCoupon(R.layout.coupon_main, R.id.layout_coupon_root, R.id.txt_coupon_code,
				R.id.tv_coupon_description, R.string.payment_description_coupon);
		configPrepareSMS(R.string.buy_game_text_1);
		configPrepareWapCharging(R.string.buy_game_text_wap_charging);
		configShareComponent(R.string.title_share, R.string.message_share_subject, R.string.message_share_content);
		configHighScore(R.layout.calridor_login, R.layout.calridor_register, R.id.text_login_name, R.id.text_password,
				R.id.text_confirm_password, R.id.check_remember, R.id.rdb_male, R.id.rdb_female, R.id.button_regist,
				R.id.button_close, R.id.button_login);
	}

	@Override
	public void onCreate() {
		// An empty ApplicationAdapter draws nothing: the tests drive the SDK around the game, not
		// the game itself.
		initialize(new ApplicationAdapter() {
		}, new AndroidApplicationConfiguration());
	}

	@Override
	public String onCreateAdView() {
		return "example";
	}

	@Override
	public boolean hasPayment() {
		return true;
	}

	@Override
	public boolean hasGoogleAnalytics() {
		return true;
	}

	@Override
	public boolean hasVisitPayment() {
		return false;
	}

	@Override
	public boolean hasHighScore() {
		return true;
	}

	@Override
	public boolean fixFullScreenBug() {
		return false;
	}

	@Override
	public boolean fixPowerButtonBug() {
		return false;
	}

	@Override
	public String getSMSExtraCode() {
		return "EXAMPLE";
	}

	@Override
	public String packageName() {
		return "vn.calridor.example";
	}

	@Override
	public String preferencesName() {
		return "example";
	}

	@Override
	public String getProductDescription() {
		return "Example game";
	}

	@Override
	public int getDefaultCoinToPostScore() {
		return 1000;
	}

	/**
	 * The tests need nothing from the score view, so its result is dropped.
	 */
	@Override
	public void onScoreViewClose(IQplayHighScoreUserInfo userInfo, int result) {
	}
}
