/*
 * Serves a schema from a JDK HttpServer that counts fetches, imports it over http into a local
 * schema, and validates the same XML twice through WebServer with caching on. The first run must
 * fetch once and leave one file in the cache folder; the second must report a cache hit and fetch
 * nothing.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 2: a schema imported over http is fetched once, saved in LocalSchemaCachePath, then read from the cache
 */
public class RemoteSchemaCacheTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void remoteImportIsFetchedOnceThenServedFromCache() throws Exception {
		AtomicInteger fetches = new AtomicInteger();
		// The remote type caps int values at 9, so a qty of 7 passes.
		byte[] remote = ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:units'>"
				+ "<xs:simpleType name='Qty'><xs:restriction base='xs:int'><xs:maxInclusive value='9'/></xs:restriction>"
				+ "</xs:simpleType></xs:schema>").getBytes("UTF-8");
		// Port 0 picks a free port, read back when the import URL is built.
		HttpServer schemaHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		schemaHost.createContext("/units.xsd", exchange -> {
			fetches.incrementAndGet();
			// The body length is known, so it is sent as a fixed length before the body, and close
			// ends the exchange.
			exchange.sendResponseHeaders(200, remote.length);
			exchange.getResponseBody().write(remote);
			exchange.close();
		});
		schemaHost.start();
		File cache = new File(tmp.getRoot(), "cache");
		int port = XmlValidationServiceTest.freePort();
		// The reply is expected to carry log text such as the cache hit line; SaveSchema, UseCache
		// and LocalSchemaCachePath turn on saving and reading cached schemas in that folder.
		WebServer server = XmlValidationServiceTest.startWebServer(tmp, port,
				"handlerClass=server.httpHandler.XmlValidatorRequestHandler\nWantLog=true\nSaveSchema=true\nUseCache=true\n"
						+ "LocalSchemaCachePath=" + cache.getAbsolutePath() + "\n");
		try {
			File xsd = XmlValidationServiceTest.write(tmp.newFile("order.xsd"),
					"<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:u='urn:units'>"
							+ "<xs:import namespace='urn:units' schemaLocation='http://127.0.0.1:"
							+ schemaHost.getAddress().getPort() + "/units.xsd'/>"
							+ "<xs:element name='qty' type='u:Qty'/></xs:schema>");
			File xml = XmlValidationServiceTest.write(tmp.newFile("order.xml"), "<qty>7</qty>");
			String query = "/validate?" + XmlValidationServiceTest.param("XML_PATH", xml) + "&"
					+ XmlValidationServiceTest.param("XSD_PATH", xsd);

			String first = XmlValidationServiceTest.request(port, query, null);
			assertTrue(first, first.contains("!OK!"));
			assertEquals(1, fetches.get());
			String[] saved = cache.list();
			assertEquals(1, saved.length);
			assertTrue(saved[0], saved[0].startsWith("urn_units@http_~~127.0.0.1_"));

			String second = XmlValidationServiceTest.request(port, query, null);
			assertTrue(second, second.contains("!OK!"));
			assertTrue(second, second.contains("cache hit!!"));
			assertEquals(1, fetches.get());
		} finally {
			server.stop();
			schemaHost.stop(0);
		}
	}
}
