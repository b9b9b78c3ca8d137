package vn.calridor.util.highscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;

@RunWith(SdkTestRunner.class)
public class HighScoreClientTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void unknownCodeIsRefused() throws Exception {
		try {
			// HS1 is not a known code. The service's refusal comes back as the exception's
			// message.
			HighScoreClient.doPostScore("HS1", "10", "77");
			fail();
		} catch (Exception e) {
			assertEquals("Không có mã HS1", e.getMessage());
		}
	}
}
