/*
 * Serves XML-against-schema validation over HTTP. A GET takes XML_PATH and XSD_PATH from the query
 * string, and a POST reads them from the request body; both hand them to validateXml, which checks
 * that each file lies under the RootPath folder and exists, parses the XML and passes the document
 * to the SchemaValidator. init must run after properties are set, because it reads the DEBUG,
 * proxy and WantLog settings and builds the validator from them. The validator and the last
 * accepted schema path are instance state kept across requests.
 */
package server.httpHandler;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import gl.utilities.Util;
import gl.xml.SchemaValidator;
import gl.xml.XmlHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

import server.ClientRequest;

/**
 * this is the class responsable to handle the request to validate a xml w/r to an xsd 
 *
 *	http request like:
 *
 *        curl  -v 'http://localhost:8080/validate?XML_PATH=/Temp/tstValid.xml&XSD_PATH=/Temp/tstValid.xsd'
 */
public class XmlValidatorRequestHandler extends MyRequestHandler {

	/**
	 * Printed by the constructor and included in the message sent to listeners at the end of init.
	 */
	private static final String VERSION="0.50";
	
	//properties names used in the properties file ///////////////////////////////////////////////////////////////
	public static final String VARNAME_PROXY_PORT ="Proxy.port";
	public static final String VARNAME_PROXY_HOST ="Proxy.host";
	public static final String VARNAME_SaveSchema="SaveSchema";
	public static final String VARNAME_WantLog="WantLog";
	/**
	 * Folder that bounds which files validateXml may open; when the property is absent,
	 * isInRootPath uses "." instead.
	 */
	public static final String VARNAME_RootPath="RootPath";

	/**
	 * Parameter names looked up in the ClientRequest built from either the query string or the
	 * POST body; OTHER is optional and only handed on to validateXml.
	 */
	private static final String PARAM_XML_PATH="XML_PATH";
	private static final String PARAM_XSD_PATH="XSD_PATH";
	private static final String PARAM_OTHER="OTHER";

	/**
	 * reference to a log4j Logger
	 */
	private static final Logger _log = Logger.getLogger(XmlValidatorRequestHandler.class.getName());

	/**
	 * the class in charge of setup validation, then check one (or several xml w/r to this schema )
	 */
	private SchemaValidator validator;

	/**
	 * path of the schema currently in use
	 */
	private String currentSchema=null;
	
	/**
	 * the class responsable to read through xml document
	 */
	private XmlHelper xmlHelper;

	/**
	 * constructor
	 */
	public XmlValidatorRequestHandler() {
		super();
		_log.debug("constructor");
		System.out.println(this.getClass().getName()+" verson:"+VERSION);
		// Built once here and reused by validateXml on every request to parse the XML file into a
		// Document.
		xmlHelper=new XmlHelper();
	}

	/**
	 * implementing initialisation ... feel free to override
	 * @see server.httpHandler.MyRequestHandler#init()
	 */
	@Override
	public void init()  throws Exception
	{
		// The parent reads the DEBUG property first; properties must already be set, or the
		// containsKey call there throws a NullPointerException.
		super.init();
		setProxy();

		// The validator must exist before WantLog is applied below; on a first init, the
		// setWantLog calls would otherwise hit a null field.
		setValidator();

		String wantLog=this.properties.getProperty(VARNAME_WantLog);
		// Only the exact string "true" turns logging on, so "TRUE" leaves it off, whereas DEBUG is
		// lower-cased before its test.
		if (wantLog!=null && wantLog.equals("true"))
		{
			this.validator.setWantLog(true);
		}
		else
		{
			this.validator.setWantLog(false);
		}

		notifyAction(this,"init done, version:"+VERSION);
	}


	/**
	 * set some proxy parameters using properties given from the config file.
	 */
	private void setProxy()
	{
		_log.debug(this.getClass().getName()+".setProxy");
		String proxyHost =properties.getProperty(VARNAME_PROXY_HOST);
		String proxyPortText =properties.getProperty(VARNAME_PROXY_PORT);

		// A proxy is considered only when both host and port keys are present; otherwise no system
		// property is touched.
		if (proxyHost==null || proxyPortText==null)
		{
			notifyAction(this,"no proxy setting");
		}
		else
		{
			notifyAction(this,"some proxy setting:"+proxyHost+":"+proxyPortText);

			int proxyPort=-1;
			try
			{
				// A host starting with "NONE", or an empty host or port, turns the proxy off even
				// when both keys exist.
				if(proxyPortText!=null && proxyPortText.length()>0 && proxyHost!=null && proxyHost.length()>0 && !proxyHost.startsWith("NONE"))
				{
					// The port is parsed before any property is set, so a value like "80a" throws
					// here and is caught below, and init goes on with no proxy.
					proxyPort=Integer.parseInt(proxyPortText);
					// These are JVM-wide system properties, so they apply to every HTTP connection
					// the process opens, not only to this handler.
					System.setProperty("http.proxyHost", proxyHost);
					System.setProperty("http.proxyPort", ""+proxyPort);
					System.out.println("> setProxy: proxy set to host "+proxyHost+":"+proxyPort);
				}
				else
				{
					System.out.println("> setProxy: don't use proxy like:'"+proxyHost+":"+proxyPort+"'");
				}
			}
			catch (Exception ee)
			{
				System.err.println("Error setting proxy:"+ee.toString());
				ee.printStackTrace();
			}

		}

	}

