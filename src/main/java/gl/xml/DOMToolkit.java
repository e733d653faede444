/*
 * Wraps JAXP parsing and transformation for everyday XML chores: turning strings and files into
 * DOM documents, turning elements and documents back into text, writing text to files, and
 * applying XSLT stylesheets. Each instance lazily builds one DocumentBuilder from a factory
 * configured by the namespace-aware and validating flags. The flag setters drop both objects and
 * rebuild them, so a change applies only to later parses. Elements are serialized through a JAXP
 * Transformer and whole documents through DOM2Writer. The schema-validating loader ignores the
 * shared builder and builds its own factory on each call.
 */
package gl.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.axis.utils.DOM2Writer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * DOM helper; serialization uses org.apache.axis.utils.DOM2Writer
 **/
public class DOMToolkit {
    /**
     * Created on first use by getDocumentBuilder and reused by every later string2Document,
     * file2Document and createEmptyDocument call; set back to null whenever a flag setter runs.
     */
    private DocumentBuilder docBuilder = null;
    private DocumentBuilderFactory builderFactory = null;
    /**
     * Both default to false and are read only when the factory is built, so changing them takes
     * effect through the setters, which rebuild the parser.
     */
    private boolean isNamespaceAware,isValidating;

    /**
     * Builds the parser eagerly so that string2Document, which locks on docBuilder, has a builder
     * to lock on.
     */
    public DOMToolkit() {
	getDocumentBuilder();
    }

    /**
     * The flag must be stored before getDocumentBuilder runs, since the factory reads it only
     * once, when it is created.
     */
    public DOMToolkit(boolean isNamespaceAware) {
	this.isNamespaceAware=isNamespaceAware;
	getDocumentBuilder();
    }
    
    /**
     * Searches the whole subtree in document order, not just the direct children, and returns the
     * first match; when nothing matches it throws an Exception instead of returning null.
     */
    public Element getFirstElementByName(Document doc,String name)throws Exception{
	Element elem=null;
	NodeList nodeList=doc.getElementsByTagName(name);
	if(nodeList.getLength()>0){
	    elem=(Element)nodeList.item(0);
	}else{
	    throw new Exception("can not find children with name:"+name);
	}
	return elem;
    }


    /**
     * Walks only the direct children of parent and keeps, in sibling order, those whose node name
     * equals name exactly; with no match the list is empty, not null.
     */
    static public final List<Element> getChildrenByTagName(Element parent, String name) {
        List<Element> nodeList = new ArrayList<Element>();
        for (Node child = parent.getFirstChild();child != null;child = child.getNextSibling()) {
			if ((child.getNodeType() == Node.ELEMENT_NODE||child.getNodeType() == Node.CDATA_SECTION_NODE) &&
		name.equals(child.getNodeName())) {
			nodeList.add((Element) child);
			}
        }
        return nodeList;
    }

    public synchronized Document string2Document(String text)throws SAXException,IOException{
     	// DocumentBuilder instances are not meant for concurrent use, so the parse holds the
     	// builder's own lock as well as this object's.
     	synchronized(docBuilder){
		    StringReader r=new StringReader(text);
        Document resultDoc=docBuilder.parse(new InputSource(r));
		    return resultDoc;
		}
    }

