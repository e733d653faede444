/*
 * Resolves the schemas and other resources that a DOM Level 3 LS parser asks for, by reading a
 * local file, serving a file cache under schemaPath, or returning null so the parser uses its
 * default loader. resolveResource treats a request as local when baseURI is a file: URL and
 * systemId is not an http: URL, and then opens systemId relative to the parent directory of
 * baseURI. Remote requests go through the cache only when saveSchema or useCache is set:
 * buildCacheKey maps them to a flat file name, getRemoteSchema downloads missing ones, and
 * alreadyLoadedNamespaceMap keeps their text in memory. Only the constructors that take a
 * DOMImplementationLS supply the factory used to build every LSInput the resolver returns itself.
 * Counters, cache misses and an optional text log build up across calls until getLogs or
 * resetCounter clears them.
 */
package gl.xml;

import gl.utilities.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

public class CustomResourceResolver implements LSResourceResolver {
	public final static String VERSION="1.0";

	private String schemaPath;
	/**
	 * Maps a cache key to the schema text decoded as UTF-8. It is filled by a download or by the
	 * first read of a cache file, so later requests for the same key reuse the text and skip both
	 * disk and network. resetCounter does not clear it.
	 */
	private HashMap<String,String> alreadyLoadedNamespaceMap;
	/**
	 * When true, remote schemas with no cache file are downloaded and written under schemaPath.
	 */
	private boolean saveSchema = false;
	private boolean useOnlyLocal = false;
	private boolean useCache = false;
	private StringBuffer log;
	private DOMImplementationLS  domImplementationLS;
	/**
	 * Counts requests for which building an LSInput from the cache or from a local file failed.
	 */
	private int errors;
	private int num_resolved;
	private int num_cacheHits = 0;
	private int num_cacheLoaded = 0;
	private int num_schemaLocal = 0;
	private int num_schemaHttp = 0;
	private int num_httpLoaded = 0;
	/**
	 * Cache keys that were looked up with useCache on but had no cache file; the same key can
	 * appear more than once.
	 */
	private ArrayList<String> cacheMiss;

	private ActionListener actionListener=null;

	private boolean DEBUG=false;
	private boolean wantLog=false;

	public CustomResourceResolver ( ) {
		this.schemaPath = null;
		this.alreadyLoadedNamespaceMap = new HashMap<String, String>();
		this.cacheMiss = new ArrayList<String>();

		log = new StringBuffer();				
	}
	public CustomResourceResolver ( String path ) {
		this.schemaPath = path;
		this.alreadyLoadedNamespaceMap = new HashMap<String, String>();
		this.cacheMiss = new ArrayList<String>();

		log = new StringBuffer();
	}

	public String toString() {
		return "CustomResourceResolver v:"+VERSION;
	}

	public void setWantLog(boolean b) {
		wantLog = b;
	}

	public boolean getWantLog() {
		return wantLog;
	}
	
	public CustomResourceResolver ( DOMImplementationLS ls ) {
		this.schemaPath = null;
		this.alreadyLoadedNamespaceMap = new HashMap<String, String>();
		this.cacheMiss = new ArrayList<String>();

		this.domImplementationLS = ls;
		log = new StringBuffer();
	}

	public CustomResourceResolver ( DOMImplementationLS ls, String path ) {
		this.schemaPath = path;
		this.alreadyLoadedNamespaceMap = new HashMap<String, String>();
		this.cacheMiss = new ArrayList<String>();

		this.domImplementationLS = ls;
		log = new StringBuffer();
	}


	public void setUseLocal(boolean b){
		useOnlyLocal = b;
	}
	public boolean getUseLocal() {
		return useOnlyLocal;
	}
	public void setUseCache(boolean b) {
		useCache = b;
	}
	public boolean getSetUseCache() {
		return useCache;
	}


	public void setSaveSchema(boolean b) {
		saveSchema = b;
	}
	public boolean getSaveSchema() {
		return saveSchema;
	}

