/*
 * Starts a fresh WebServer for each test from a settings file naming XmlValidatorRequestHandler,
 * then calls its /validate endpoint with XML_PATH and XSD_PATH by GET query or POST body. Its
 * static helpers for a free port, server start, file writing, requests and parameters are shared
 * by the other server tests. Replies start with the XML path then !OK! or BAD and end with the
 * time taken, while request errors, missing files and paths outside RootPath come back as text.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 1: server.WebServer started with a settings file naming XmlValidatorRequestHandler
 */
public class XmlValidationServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A second temporary folder holds files that lie outside the server's RootPath.
	 */
	@Rule
	public TemporaryFolder outside = new TemporaryFolder();

	private WebServer server;
	private int port;

	@Before
	public void startServer() throws Exception {
		port = freePort();
		server = startWebServer(tmp, port, "handlerClass=server.httpHandler.XmlValidatorRequestHandler\nWantLog=true\n");
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Port 0 asks the OS for a free port; the socket is closed before returning, so the port is
	 * only likely to be free when the server binds it.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * serverPort and RootPath, set to the temporary folder, come before the extra settings; the
	 * file is always named webServer.props and TemporaryFolder.newFile fails if it exists, so each
	 * folder serves one call.
	 */
	static WebServer startWebServer(TemporaryFolder tmp, int port, String settings) throws Exception {
		File props = tmp.newFile("webServer.props");
		write(props, "serverPort=" + port + "\nRootPath=" + tmp.getRoot().getAbsolutePath() + "\n" + settings);
		WebServer server = new WebServer(port);
		server.loadConfig(props.getAbsolutePath());
		return server;
	}

	/**
	 * UTF-8 bytes let non-ASCII text reach the server encoded as UTF-8; the file is returned so
	 * calls can be nested.
	 */
	static File write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** GET when body is null, else POST of the body */
	static String request(int port, String pathAndQuery, String body) throws Exception {
		// setDoOutput with a written body makes the request a POST; getInputStream throws on an
		// HTTP error status, so every reply read here must come with a success status.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static String param(String name, File f) throws Exception {
		// The absolute path is URL-encoded so slashes and spaces survive the query string or form
		// body.
		return name + "=" + URLEncoder.encode(f.getAbsolutePath(), "UTF-8");
	}

	@Test
	public void validatesXmlAgainstSchemaWithLocalInclude() throws Exception {
		File xsd = write(tmp.newFile("order.xsd"), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<xs:include schemaLocation='types.xsd'/><xs:element name='order' type='OrderType'/></xs:schema>");
		write(tmp.newFile("types.xsd"), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<xs:complexType name='OrderType'><xs:sequence><xs:element name='qty' type='xs:int'/>"
				+ "</xs:sequence></xs:complexType></xs:schema>");
		File valid = write(tmp.newFile("valid.xml"), "<order><qty>3</qty></order>");
		File invalid = write(tmp.newFile("invalid.xml"), "<order><qty>three</qty></order>");

		// The reply echoes the XML path, then !OK!, then log lines including where the included
		// types.xsd is loaded from, and ends with the milliseconds taken.
		String ok = request(port, "/validate?" + param("XML_PATH", valid) + "&" + param("XSD_PATH", xsd), null);
		assertTrue(ok, ok.startsWith(valid.getAbsolutePath() + "\n!OK!\n"));
		assertTrue(ok, ok.contains("resource will be loaded locally at path:" + tmp.getRoot().getPath() + "/types.xsd"));
		assertTrue(ok, ok.matches("(?s).*Done in \\d+ mSec"));

		String bad = request(port, "/validate?" + param("XML_PATH", invalid) + "&" + param("XSD_PATH", xsd), null);
		assertTrue(bad, bad.startsWith(invalid.getAbsolutePath() + "\nBAD\n"));
		// 'three' fails xs:int with a message naming the integer base type.
		assertTrue(bad, bad.contains("'three' is not a valid value for 'integer'"));

		File accented = write(tmp.newFile("accented.xml"), "<order><qty>d\u00e9j\u00e0</qty></order>");
		String badAccented = request(port, "/validate?" + param("XML_PATH", accented) + "&" + param("XSD_PATH", xsd), null);
		// Non-ASCII content must reach the error message unchanged, and the reply must still end
		// with the time taken.
		assertTrue(badAccented, badAccented.contains("'d\u00e9j\u00e0' is not a valid value for 'integer'"));
		assertTrue(badAccented, badAccented.matches("(?s).*Done in \\d+ mSec"));

		// The same checks again with the parameters in a POST body instead of the query string.
		String posted = request(port, "/validate", param("XML_PATH", invalid) + "&" + param("XSD_PATH", xsd));
		assertTrue(posted, posted.startsWith(invalid.getAbsolutePath() + "\nBAD\n"));
		posted = request(port, "/validate", param("XML_PATH", valid) + "&" + param("XSD_PATH", xsd));
		assertTrue(posted, posted.startsWith(valid.getAbsolutePath() + "\n!OK!\n"));

		String missing = request(port, "/validate?" + param("XML_PATH", new File(tmp.getRoot(), "none.xml")) + "&"
				+ param("XSD_PATH", xsd), null);
		// A missing XML file gives exception text instead of a verdict.
		assertTrue(missing, missing.startsWith("java.lang.Exception: xml file not found at path:"));

		File elsewhere = write(outside.newFile("secret.xml"), "<order><qty>3</qty></order>");
		String refused = request(port, "/validate?" + param("XML_PATH", elsewhere) + "&" + param("XSD_PATH", xsd), null);
		// A file in the other temporary folder is refused, and so is a schema path that starts
		// inside RootPath but climbs out with "..".
		assertTrue(refused, refused.startsWith("java.lang.Exception: xml file outside of RootPath:"));
		refused = request(port, "/validate?" + param("XML_PATH", valid) + "&XSD_PATH=" + tmp.getRoot() + "/../x.xsd", null);
		assertTrue(refused, refused.startsWith("java.lang.Exception: schema outside of RootPath:"));
	}

	@Test
	public void answersRequestErrors() throws Exception {
		// Missing either parameter gives "invalid request" with the absent one shown as null; any
		// path other than /validate gives BAD REQUEST, by GET or POST.
		assertEquals("invalid request: xmlPath=null; xsdPath=/a.xsd", request(port, "/validate?XSD_PATH=/a.xsd", null));
		assertEquals("invalid request: xmlPath=/a.xml; xsdPath=null", request(port, "/validate", "XML_PATH=/a.xml"));
		assertEquals("BAD REQUEST", request(port, "/other?XML_PATH=/a.xml&XSD_PATH=/a.xsd", null));
		assertEquals("BAD REQUEST", request(port, "/other", "XML_PATH=/a.xml"));
	}
}
