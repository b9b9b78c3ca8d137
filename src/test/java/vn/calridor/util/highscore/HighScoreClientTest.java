package vn.calridor.util.highscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;

@RunWith(SdkTestRunner.class)
public class HighScoreClientTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	/** Scores posted under client codes come back as the top ten and as a player's place between neighbours. */
	@Test
	public void postAndReadBack() throws Exception {
		String a = HighScoreClient.doGetClientCode(), b = HighScoreClient.doGetClientCode(), c = HighScoreClient.doGetClientCode();
		HighScoreClient.doPostScore(a, "300", "77");
		HighScoreClient.doPostScore(b, "500", "77");
		HighScoreClient.doPostScore(c, "100", "77");
		HighScoreClient.doPostScore(a, "200", "77");
		HighScoreClient.doPostUserName(a, "An");
		ArrayList<HighScoreNode> top = HighScoreClient.getTopTen("77");
		assertEquals(3, top.size());
		assertEquals("500", top.get(0).strUserScore);
		assertEquals(3, top.get(2).intPosition);

		HighScoreNode[] place = HighScoreClient.getPosition(a, "77");
		assertEquals("500", place[0].strUserScore);
		assertEquals("300", place[1].strUserScore);
		assertEquals(2, place[1].intPosition);
		assertEquals("100", place[2].strUserScore);
		assertNull(HighScoreClient.getPosition(b, "77")[0]);
		assertEquals(0, HighScoreClient.getTopTen("78").size());
	}

	@Test
	public void unknownCodeIsRefused() throws Exception {
		try {
			HighScoreClient.doPostScore("HS1", "10", "77");
			fail();
		} catch (Exception e) {
			assertEquals("Không có mã HS1", e.getMessage());
		}
	}
}
