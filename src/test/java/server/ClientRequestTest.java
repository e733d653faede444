/*
 * Checks ClientRequest parameter parsing from a raw query string and, through a Jetty servlet,
 * from GET and POST requests, plus ParameterString copying and indexing.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * job 20: ClientRequest parameters from a query string and inside a servlet container
 */
public class ClientRequestTest {

	@Test
	public void parsesQueryParameters() throws Exception {
		// Repeated names are joined with commas by getParameter but kept apart by getParameters;
		// plus signs become spaces and percent escapes decode, so 50%25%2Fdone gives 50%/done and
		// %2B a literal plus. A name without an equals sign has no value and is left out of
		// getParameterNames.
		ClientRequest request = new ClientRequest("a=1&b=x+y&a=2&c=50%25%2Fdone&d=l1%0D%0Al2&e");
		assertEquals("1,2", request.getParameter("a"));
		assertArrayEquals(new String[] { "1", "2" }, request.getParameters("a"));
		assertEquals("x y", request.getParameter("b"));
		assertEquals("50%/done", request.getParameter("c"));
		assertEquals("1+1", new ClientRequest("sum=1%2B1").getParameter("sum"));
		assertEquals("l1\nl2", request.getParameter("d"));
		assertNull(request.getParameter("e"));
		assertArrayEquals(new String[] { "a", "b", "c", "d" }, request.getParameterNames());

		// Item 12 of twelve is "12" and item 0 is empty, and setting item 12 on the clone must
		// leave the original unchanged; an empty ParameterString prints as an empty string.
		ParameterString twelve = new ParameterString("1,2,3,4,5,6,7,8,9,10,11,12", ',');
		ParameterString copy = (ParameterString) twelve.clone();
		assertEquals(twelve.toString(), copy.toString());
		copy.setParameter(12, "x");
		assertEquals("12", twelve.stringValue(12));
		assertEquals("", twelve.stringValue(0));
		assertEquals("", new ParameterString(',').toString());
	}

	/** answers the parameters of the ClientRequest it builds */
	public static class EchoServlet extends HttpServlet {
		/**
		 * Builds a ClientRequest from the servlet request and response and answers its parameters
		 * plus whether a session exists; any exception is wrapped so service can throw it as
		 * IOException.
		 */
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			try {
				ClientRequest request = new ClientRequest(req, resp);
				request.sendResponse(request.getParameters() + "|" + (request.getHttpSession() != null));
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	@Test
	public void servletGetAndPostReachParameters() throws Exception {
		// The connector is left without a port, so Jetty binds a free one, read back after start;
		// SESSIONS gives the request a session to find.
		Server jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new EchoServlet()), "/echo");
		jetty.setHandler(context);
		jetty.start();
		try {
			int port = connector.getLocalPort();
			assertEquals("q=a b|true", XmlValidationServiceTest.request(port, "/echo?q=a+b", null));
			// Parameters from a POST body follow those of the query string, with %20 decoded to a
			// space.
			assertEquals("q=1&name=Ann Lee|true", XmlValidationServiceTest.request(port, "/echo?q=1", "name=Ann%20Lee"));
		} finally {
			jetty.stop();
		}
	}
}
