/*
 * Validates DOM documents against XML Schema through the JAXP validation API and routes schema
 * loading through a CustomResourceResolver built from a Properties object. The resolver is built
 * once, either by init or lazily on the first validation, and then reused. Before loading schemas,
 * each validation hands the resolver the caller's listener and resets its counter. Results come
 * back as strings that combine the resolver's logs with a success or error message, not as
 * exceptions. validateXmlWithSchema prefixes them with "!OK!" or "BAD"; validateXml does not.
 */
package gl.xml;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

    public class SchemaValidator  {
	public static final String VERSION="1.0.1";
	public static final String VARNAME_LocalSchemaCachePath="LocalSchemaCachePath";
	public static final String VARNAME_SaveSchema="SaveSchema";
	public static final String VARNAME_UseOnlyLocalSchema="UseOnlyLocalSchema";
	public static final String VARNAME_UseCache="UseCache";
    	/**
    	 * Paired by index with OptionsCategoriesValues, so "Proxy.host" defaults to "NONE" and
    	 * VARNAME_SaveSchema to "false"; both arrays hold six entries and must stay aligned.
    	 */
    	public static final String[] OptionsCategories = {"Proxy.host","Proxy.port",VARNAME_LocalSchemaCachePath,VARNAME_SaveSchema,VARNAME_UseOnlyLocalSchema,VARNAME_UseCache};
    	public static final String[] OptionsCategoriesValues = {"NONE","NONE","NONE","false","false","false"};
	/**
	 * Null until setCustomResolver succeeds; both validation methods check it and build it on
	 * demand.
	 */
	private CustomResourceResolver resolver=null;
	private Properties properties;
	private boolean wantLog=true;

	public SchemaValidator(Properties p ){
		properties=p;
	}

	@Override
	public String toString(){
		return "SchemaValidator v:"+VERSION;
	}

	public CustomResourceResolver getResolver(){
		return resolver;
	}

	/**
	 * A failure while building the resolver is reported but not thrown, which leaves the field
	 * null, so a later validation call tries again.
	 */
	public final void init(){
		try{
		if(resolver==null)setCustomResolver();
		}catch(Exception e){
			System.err.println("SchemaValidator init error:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Also pushes the flag to an existing resolver; a resolver built later receives it at the end
	 * of setCustomResolver.
	 */
	public final void setWantLog(boolean b){
		wantLog=b;
		if(resolver!=null)resolver.setWantLog(wantLog);
	}

	private final boolean getWantLog(){
		return wantLog;
	}
	
	public final String validateXmlWithSchema(Document doc,String schemaPath,ActionListener actionListener)throws SAXException,IOException{
		if(wantLog)System.out.println("validateXmlWithSchema; actionListener:"+actionListener+"; schemaPath="+schemaPath);
		try{
			if(resolver==null)setCustomResolver();
			resolver.setListener(actionListener);
			resolver.resetCounter();
			File schemaFile=new File(schemaPath);
			// Setting this JVM-wide system property makes SchemaFactory.newInstance pick the
			// Xerces factory for every later lookup in the process, not only this one.
			System.setProperty("javax.xml.validation.SchemaFactory:http://www.w3.org/2001/XMLSchema","org.apache.xerces.jaxp.validation.XMLSchemaFactory");
			SchemaFactory sFactory=SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			sFactory.setResourceResolver(resolver);
			if(wantLog)System.out.println("SchemaFactory is of type:"+sFactory.getClass().getName());
			// The schema file is compiled here, and imports and includes it refers to are resolved
			// through the resolver installed above.
			Schema exdiSchema=sFactory.newSchema(schemaFile);

			Validator aValidator=exdiSchema.newValidator();
			aValidator.validate(new DOMSource(doc));
			return "!OK!\n"+resolver.getLogs();
		}catch(SAXParseException e){
			e.printStackTrace();
			return "BAD\n"+resolver.getLogs()+"-->sax error:"+doc.getNodeName()+" SOAP message validated:"+e.toString()+"; at line:"+e.getLineNumber()+"  column:"+e.getColumnNumber()+"\n";
		}catch(SAXException e){
			e.printStackTrace();
			return "BAD\n"+resolver.getLogs()+"-->sax error:"+doc.getNodeName()+" SOAP message validated:"+e.toString();
		}catch(Exception e){
			e.printStackTrace();
			return "BAD\n"+(resolver==null?"":resolver.getLogs())+"-->error:"+doc.getNodeName()+" SOAP message validated:"+e.toString();
		}
	}
			    
	/**
	 * A property counts only when it equals "true" exactly. If saving or caching is on, the
	 * resolver gets the cache path, and local-only mode is not set even if it was requested. Only
	 * otherwise does UseOnlyLocalSchema give a path-backed resolver in local mode. With none of
	 * these set, the resolver has no path.
	 */
	private final void setCustomResolver() throws Exception{
		DOMImplementationRegistry registry=DOMImplementationRegistry.newInstance();
		DOMImplementationLS domImplementationLS=(DOMImplementationLS)registry.getDOMImplementation("LS");

		String saveSchema=null;
		String saveSchemaPath=null;
		String useCache=null;
		String useOnlyLocalSchema=null;

		saveSchema=properties.getProperty(VARNAME_SaveSchema);
		saveSchemaPath=properties.getProperty(VARNAME_LocalSchemaCachePath);
		useCache=properties.getProperty(VARNAME_UseCache);
		useOnlyLocalSchema=properties.getProperty(VARNAME_UseOnlyLocalSchema);

		if((saveSchema!=null&&saveSchema.equals("true"))||(useCache!=null&&useCache.equals("true"))){
			try{
				// Creates the cache directory, with any missing parents, when it is absent; any
				// failure here is ignored.
				File fl=new File(saveSchemaPath);
				if(!fl.exists()){
					fl.mkdirs();
				}
				fl=null;
			}catch(Exception eee){
			}
			resolver = new CustomResourceResolver(domImplementationLS,saveSchemaPath);
			if(saveSchema!=null&&saveSchema.equals("true")){
				resolver.setSaveSchema(true);
			}
			if(useCache!=null&&useCache.equals("true")){
				resolver.setUseCache(true);
			}
		}else if(useOnlyLocalSchema!=null&&useOnlyLocalSchema.equals("true")){
			try{
				File fl=new File(saveSchemaPath);
				if(!fl.exists()){
					fl.mkdirs();
				}
				fl=null;
			}catch(Exception eee){
			}
			resolver = new CustomResourceResolver(domImplementationLS,saveSchemaPath);
			resolver.setUseLocal(true);
		}else{
			resolver = new CustomResourceResolver(domImplementationLS);
		}
		resolver.setWantLog(wantLog);
	}

	/**
	 * Unlike validateXmlWithSchema, this calls newSchema() with no source, so JAXP takes the
	 * schemas from the document's own schema location hints. On success the text starts with the
	 * factory class name instead of "!OK!".
	 */
	public final String validateXml(Document doc,ActionListener actionListener)throws SAXException,IOException{
		System.err.println("validateXml; actionListener:"+actionListener);
		try{
			if(resolver==null)setCustomResolver();
			resolver.setListener(actionListener);
			resolver.resetCounter();

			System.setProperty("javax.xml.validation.SchemaFactory:http://www.w3.org/2001/XMLSchema","org.apache.xerces.jaxp.validation.XMLSchemaFactory");
			SchemaFactory sFactory=SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			sFactory.setResourceResolver(resolver);
			if(wantLog)System.out.println("SchemaFactory is of type:"+sFactory.getClass().getName());
			Schema exdiSchema=sFactory.newSchema();

			Validator aValidator=exdiSchema.newValidator();
			aValidator.validate(new DOMSource(doc));
			return "SchemaFactory is of type:"+sFactory.getClass().getName()+"\n\n"+resolver.getLogs()+"\n-->"+doc.getNodeName()+"\nxml validated";
		}catch(SAXParseException e){
			e.printStackTrace();
			return resolver.getLogs()+"-->sax error:"+doc.getNodeName()+" SOAP message validated:"+e.toString()+"; at line:"+e.getLineNumber()+"  column:"+e.getColumnNumber()+"\n";
		}catch(SAXException e){
			e.printStackTrace();
			return resolver.getLogs()+"-->sax error:"+doc.getNodeName()+" SOAP message validated:"+e.toString();
		}catch(Exception e){
			e.printStackTrace();
			return (resolver==null?"":resolver.getLogs())+"-->error:"+doc.getNodeName()+" SOAP message validated:"+e.toString();
		}
	}

    }
