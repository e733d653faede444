/*
 * Parses documents with XmlHelper.validateXmlData and checks them with SchemaValidator, either
 * against the schema location the document names or against a schema path passed in. Results come
 * back as text: success ends with "xml validated" or starts with "!OK!", and a failure contains
 * "-->sax error:".
 */
package gl.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * job 5: SchemaValidator.validateXml against the schema the document names, documents parsed by XmlHelper
 */
public class SchemaValidatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void validatesAgainstSchemaNamedByDocument() throws Exception {
		// The schema allows a note holding exactly one to element of string type.
		File xsd = tmp.newFile("note.xsd");
		Files.write(xsd.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<xs:element name='note'><xs:complexType><xs:sequence><xs:element name='to' type='xs:string'/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>").getBytes("UTF-8"));
		String head = "<note xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='"
				+ xsd.toURI() + "'>";
		XmlHelper helper = new XmlHelper();
		SchemaValidator validator = new SchemaValidator(new Properties());

		Document valid = helper.validateXmlData(head + "<to>Ann</to></note>");
		// The second argument is null in every call in these tests.
		String ok = validator.validateXml(valid, null);
		assertTrue(ok, ok.endsWith("xml validated"));

		// An accented letter and a euro sign must come through parsing unchanged.
		Document accented = helper.validateXmlData(head + "<to>Zo\u00eb \u20ac</to></note>");
		assertEquals("Zo\u00eb \u20ac", accented.getDocumentElement().getTextContent());

		// validateXmlData still returns a document for content that breaks the schema; validateXml
		// then reports the fault, naming the unexpected element.
		Document invalid = helper.validateXmlData(head + "<from>Bob</from></note>");
		String bad = validator.validateXml(invalid, null);
		assertTrue(bad, bad.contains("-->sax error:") && bad.contains("'from'"));
	}

	@Test
	public void includeBesideSchemaInFolderWithSpace() throws Exception {
		// The folder name has a space, so the relative include must resolve beside the main schema
		// even though its path needs escaping as a URL.
		File dir = tmp.newFolder("my schemas");
		File xsd = new File(dir, "order.xsd");
		Files.write(xsd.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:include schemaLocation='types.xsd'/>"
				+ "<xs:element name='qty' type='Qty'/></xs:schema>").getBytes("UTF-8"));
		Files.write(new File(dir, "types.xsd").toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<xs:simpleType name='Qty'><xs:restriction base='xs:int'/></xs:simpleType></xs:schema>").getBytes("UTF-8"));
		// The document names no schema here; validateXmlWithSchema takes the path directly and
		// must also find types.xsd from it.
		Document doc = new XmlHelper().validateXmlData("<qty>3</qty>");
		String ok = new SchemaValidator(new Properties()).validateXmlWithSchema(doc, xsd.getPath(), null);
		assertTrue(ok, ok.startsWith("!OK!"));
	}
}
