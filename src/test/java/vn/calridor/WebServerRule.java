package vn.calridor;

import org.junit.rules.ExternalResource;

import vn.calridor.stubs.WebServer;

/**
 * Runs the web stand-in vn.calridor.stubs.WebServer around each test (tests and Start classes):
 * {@code @Rule public final WebServerRule web = new WebServerRule();}
 */
public class WebServerRule extends ExternalResource {
	@Override
	protected void before() throws Throwable {
		// Started before each test; after() stops it even when the test fails or throws.
		WebServer.start();
	}

	@Override
	protected void after() {
		WebServer.stop();
	}
}
