package vn.calridor.util.httpclient;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.WebServer;

@RunWith(SdkTestRunner.class)
public class CustomHttpClientTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void getAndPostReachTheServiceWithTheirParameters() throws Exception {
		// The stub echoes the method and parameters, so the asserts see what actually arrived
		// after encoding.
		WebServer.register("connectdb.example", "/checkdb", r -> r.method + " " + r.params);
		CustomHttpClient client = new CustomHttpClient("http://connectdb.example/checkdb");
		client.addParam("type", "1");
		// A non-ASCII letter, a space and & must arrive unchanged under both methods.
		client.addParam("username", "dũng & co");
		assertEquals("GET {type=1, username=dũng & co}", client.request(CustomHttpClient.RequestMethod.GET));
		assertEquals("POST {type=1, username=dũng & co}", client.request(CustomHttpClient.RequestMethod.POST));
	}

	@Test(expected = IOException.class)
	public void aServiceThatCannotBeReachedThrows() throws Exception {
		// The same host on port 81 cannot be reached. The failure surfaces as IOException, not as
		// a returned string.
		new CustomHttpClient("http://connectdb.example:81/checkdb").request(CustomHttpClient.RequestMethod.GET);
	}
}
