/*
 * Parses XML from a string or a stream with XML Schema validation switched on and collects each
 * warning, error and fatal report into a text log. The handler never throws, so validation errors
 * do not end the parse. Each parse creates a fresh factory and builder, plus a fresh StringBuilder
 * and error handler, so the log covers only the most recent parse. The handler writes every report
 * both to standard output and to that log, and getLog reads it back.
 */
package gl.xml;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlHelper  {
    
    /**
     * Gates only the progress messages around parsing; the handler prints its reports regardless.
     */
    private boolean wantLog=false;
    private MyErrorHandler errorHandler;
    private StringBuilder logBuilder=new StringBuilder();
    
    /**
     * The handler starts with the field's empty builder, so getLog returns an empty string before
     * any parse.
     */
    public XmlHelper() {
        errorHandler=new MyErrorHandler(logBuilder);
    }

    public void setWantLog(boolean b){
    	wantLog=b;
    }

    private String getLog(){
    	return errorHandler.getLog();
    }
    
    /**
     * No schema source is set, so the schemas come from the document's own schema location hints.
     * The document is returned even when the log holds validation errors.
     */
    public Document validateXmlDataFromStream(InputStream in) throws Exception{
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setValidating(true);
        domFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
        domFactory.setIgnoringComments(true);
        domFactory.setIgnoringElementContentWhitespace(true);
        domFactory.setNamespaceAware(true);
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
        DocumentBuilder builder=domFactory.newDocumentBuilder();
    	// Replacing both the buffer and the handler before parsing discards the previous parse's
    	// log.
    	logBuilder=new StringBuilder();
    	errorHandler=new MyErrorHandler(logBuilder);
        builder.setErrorHandler(errorHandler);
        if(wantLog)System.out.println("DocumentBuilder created");
        Document tmpDoc=builder.parse(in);
        if(wantLog)System.out.println("document created");
        return tmpDoc;
    }
    
    /**
     * Same configuration as validateXmlDataFromStream, but reads the input string through a
     * StringReader.
     */
    public Document validateXmlData(String data) throws Exception{
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setValidating(true);
        domFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
        domFactory.setIgnoringComments(true);
        domFactory.setIgnoringElementContentWhitespace(true);
        domFactory.setNamespaceAware(true);
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
        DocumentBuilder builder=domFactory.newDocumentBuilder();
    	logBuilder=new StringBuilder();
    	errorHandler=new MyErrorHandler(logBuilder);
        builder.setErrorHandler(errorHandler);
        System.out.println("DocumentBuilder created");
        Document tmpDoc=builder.parse(new InputSource(new StringReader(data)));
        if(wantLog)System.out.println("document created");
        return tmpDoc;
    }


    /**
     * Keeps the StringBuilder it is given, so the outer class and the handler share one buffer
     * until the next parse replaces both.
     */
    protected class MyErrorHandler implements ErrorHandler {
        private StringBuilder stringBuilder;
        
        public MyErrorHandler(StringBuilder b){
        	stringBuilder=b;
        }
        
        private final void log(String m){
       		stringBuilder.append(m);
       	}

        private final String getLog(){
       		return stringBuilder.toString();
       	}

        public void warning(SAXParseException exception) throws SAXException {
                System.out.println("warning:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber());
                	log(" document builder warning:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber()+"\n");
        }
        /**
         * Returning normally instead of throwing lets the parser continue after a validation
         * error, so a single parse can log several of them.
         */
        public void error(SAXParseException exception) throws SAXException {
                System.out.println("error:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber());
                log(" document builder error:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber()+"\n");
        }
        public void fatalError(SAXParseException exception) throws SAXException {
                System.out.println("fatal:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber());
                log(" document builder fatal:"+exception.getMessage()+"; at line:"+exception.getLineNumber()+"  column:"+exception.getColumnNumber()+"\n");
        }
    }



}