	/**
	 * rebuild the validator from the current properties; the given key and value are not stored
	 * @see server.httpHandler.MyRequestHandler#modifyPropertie(java.lang.String, java.lang.String)
	 */
	@Override
	public void modifyPropertie(String key,String value) throws Exception
	{
		// The new validator is built from the current shared Properties object; no setWantLog call
		// is made on it here.
		setValidator();
	}

	private void setValidator()
	{
		/// startup a SchemaValidator
		validator=new SchemaValidator(this.properties);
	}
	
	
	/**
	 * only the files under the folder named by the RootPath property (default: the working folder) may be read
	 */
	private boolean isInRootPath(File f) throws IOException
	{
		// Canonical paths resolve "..", symbolic links and relative parts before the test, so
		// "/data/../etc/x.xml" under root "/data" becomes "/etc/x.xml" and is refused.
		// Path.startsWith compares whole name elements, so root "/data" does not accept
		// "/database/x.xml".
		File root=new File(properties.getProperty(VARNAME_RootPath,"."));
		return f.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath());
	}

	private String validateXml(String xmlPath,String xsdPath,String other)
	{
		boolean validated=false;
		String result=null;
		try
		{
			File xs=null;

			// The schema checks run only when the != test against currentSchema holds. A path that
			// passes them is stored and given to the validator.
			if (currentSchema!=xsdPath)
			{
				//is the xsd file valid
				xs=new File(xsdPath); if (!isInRootPath(xs)){ throw new Exception("schema outside of "+VARNAME_RootPath+":"+xsdPath);}
				if (!xs.exists() || xs.isDirectory()){ throw new Exception("schema not found at path:"+xsdPath);}
				currentSchema=xsdPath;
			}
			
			
			//is xml file valid
			xs=new File(xmlPath); if (!isInRootPath(xs)){ throw new Exception("xml file outside of "+VARNAME_RootPath+":"+xmlPath);}
			// The XML path gets the root and existence checks on every call, and a directory
			// counts as not found.
			if (!xs.exists() || xs.isDirectory()){ throw new Exception("xml file not found at path:"+xmlPath);}
			FileInputStream in=new FileInputStream(xs);
			Document document = xmlHelper.validateXmlDataFromStream(in);	
			// The result starts with the XML path on its own line, followed by the validator's
			// text. The listener is passed on, so the validator can report to it.
			return xmlPath+"\n"+validator.validateXmlWithSchema(document,currentSchema,actionListener);
		}
		catch (Exception e)
		{
			// Every failure, including the root and not-found checks, comes back as stack-trace
			// text instead of being thrown, so handle still sends it as a normal 200 response with
			// the timing line added.
			return Util.getStackTrace(e);
		}

	}
	
	/**
	 * the handler entry point
	 */
	@Override
	public void handle(HttpExchange httpExchange) throws IOException 
	{		
		increaseCounter();

		String requestMethod=null;
		requestMethod=httpExchange.getRequestMethod();
		if (requestMethod.equalsIgnoreCase("GET")) 
		{
			if (DEBUG){System.out.println("GET request");}
			
			Headers headers = httpExchange.getResponseHeaders();
			OutputStream outputStream =null;
			
			String path=httpExchange.getRequestURI().getPath();
			String completeUrl=httpExchange.getRequestURI().toString();
			
			// Only the exact path /validate is served. Any other path gets "BAD REQUEST" with
			// status 200, and the method returns early after closing the body stream.
			if (!path.equals("/validate"))
			{
				headers.set("Content-Type", "text");						
				httpExchange.sendResponseHeaders(200, "BAD REQUEST".length());
				outputStream= httpExchange.getResponseBody();
				outputStream.write("BAD REQUEST".getBytes());
				outputStream.close();
				notifyAction(this,"BAD REQUEST");
				return;
			}
			
			notifyAction(this,"GET request:"+completeUrl);
			
			try
			{
				String queryString =httpExchange.getRequestURI().getRawQuery();
				notifyAction(this,"query string:"+queryString);
				
				// Parses the raw query into parameters; its getContentType later sets the response
				// Content-Type.
				ClientRequest clientRequest=new ClientRequest(queryString);
				
				String xmlPath=clientRequest.getParameter(PARAM_XML_PATH);
				String xsdPath=clientRequest.getParameter(PARAM_XSD_PATH);
				String other=clientRequest.getParameter(PARAM_OTHER);

				System.out.println("xmlPath="+xmlPath+"; xsdPath="+xsdPath+"; other="+other);

				// A missing parameter becomes an exception whose message is sent as the body by
				// the catch below.
				if (xmlPath==null || xsdPath==null)
				{
					throw new Exception("invalid request: xmlPath="+xmlPath+"; xsdPath="+xsdPath);
				}
				
				//fits the client desidirata
				long start=new Date().getTime();
				String log=validateXml(xmlPath,xsdPath,other);
				long stop=new Date().getTime();
				
				StringBuilder strb=new StringBuilder();
				strb.append(log);
				// Appended directly after the log text with no separator; for example, start 1000
				// and stop 1012 give "Done in 12 mSec".
				strb.append("Done in "+(stop-start)+" mSec");
				
				String response=strb.toString();
				headers.set("Content-Type", clientRequest.getContentType());						
				// The length is the byte count in the default charset, matching the bytes written
				// below; response.length() would undercount multibyte characters.
				httpExchange.sendResponseHeaders(200, response.getBytes().length);
				outputStream= httpExchange.getResponseBody();
				outputStream.write(response.getBytes());					
				notifyAction(this,"request proceced");
			}
			catch(Exception e)
			{
				String errorMsg =e.getMessage();
				e.printStackTrace();
				headers.set("Content-Type", "text");
				//errors are answered with a 200 response carrying the error message
				httpExchange.sendResponseHeaders(200, errorMsg.getBytes().length);
				outputStream= httpExchange.getResponseBody();
				outputStream.write(errorMsg.getBytes());			
				notifyAction(this,"request error: "+e.toString());
			}
			// Closing the body stream finishes the response on both the success and error paths.
			outputStream.close();
		}
		else if (requestMethod.equalsIgnoreCase("POST")) 
		{
			if (DEBUG){System.out.println("POST request");}
			notifyAction(this,"POST request");
			
			Headers headers = httpExchange.getResponseHeaders();
			OutputStream outputStream =null;
			
			String path=httpExchange.getRequestURI().getPath();			
			if (!path.equals("/validate"))
			{
				headers.set("Content-Type", "text");						
				httpExchange.sendResponseHeaders(200, "BAD REQUEST".length());
				outputStream= httpExchange.getResponseBody();
				outputStream.write("BAD REQUEST".getBytes());
				outputStream.close();
				notifyAction(this,"BAD REQUEST");
				return;
			}

			try
			{
				notifyAction(this,"path:"+path);
				
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();

				InputStream in=httpExchange.getRequestBody();
				try
				{
					// The body is read in 1024-byte chunks until read returns -1, so a 2500-byte
					// body arrives as 1024, 1024 and 452. An IOException only prints a warning,
					// and the bytes gathered so far are still parsed.
					byte[] buffer=new byte[1024];
					int length=0;
					while((length=in.read(buffer))!=-1)
					{
						bOut.write(buffer,0,length);
					}
				}
				catch(IOException ee){System.out.println("get post data warning:"+ee.toString());}
				// Decoded with the platform default charset and parsed with the same ClientRequest
				// format as a GET query string.
				String postedParams=new String(bOut.toByteArray());
				System.out.println("POST params:"+postedParams);

				ClientRequest clientRequest=new ClientRequest(postedParams);

				String xmlPath=clientRequest.getParameter(PARAM_XML_PATH);
				String xsdPath=clientRequest.getParameter(PARAM_XSD_PATH);
				String other=clientRequest.getParameter(PARAM_OTHER);

				System.out.println("xmlPath="+xmlPath+"; xsdPath="+xsdPath+"; other="+other);

				if (xmlPath==null || xsdPath==null)
				{
					throw new Exception("invalid request: xmlPath="+xmlPath+"; xsdPath="+xsdPath);
				}
				
				//fits the client desidirata
				long start=new Date().getTime();
				String log=validateXml(xmlPath,xsdPath,other);
				long stop=new Date().getTime();
				
				StringBuilder strb=new StringBuilder();
				strb.append(log);
				strb.append("Done in "+(stop-start)+" mSec");
				
				String response=strb.toString();
				System.out.println("RESPONSE="+response);
				
				headers.set("Content-Type", clientRequest.getContentType());						
				httpExchange.sendResponseHeaders(200, response.getBytes().length);
				outputStream= httpExchange.getResponseBody();
				outputStream.write(response.getBytes());					
				notifyAction(this,"request proceced");
			}
			catch(Exception e)
			{
				String errorMsg =e.getMessage();
				e.printStackTrace();
				headers.set("Content-Type", "text");
				//errors are answered with a 200 response carrying the error message
				httpExchange.sendResponseHeaders(200, errorMsg.getBytes().length);
				outputStream= httpExchange.getResponseBody();
				outputStream.write(errorMsg.getBytes());			
				notifyAction(this,"request error: "+e.toString());
			}
			outputStream.close();
			
		}
		else
		{
			// Methods other than GET and POST get 405; a length of -1 means the response has no
			// body.
			httpExchange.sendResponseHeaders(405, -1);
		}
		// Ends the exchange after the GET, POST and 405 paths; the BAD REQUEST paths returned
		// before reaching this line.
		httpExchange.close();
	}
}