    /**
     * Makes a new identity Transformer on each call. With omitXmlDec true the text starts at the
     * element tag, otherwise with an XML declaration, and INDENT asks for line breaks between
     * nodes.
     */
    public synchronized String element2String(Element elem,boolean omitXmlDec)throws TransformerException,SAXException,IOException{
	TransformerFactory transFactory=TransformerFactory.newInstance();
	Transformer transformer=transFactory.newTransformer();
	StringWriter buffer=new StringWriter();
	transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,omitXmlDec?"yes":"no");
	transformer.setOutputProperty(OutputKeys.INDENT,"yes");
	transformer.transform(new DOMSource(elem),new StreamResult(buffer));
    	return buffer.toString();
    }

    /**
     * Unlike element2String, this goes through DOM2Writer, so the output format is whatever that
     * class produces.
     */
    public String document2String(Document doc,boolean omitXmlDec){
	return DOM2Writer.nodeToString(doc,omitXmlDec);
    }

    /**
     * Any failure, such as an unwritable path, is printed and swallowed, so the caller gets no
     * sign that the file was not written.
     */
    public synchronized void document2File(Document doc,String fileName,boolean omitXmlDec){
	try{
		FileWriter fw=new FileWriter(fileName);
		fw.write(DOM2Writer.nodeToString(doc,omitXmlDec));
		fw.close();
	}catch(Exception ex){
		ex.printStackTrace();
	}
    }
    /**
     * Uses the shared builder, so the new document follows the current namespace and validation
     * flags.
     */
    public Document createEmptyDocument(){
    	DocumentBuilder builder=getDocumentBuilder();
	return builder.newDocument();
	}

	/**
	 * Replaces any existing file content; errors are printed, not thrown.
	 */
	public synchronized void string2File(String text,String fileName){
	try{
		FileWriter fw=new FileWriter(fileName);
		fw.write(text);
		fw.close();
	}catch(Exception ex){
		ex.printStackTrace();
	}
    }

    /**
     * Returns null when the file is missing or cannot be parsed, and the printed stack trace is
     * the only report of the failure.
     */
    public synchronized Document file2Document(String fileName){
	Document doc=null;
	try{
		File f= new File(fileName);
		doc=getDocumentBuilder().parse(f);
	}catch(Exception ex){
		ex.printStackTrace();
	}
	return doc;
    }

    /**
     * Clearing both fields forces getDocumentBuilderFactory and getDocumentBuilder to recreate
     * them with the new flag.
     */
    public void setIsNamespaceAware(boolean isNamespaceAware){
	this.isNamespaceAware=isNamespaceAware;
	// rebuild the parser with the new setting
	builderFactory=null; docBuilder=null; getDocumentBuilder();
    }

    public void setIsValidating(boolean isValidating){
	this.isValidating=isValidating;
	// rebuild the parser with the new setting
	builderFactory=null; docBuilder=null; getDocumentBuilder();
    }

    /**
     * If setFeature throws, the exception is printed, but the factory has already been assigned
     * with both flags, so it is still kept and returned.
     */
    private synchronized DocumentBuilderFactory getDocumentBuilderFactory(){
	if(builderFactory==null){
		try{
			builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(isNamespaceAware);
			builderFactory.setValidating(isValidating);
			// do not resolve external general entities
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	return builderFactory;
    }

    /**
     * When newDocumentBuilder fails, the field stays null and null is returned; the next call
     * tries again.
     */
    private synchronized DocumentBuilder getDocumentBuilder(){
	if(docBuilder==null){
		try{
			docBuilder=getDocumentBuilderFactory().newDocumentBuilder();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	return docBuilder;
    }


    /**
     * Applies the given XSLT stylesheet text to the document
     */
    public static String transform(Document doc, String schemaText)throws Exception{
	// The writer encodes with the platform default charset and toString decodes with that same
	// default, so the result keeps only the characters that charset can represent.
	ByteArrayOutputStream byteArrayOut=new ByteArrayOutputStream();
	Result result= new StreamResult(new OutputStreamWriter(byteArrayOut));
	TransformerFactory transformerFactory = TransformerFactory.newInstance();
	Source xsltSource=new StreamSource(new StringReader(schemaText));
        Transformer transformer = transformerFactory.newTransformer(xsltSource);
	transformer.transform(new DOMSource(doc), result);
	return byteArrayOut.toString();
    }

    /**
     * Both nodes are cast to Element, so each must be an element node; a null for either is
     * rejected before any work is done.
     */
    public static void transform(Node xml,Node transformXml,OutputStream out)throws Exception{
	if(xml==null){
	    throw new Exception("can not transform empty xml");
	}
	if(transformXml==null){
	    throw new Exception("can not transform using empty schema");
	}
	DOMToolkit dOMToolkit=new DOMToolkit();
	String xmlText=dOMToolkit.element2String((Element)xml,false);
	// The stylesheet element is serialized to text, with an XML declaration, and the transformer
	// is then compiled from that text.
	String schemaText=dOMToolkit.element2String((Element)transformXml,false);
	TransformerFactory transformerFactory = TransformerFactory.newInstance();
	Source xsltSource=new StreamSource(new StringReader(schemaText));
        Transformer transformer = transformerFactory.newTransformer(xsltSource);
	transformer.transform(new DOMSource(xml), new StreamResult(out));

    }


	public  Document loadAndValidateXmlData(String data) throws Exception{
		return loadAndValidateXmlData(data,false);
	}

    /**
     * With a schema language set and no schema source given, JAXP validates against the schemas
     * named by the data's own schema location hints; XML Schema validation in this mode requires
     * namespace awareness.
     */
    public  Document loadAndValidateXmlData(String data,boolean debug) throws Exception{
	DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	domFactory.setValidating(true);
	domFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
	domFactory.setIgnoringComments(true);
	domFactory.setIgnoringElementContentWhitespace(true);
	domFactory.setNamespaceAware(true);
	domFactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
	DocumentBuilder builder=domFactory.newDocumentBuilder();
	// The handler rethrows on validation errors, so the parse stops at the first invalid
	// construct; warning and fatalError only print, and only when DEBUG is on.
	builder.setErrorHandler(new MyErrorHandler());
    	System.out.println("DocumentBuilder created");
	Document tmpDoc=builder.parse(new InputSource(new StringReader(data)));
    	System.out.println("document created");
	return tmpDoc;
    }


	/**
	 * DEBUG starts false and only setDebug changes it, so by default the handler prints nothing.
	 */
	protected class MyErrorHandler implements ErrorHandler {
	     private boolean DEBUG=false;
	     public void setDebug(boolean d){DEBUG=d;}
	    public void warning(SAXParseException exception) throws SAXException {
	    	if(DEBUG)
		System.out.println("warning:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber());
	    }
	    public void error(SAXParseException exception) throws SAXException {
	     	if(DEBUG)
		System.out.println("error:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber());
		throw exception; // data that is not valid is not loaded
	    }
	    public void fatalError(SAXParseException exception) throws SAXException {
	     	if(DEBUG)
		System.out.println("fatal:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber());
	    }
	}



	public static void main(String[] args) {
    }

}
