/*
 * Round-trips a small XML text through DOMToolkit parsing and serialising, then checks element
 * lookup, namespace handling, XSLT and saving to and loading from a file. The other tests load
 * data validated against a schema the data names, and check the errors for a missing element and
 * for broken markup.
 */
package gl.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * job 4: DOMToolkit parsing, serialising (Axis DOM2Writer), searching, transforming
 */
public class DOMToolkitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String XML = "<shop><item id=\"1\">pen</item><note/><item id=\"2\">ink</item></shop>";

	@Test
	public void parsesSerialisesFindsAndTransforms() throws Exception {
		DOMToolkit toolkit = new DOMToolkit();
		Document doc = toolkit.string2Document(XML);
		// With true the text has no XML declaration, so it matches the input exactly; with false,
		// as below, it starts with one.
		assertEquals(XML, toolkit.document2String(doc, true));

		// The first match in document order is returned, here the item with id 1.
		Element item = toolkit.getFirstElementByName(doc, "item");
		assertEquals("1", item.getAttribute("id"));
		assertEquals("<item id=\"1\">pen</item>", toolkit.element2String(item, true).trim());
		assertTrue(toolkit.element2String(item, false).startsWith("<?xml"));
		// Namespace awareness can be turned on by the constructor flag or by setIsNamespaceAware,
		// and either way the prefixed root reports its namespace URI.
		assertEquals("urn:p", new DOMToolkit(true).string2Document("<p:x xmlns:p='urn:p'/>").getDocumentElement()
				.getNamespaceURI());
		DOMToolkit aware = new DOMToolkit();
		aware.setIsNamespaceAware(true);
		assertEquals("urn:p", aware.string2Document("<p:x xmlns:p='urn:p'/>").getDocumentElement().getNamespaceURI());
		// Only direct children with that name are kept, in order, so the note element between them
		// is skipped.
		List<Element> items = DOMToolkit.getChildrenByTagName(doc.getDocumentElement(), "item");
		assertEquals(2, items.size());
		assertEquals("ink", items.get(1).getTextContent());

		String xslt = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:template match='/'><xsl:for-each select='//item'>"
				+ "<xsl:value-of select='.'/>;</xsl:for-each></xsl:template></xsl:stylesheet>";
		// The stylesheet writes plain text: each item's text followed by a semicolon.
		assertEquals("pen;ink;", DOMToolkit.transform(doc, xslt));

		String path = new File(tmp.getRoot(), "shop.xml").getPath();
		// Saving with false and loading back must give the same serialised text as before.
		toolkit.document2File(doc, path, false);
		Document back = toolkit.file2Document(path);
		assertEquals(XML, toolkit.document2String(back, true));
	}

	@Test
	public void loadAndValidateXmlDataKeepsTextAndRejectsInvalidData() throws Exception {
		File xsd = new File(tmp.getRoot(), "note.xsd");
		new DOMToolkit().string2File("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='to' type='xs:string'/>"
				+ "</xs:schema>", xsd.getPath());
		// The schema is named by file URI through noNamespaceSchemaLocation, so
		// loadAndValidateXmlData finds it from the data alone.
		String head = "<to xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='" + xsd.toURI() + "'";
		DOMToolkit toolkit = new DOMToolkit();
		// Non-ASCII text must come back unchanged after loading and validating.
		assertEquals("Zo\u00eb \u20ac", toolkit.loadAndValidateXmlData(head + ">Zo\u00eb \u20ac</to>").getDocumentElement().getTextContent());
		try {
			// A child element inside the string-typed to element must be rejected with a
			// SAXParseException carrying the code cvc-type.3.1.2.
			toolkit.loadAndValidateXmlData(head + "><b/></to>");
			fail("invalid data loaded");
		} catch (org.xml.sax.SAXParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cvc-type.3.1.2"));
		}
	}

	@Test
	public void missingElementAndBadTextAreErrors() throws Exception {
		DOMToolkit toolkit = new DOMToolkit();
		try {
			// An absent name throws a plain Exception with this message, and unclosed markup a
			// SAXParseException that names the element.
			toolkit.getFirstElementByName(toolkit.string2Document(XML), "price");
			fail();
		} catch (Exception e) {
			assertEquals("can not find children with name:price", e.getMessage());
		}
		try {
			toolkit.string2Document("<shop><item></shop>");
			fail();
		} catch (org.xml.sax.SAXParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("item"));
		}
	}
}