	/**
	 * Text is kept only when wantLog is set, and the listener is told only when DEBUG is also on
	 * and a listener is registered.
	 */
	private void addToLog(String s) {
		if (!wantLog) return;
		log.append(s);
		if (DEBUG && actionListener!=null) 
			actionListener.actionPerformed(new ActionEvent(this,  ActionEvent.ACTION_PERFORMED, s ));
	}

	public void setListener( ActionListener actionListener ) {
		this.actionListener = actionListener;
	}

	public void resetCounter() {
		errors =0; num_resolved=0; num_cacheHits=0; num_cacheLoaded=0; num_schemaLocal=0; 
		num_schemaHttp=0; num_httpLoaded=0; cacheMiss.clear();	
	}

	private String buildCacheKey(String namespace, String baseUrl, String systemId) {
		String result="";
		String b = null;
		if (systemId.toLowerCase().startsWith("http:")||systemId.toLowerCase().startsWith("file:")||baseUrl==null) b = systemId;
		else {
			b = baseUrl;
			int pos = b.lastIndexOf("/");
			if ( pos>0)	b = b.substring(0, pos+1) +systemId;
		}
		String a = Util.replaceWord(namespace, "/", "~");
		a = Util.replaceWord(a, ":", "_");
		b = Util.replaceWord(b, "/", "~");
		b = Util.replaceWord(b, ":", "_");
		result = a + "@" + b;
		return result;
	}

	/**
	 * Does nothing when the cache file already exists. Failures are logged and swallowed, so the
	 * caller goes on to its cache check and may still return null.
	 */
	private void retrieveAndSaveRemoteSchema(String namespaceURI, String baseURI, String systemId, String mapKey) {
		File fl = new File(schemaPath+"/"+mapKey);
		if ( !fl.exists() ) {
			try {

				byte[] data=getRemoteSchema(baseURI, systemId);
				if ( data != null ) {
					addToLog( "    got remote schema data: length=" + data.length + "\n");
					if (DEBUG) System.out.println( "    got remote schema data: length=" + data.length);
					if ( this.schemaPath != null ) {
						addToLog( "    should save schema at path="+ mapKey + "\n" );
						if (DEBUG) System.out.println( "    should save schema at path="+ mapKey );
						FileOutputStream out = new FileOutputStream(fl);
						out.write(data);
						out.flush();
						out.close();
					}
					alreadyLoadedNamespaceMap.put( mapKey, new String(data, "UTF-8"));
				}
				else {
					addToLog( "    problem getting remote schema data: is null\n");
					if (DEBUG) System.out.println( "    problem getting remote schema data: is null");
				}
			} catch ( Exception ee ) {
				addToLog( "    error getting schema: namespaceURI="+ namespaceURI + "; baseURI=" + baseURI  + "; systemId=" + systemId + ": "+ee.getMessage() +"\n");
				System.err.println( "    error getting schema:namespaceURI="+ namespaceURI + "; baseURI=" + baseURI  + "; systemId=" + systemId + ":"+ee.getMessage());
				ee.printStackTrace();
			}
		}
	}

	private void getAndSaveLocalSchema(String namespaceURI, String baseURI, String systemId, String mapKey) {
		File fl = new File(schemaPath+"/"+mapKey);
		if ( !fl.exists() ) {
		
		}
	}
	
