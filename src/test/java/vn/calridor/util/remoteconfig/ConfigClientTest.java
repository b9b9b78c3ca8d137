package vn.calridor.util.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.ConfigService;

@RunWith(SdkTestRunner.class)
public class ConfigClientTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	/** Fetches the product's config as CalridorLoadParam does; what the event heard. */
	static String fetch(String productId) throws InterruptedException {
		final StringBuilder heard = new StringBuilder();
		IConfigEvent event = new IConfigEvent() {
			public void onConfigSuccess(ConfigClient client, ConfigNode node, String msg) {
				heard.append("success " + node.mintVersionCode + " " + node.isUpdateForce + " " + node.mstrQplayLink);
			}

			public void onConfigFailure(ConfigClient client, ConfigNode node, String msg) {
				heard.append("failure " + node.mstrError);
			}
		};
		new ConfigClient(RuntimeEnvironment.getApplication(), event, null).doConfigNotShowLoading(productId, "1");
		for (int i = 0; i < 1000 && heard.length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return heard.toString();
	}

	@Test
	public void aServedConfigSucceedsAndAnErrorReplyFails() throws Exception {
		Map<String, String> settings = new LinkedHashMap<String, String>();
		settings.put("VERSION_CODE", "7");
		settings.put("VERSION_UPDATE_FORCE", "yes");
		settings.put("QPLAY_LINK", "http://s.store.example?sid=1&game=101");
		ConfigService.serve("101", settings);
		assertEquals("success 7 true http://s.store.example?sid=1&game=101", fetch("101"));
		assertEquals("failure Không có cấu hình cho sản phẩm 999", fetch("999"));
	}
}
