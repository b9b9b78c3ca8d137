package vn.calridor.util.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.ConfigService;
import vn.calridor.util.core;
import vn.calridor.util.payment.PaymentDriver;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;

/** The one CalridorLoadParam under a 002 caller (CalridorApplication's own instance) and a 003 caller (core's PaymentManager). */
@RunWith(SdkTestRunner.class)
public class CalridorLoadParamTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void legacyGameLearnsOfAnUpdateThenOpensTheDownload() throws Exception {
		ConfigService.serve("101", Collections.singletonMap("VERSION_CODE", "7"));
		QplayLoadParam.mConfigNode = null;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalridorLoadParam loadParam = new CalridorLoadParam(activity);
		loadParam.doConfigNotShowLoading();
		for (int i = 0; i < 1000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Đã có phiên bản mới! Bạn hãy cập nhật để sử dụng được nhiều tính năng hơn!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		loadParam.openDownloadLink();
		assertEquals(QplayLoadParam.DOWNLOAD_MARKET_URI, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void coreManagerSendsTheForcedHighscoreContent() throws Exception {
		new PaymentDriver();
		((QplayHighScoreUserInfo) core.user.highscore).setScore(1500);
		core.payment.sendForceSMSScoreRAWQuestion("KX", "", "bob", core.user.highscore, null);
		PaymentDriver.click(R.id.btn_ok);
		assertEquals("KX calridor bob+102+1500+", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