	/**
	 * A directory with the key's name counts as absent, because only a regular file qualifies.
	 */
	private final boolean fileCacheExists(String mapKey) {
		File tf = new  File(this.schemaPath+"/"+mapKey);
		return ( tf.exists() && tf.isFile() );
		
	}
	
	
	public LSInput resolveResource(String type, 
			String namespaceURI,
			String publicId, 
			String systemId, 
			String baseURI) {
		LSInput lsInput=null;
		addToLog("\n\nresource resolver is looking for:\n");
		addToLog("    type='"+ type + "'  namespaceURI='" + namespaceURI + "'  baseURI='" +baseURI+"'\n    publicId='"+publicId+"'  systemId='"+systemId+"'");	
		addToLog("\n");

		String path = null;
		String base = "";
		String message = null;
		// Stays true for a null baseURI and for http: children of a file: parent, so those
		// requests take the remote branch.
		boolean remote=true;
		FileInputStream is=null;

		if (DEBUG) System.out.println("\n\n\n####\n####");
		if (DEBUG) System.out.println("baseURI:"+ baseURI+"\nsystemId:"+systemId);

		// a local parent with a child given as full http url stays remote
		if ( baseURI != null && baseURI.startsWith("file:") ) {
			if (systemId.toLowerCase().startsWith("http:")) {
				addToLog("    baseUrl is local, but systemId is remote. will use just systemId\n");
				if (DEBUG) System.out.println( "baseUrl is local, but systemId is remote. will use just systemId");
			}
			else {
				// cut the file: start of the url
				remote=false;
				// The path comes from the file: URI and is reduced to its parent directory, with
				// backslashes turned into slashes. For example, file:/schemas/main.xsd gives
				// /schemas, so systemId types.xsd is later opened as /schemas/types.xsd.
				base=java.net.URI.create(baseURI).getPath();
				File file = new File(base);
				base = file.getParentFile().getPath().replace('\\' , '/');
				addToLog( "    local  baseURI parent:'"+base+"'\n" );
				if (DEBUG) System.out.println( "local baseURI parent:'"+base+"'" );
			}
		}
		addToLog( "    remote:"+remote +"\n" );

		if ( remote ) {
			// With neither flag set, lsInput stays null and the parser fetches the resource
			// itself.
			if ( !saveSchema && !useCache ) {
				addToLog( "    http resource will be loaded by default loader\n");
				if (DEBUG) System.out.println( "http resource will be loaded by default loader");
			}
			else  {

				String mapKey = this.buildCacheKey(namespaceURI, baseURI, systemId);
				if (DEBUG) System.out.println("mapKey:"+mapKey);
				addToLog( "    mapKey:"+mapKey+"\n");
				// manage local/remote cache
				if ( !fileCacheExists(mapKey) && saveSchema && baseURI != null && baseURI.toLowerCase().startsWith("http://") ) {
					if (!alreadyLoadedNamespaceMap.containsKey(mapKey))
						retrieveAndSaveRemoteSchema(namespaceURI,baseURI,  systemId,  mapKey);
				}
				else if ( !fileCacheExists(mapKey) && saveSchema && systemId.toLowerCase().startsWith("http://")) {
					if (!alreadyLoadedNamespaceMap.containsKey(mapKey))
						retrieveAndSaveRemoteSchema(namespaceURI,baseURI,  systemId,  mapKey);
				}
				// from local file cache
				if ( useCache && fileCacheExists(mapKey)) {
					// This runs after any download, so a file written during this call is served
					// at once.
					String localPath = schemaPath+"/"+mapKey;
					addToLog( "    test cache hit at path:"+ localPath +"\n");
					if (DEBUG) System.out.println( "test cache hit at path:"+ localPath );
					try {
						lsInput = domImplementationLS.createLSInput();
						byte[] data=null;
						// The first hit on a key reads the file and counts as cache loaded; later
						// hits reuse the stored string, and both count as cache hits.
						if (!alreadyLoadedNamespaceMap.containsKey(mapKey)) {
							data = Util.readFile(localPath);
							this.num_cacheLoaded++;
							alreadyLoadedNamespaceMap.put(mapKey, new String(data, "UTF-8"));
							lsInput.setStringData(new String( data, "UTF-8" ));
						}
						else {
							lsInput.setStringData( alreadyLoadedNamespaceMap.get(mapKey)  );
						}
						// The original ids are kept so relative imports inside the cached schema
						// resolve against its real location rather than the cache directory.
						lsInput.setSystemId( systemId );
						lsInput.setBaseURI(baseURI);
						lsInput.setPublicId(publicId);
						
						addToLog( "    cache hit!!\n");
						if (DEBUG) System.out.println("cache hit!!");
						this.num_cacheHits++;
					} catch (IOException e ) {
						errors++;
						System.err.println("cache error:" + e.toString() );
						e.printStackTrace();
						addToLog( "    cache error:" + e.toString() + "\n");
						lsInput = null; // the parser loads the resource itself
					}
					catch (Exception e ) {
						errors++;
						System.err.println("cache error:" + e.toString() );
						e.printStackTrace();
						addToLog( "    cache error:" + e.toString() + "\n");
						lsInput = null; // the parser loads the resource itself
					}
				}
				else if ( useCache ) {
					cacheMiss.add(mapKey);
					addToLog( "    cache miss!!\n");
					if (DEBUG) System.out.println( " cache miss!!");
				}
			}
			// Every remote request is counted here, including those answered with null.
			this.num_resolved++;
			return lsInput;
		}


		// from here on the resource is loaded locally

		path = base +"/" + systemId;
		addToLog( "    resource will be loaded locally at path:"+path+"\n" );
		if (DEBUG) System.out.println( "resource will be loaded locally at path:"+path );
		try {
			// The opened stream is handed to the parser through setByteStream, and the resolver
			// keeps no reference to it after returning.
			lsInput = domImplementationLS.createLSInput();

			is = new FileInputStream(path);
			lsInput.setByteStream(is);
			lsInput.setSystemId( systemId);
			lsInput.setBaseURI(baseURI);
			
			
			addToLog( "    resource tagged with:\n" );
			
			addToLog( "     systemId:"+systemId +"\n" );
			addToLog( "     baseURI:"+baseURI +"\n" );
		} catch (IOException e) {
			errors++;
			System.err.println("ressource loading error:" + e.toString() );
			e.printStackTrace();
			addToLog( "    ressource loading error:" + e.toString()+"\n" );
			// For a missing or unreadable file, the error is counted and null is returned.
			lsInput = null; // the parser loads the resource itself and reports its error
		}
		this.num_resolved++;
		// Local requests are counted whether or not the file could be opened.
		this.num_schemaLocal++;
		return lsInput;
	}


