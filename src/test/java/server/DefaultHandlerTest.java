/*
 * Starts WebServer from settings naming MyRequestHandler and expects "ok" for GET and POST on any
 * path, then sets the handler on "/" again and calls start to check it still answers.
 */
package server;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 3: handlerClass=server.httpHandler.MyRequestHandler answers "ok"
 */
public class DefaultHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void answersOkToGetAndPost() throws Exception {
		int port = XmlValidationServiceTest.freePort();
		WebServer server = XmlValidationServiceTest.startWebServer(tmp, port, "handlerClass=server.httpHandler.MyRequestHandler\n");
		try {
			assertEquals("ok", XmlValidationServiceTest.request(port, "/any?a=1", null));
			assertEquals("ok", XmlValidationServiceTest.request(port, "/any", "a=1"));

			// loadConfig already started the server, as the requests above show, so setting a
			// handler and calling start again must keep it serving.
			server.setHandler("/", new server.httpHandler.MyRequestHandler());
			server.start();
			assertEquals("ok", XmlValidationServiceTest.request(port, "/again", null));
		} finally {
			server.stop();
		}
	}
}
