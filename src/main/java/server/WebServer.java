/*
 * Runs a JDK HttpServer with one handler context, set up either directly or from a properties file
 * that names the port and a handler class. The calls must come in order: init creates the server,
 * setHandler picks path and handler, then start binds and launches it. loadConfig performs that
 * sequence itself. Each lifecycle step is reported to registered ActionListeners as an ActionEvent
 * carrying a message.
 */
package server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import gl.file.GlProperties;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import server.httpHandler.MyHttpHandlerInterface;
import server.httpHandler.MyRequestHandler;

public class WebServer
{
  private static final String VERSION = "0.1.0";  
  private static final Logger _log = Logger.getLogger(WebServer.class.getName());
  /**
   * Replaced by the configured port in loadConfig before init binds the server.
   */
  private int listeningPort = 8000;
  private HttpServer server;

  private HttpHandler myHandler;
  private String handlerPath;
  private ActionListener actionListener;
  private MyHttpHandlerInterface loadedHandler;
  
  /**
   * Only stores the port; no socket is bound until init.
   */
  public WebServer(int port) 
  {
    this.listeningPort = port;
    System.out.println("server v:"+VERSION+" created, listening on port:"+this.listeningPort);
  }
  
  public void init() throws Exception 
  {
    InetSocketAddress addr = new InetSocketAddress(this.listeningPort);
    // A backlog of 0 leaves the queue length to the system default.
    this.server = HttpServer.create(addr, 0);
    System.out.println("server initialized");
    notifyAction("server initialized");
  }
  

  /**
   * Listeners run on the caller's thread before the lifecycle method returns.
   */
  protected void notifyAction(String message)
  {
    if (this.actionListener!=null)
    {
      this.actionListener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,message));
    }
  }

  public synchronized void addActionListener(ActionListener listener)
  {
    _log.debug("addActionListener:"+listener.getClass().getName());
    // AWTEventMulticaster chains listeners so that this one field reaches all of them.
    this.actionListener = AWTEventMulticaster.add(this.actionListener,listener);
  }
  
  public synchronized void removeActionListener(ActionListener listener)
  {
    this.actionListener = AWTEventMulticaster.remove(this.actionListener,listener);
  }

  /**
   * When a handler is already set, the server is stopped and init creates a fresh HttpServer,
   * since a stopped one cannot be started again; the new handler is bound only on the next start.
   */
  public void setHandler(String path,HttpHandler handler) throws Exception
  {
    if (this.myHandler!=null)
    {
      this.stop();
      this.init();
    }
    
    this.handlerPath=path;
    this.myHandler = handler;
    System.out.println("handler set: "+this.myHandler.getClass().getName());

    notifyAction("handler set: "+this.myHandler.getClass().getName());
  }
  
  public void start() throws Exception 
  {
    if (this.myHandler==null)
      throw new Exception("null handler");
    
    // The context is registered only here, so a handler set earlier takes effect now; requests run
    // on a cached thread pool.
    this.server.createContext(this.handlerPath, this.myHandler);
    this.server.setExecutor(Executors.newCachedThreadPool());
    this.server.start();
    System.out.println("server is listening on port "+this.listeningPort);

    notifyAction("server is listening on port "+this.listeningPort);
  }

  public void stop() throws Exception 
  {
    this.server.removeContext(this.handlerPath);
    // Waits up to 10 seconds for exchanges in progress before closing.
    this.server.stop(10);
    System.out.println("server stopped");

    notifyAction("server stopped");
  }

  private GlProperties loadHandlerPropertiesFromUrl(String url) throws Exception
  {
    System.out.println("get properties from url:"+url);
    byte[] data = this.getUrlContent(url);
    System.out.println("get properties from url input stream; len readed:"+data.length);
    InputStream in = new ByteArrayInputStream(data);
    GlProperties prop = new GlProperties();
    prop.load(in);
    System.out.println("properties dump:"+prop.toString());
    return prop;
  }
  
  
  /**
   * Reads the whole resource into memory byte by byte until end of stream and closes the input
   * even when reading fails.
   */
  public byte[] getUrlContent(String urlString) throws Exception
  { 
      URL url=new URL(urlString); 
      URLConnection connection=url.openConnection();
      BufferedInputStream input=new BufferedInputStream(connection.getInputStream()); 
      int c; 
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      try
      {
        while ((c=input.read())!=-1) 
        { 
          os.write(c);
        } 
      }
      finally
      {
        input.close(); 
      }
      
      return os.toByteArray();
  } 

  /**
   * The class needs a public no-argument constructor and must implement MyHttpHandlerInterface, or
   * the exception passes up to loadConfig.
   */
  private void createHandler(String className) throws Exception 
  {
    Class aClass = Class.forName(className);
    Class[] parameterTypes = new Class[]{};
    Constructor constructor = aClass.getConstructor(parameterTypes);
    loadedHandler = (MyHttpHandlerInterface) constructor.newInstance();
    this.log("handler class created:"+loadedHandler);
    _log.info("handler class created:"+loadedHandler);
  }
  
  /**
   * The argument is a file path, turned into a file: URL. The handler gets the properties and runs
   * its init before start, so it is ready before the first request arrives.
   */
  public void loadConfig(String url) throws Exception
  {
    GlProperties prop = this.loadHandlerPropertiesFromUrl("file:"+url);
    System.out.println("setting loaded:\n"+prop.toString());
    this.listeningPort = prop.getInteger(CONFIG_webServer.SETTING_serverPort);
    this.init();
    String className = prop.getProperty(CONFIG_webServer.SETTING_handlerClass);
    this.createHandler(className);
    this.setHandler("/",loadedHandler);
    loadedHandler.setProperties(prop);
    loadedHandler.init();
    this.start();
  }
  
  public void log(String mess)
  {
    System.out.println(mess);
  }
  
  public void test() throws Exception
  {
    this.init();
    this.setHandler("/",new MyRequestHandler());
    this.start();
  }

  /**
   * With one argument it loads that properties file, otherwise a fixed file; in both cases the
   * port from the file overrides the one given to the constructor.
   */
  public static void main(String[] args) throws IOException
  {
    try
    {
      if (args.length==1)
      {
        new WebServer(8000).loadConfig(args[0]);
      }
      else
      {
        new WebServer(7000).loadConfig("C:\\Users\\someuser\\data\\Development\\python\\addon_converter\\serviceServer\\TestXmlValidatorRequestHandler.props");
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