	private byte[] getRemoteSchema( String baseURI, String systemId ) throws Exception {
		if (DEBUG) System.out.println("getRemoteSchema: baseURI="+ baseURI+";  systemId="+ systemId);
		if ( baseURI == null ) 
			throw new Exception( "baseURI not defined" );
		String urlString = null;
		if ( systemId.toLowerCase().startsWith("http://")) urlString =systemId;
		else {
			urlString = baseURI;
			int pos = urlString.lastIndexOf("/");
			if ( pos>0)	urlString = urlString.substring(0, pos+1) +systemId;
		}

		addToLog( "    getRemoteSchema: urlString=" + urlString + "\n" );
		if (DEBUG) System.out.println("getRemoteSchema: sytemUrl="+ urlString);
		ByteArrayOutputStream bos= new ByteArrayOutputStream();

		URL u = new URL(urlString);
		URLConnection uc;
		uc = u.openConnection();
		HttpURLConnection connection = (HttpURLConnection) uc;
		InputStream in = connection.getInputStream();
		int c;
		try {
			while ( (c = in.read() ) != -1 )
				bos.write(c);
		} finally {
			in.close();
		}
		byte[] data = bos.toByteArray();
		bos.close(); bos = null;
		this.num_httpLoaded++;
		return data;
	}

	/**
	 * Appends a summary to the log, adds a cache line only when useCache is set, and lists each
	 * miss with its index. It then clears the log, errors and num_resolved, while the other
	 * counters and the miss list keep growing until resetCounter.
	 */
	public String getLogs() {
		String all= log.toString();
		all+= 	"\nCustom resource resolver total errors=" + errors + 
				" on " + num_resolved + " resource resolved. Ressouce local=" + num_schemaLocal + "\n";
		if (useCache) {
			all+="  http loaded:" + num_httpLoaded + "; cache hits:" + num_cacheHits + "; cache loaded:" + num_cacheLoaded 
						+ "\n";
		}

		Iterator<String> it = cacheMiss.iterator();
		String miss;
		int n=0;
		while(it.hasNext()) {
			miss = it.next();
			all+= "  cache miss[" + n+ "]:"+miss+"\n";
			n++;
		}
		// reset log;
		log = new StringBuffer();
		errors =0; num_resolved=0;
		return all;
	}
}
