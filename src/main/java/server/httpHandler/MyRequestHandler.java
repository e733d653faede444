package server.httpHandler;

import com.sun.net.httpserver.HttpExchange;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import server.ClientRequest;

/**
 * a class that can handle an HTTP request. 
 * this class is intended to be sublasses to to some customized work... It contains some 
 * default methods, but you're always invited to override them with YOUR job.
 */
public class MyRequestHandler implements MyHttpHandlerInterface{

	/**
	 * Stays false unless init() finds SETTING_DEBUG equal to "true" in any letter case; subclasses
	 * check it before extra console output.
	 */
	protected boolean DEBUG=false;
	private static final Logger _log=Logger.getLogger(MyRequestHandler.class.getName());

	/**
	 * some parameter needed for this handler 
	 */
	protected Properties properties;
	/**
	 * nobody is listening yet...
	 */
	protected ActionListener actionListener;
	/**
	 * counts request
	 */
	protected int requestCounter=0;
	
	/**
	 * get some information about this instance's status
	 */
	@Override
	public String info() {
		StringBuilder strb =new StringBuilder();
		strb.append("Class:");
		strb.append(this.getClass().getName());
		strb.append("\n");
		strb.append("Properties:");
		strb.append(properties);
		strb.append("\n");
		strb.append(properties.toString());
		return strb.toString();
	}
	
	/**
	 * add properties, defined as a file and parsed into a Properties object
	 */
	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
		System.out.println("MyRequestHandler.setProperties:\n"+properties.toString());
	}

	
	/**
	 * set the value for property 'propertieKey' to  'newValue'
	 * @param propertieKey		key of pair (key,value). to be changed
	 * @param newValue				new Value of a  pair (key,value). to be changed
	 */
	@Override
	public void modifyPropertie(String propertieKey,String newValue) throws Exception
	{
		properties.put(propertieKey, newValue);
	}
	
	
	/**
	 * get the current property list
	 */
	@Override
	public Properties getProperties()
	{
		return properties;
	}
	
	/**
	 * to be invoqued by the server instance, after having set properties & listener.
	 * can be overwritten by certain sub-class to perform specially heavy task at startup. later an exception should be thrown in case of failure. 
	 */
	@Override
	public void init() throws Exception
	{
		// setProperties must be called before init, because properties is read here without a null
		// check.
		if (properties.containsKey(SETTING_DEBUG))
		{
			System.out.println("there is a debug setting:"+properties.getProperty(SETTING_DEBUG));
			// Any other value leaves DEBUG as it was; init never sets it back to false.
			if (properties.getProperty(SETTING_DEBUG).toLowerCase().equals("true"))
			{
				DEBUG=true;
				System.out.println("  set debug to true"); 
			}
		}
		
	}
	
	/**
	 * increase the request counter
	 */
	protected synchronized void increaseCounter()
	{
		// The increment is a read-modify-write, so it is synchronized to keep concurrent handle
		// calls from losing counts.
		requestCounter++;
	}
	
	
	/**
	 * called by other process to act
	 */
	@Override
	public void processClientRequest(ClientRequest c) throws Exception
	{
		
	}
	
	
	/**
	 * The server will invoke this function when receiving an http request.
	 * The basic comportment is to answer "ok" to GET and POST requests.
	 * Can be overwritten by the real job
	 */
	@Override
	public void handle(HttpExchange httpExchange) throws IOException 
	{		
		// Counted before the method is checked, so requests with any method add to the counter.
		increaseCounter();
		String requestMethod =null;
		requestMethod=httpExchange.getRequestMethod();
		if (requestMethod.equalsIgnoreCase("GET")) 
		{
			System.out.println("GET request");
			notifyAction(this,"GET request");
			
			OutputStream outputStream =null;
			try
			{
				String queryString =httpExchange.getRequestURI().getRawQuery();
				notifyAction(this,"get query string:"+queryString);

				String response="ok";
				// The length is the character count of "ok", which equals its byte count because
				// the text is ASCII.
				httpExchange.sendResponseHeaders(200, response.length());
				outputStream= httpExchange.getResponseBody();
				outputStream.write(response.getBytes());					
				notifyAction(this,"request proceced");

			}
			catch(Exception e)
			{
				// String.valueOf turns a null message into "null", so the length and body below
				// always have a value.
				String errorMsg =String.valueOf(e.getMessage());
				e.printStackTrace();
				//send error message back to caller.
				httpExchange.sendResponseHeaders(500, errorMsg.getBytes().length);					
				outputStream= httpExchange.getResponseBody();
				outputStream.write(errorMsg.getBytes());
				notifyAction(this,"request error: "+e.toString());
			}
		}
		else if (requestMethod.equalsIgnoreCase("POST")) 
		{
			System.out.println("POST request");
			notifyAction(this,"POST request");
			
			OutputStream outputStream =null;
			try
			{
				String queryString =httpExchange.getRequestURI().getRawQuery();
				notifyAction(this,"post query string:"+queryString);

				String response="ok";
				httpExchange.sendResponseHeaders(200, response.length());
				outputStream= httpExchange.getResponseBody();
				outputStream.write(response.getBytes());					
				notifyAction(this,"request proceced");

			}
			catch(Exception e)
			{
				String errorMsg =String.valueOf(e.getMessage());
				e.printStackTrace();
				//send error message back to caller.
				httpExchange.sendResponseHeaders(500, errorMsg.getBytes().length);					
				outputStream= httpExchange.getResponseBody();
				outputStream.write(errorMsg.getBytes());
				notifyAction(this,"request error: "+e.toString());
			}
			
		}
		// Methods other than GET and POST reach this close with no response headers sent.
		httpExchange.close();
	}
	


	/**
	 * notify current ActionListener with an message
	 */
	@Override
	public synchronized void notifyAction(Object source,String actionName)
	{
		// Without a listener, notifications are dropped.
		if (actionListener != null) 
		{
			// Notifications are synchronized with each other and with setActionListener, so the
			// listener gets one event at a time.
			actionListener.actionPerformed(new MyActionEvent(source, ActionEvent.ACTION_PERFORMED,actionName));
		}
	}
	
	/**
	 * notify current ActionListener with an message, and some byte[] data
	 */
	public synchronized void notifyAction(Object source,String actionName,byte[] payload)
	{
		if (actionListener != null)
		{
			MyActionEvent e=new MyActionEvent(source, ActionEvent.ACTION_PERFORMED,actionName);
			// The array reference is handed over as is; later changes to it are visible to the
			// listener.
			e.payloadBytes=payload;
			actionListener.actionPerformed(e);
		}
	}
	
	/**
	 * set the sctionListener to be notified to
	 * @param l
	 * @see server.httpHandler.MyHttpHandlerInterface#setActionListener(java.awt.event.ActionListener)
	 */
	@Override
	public synchronized void setActionListener(ActionListener l) 
	{
		// l must not be null: getClass() would throw before the assignment, so the listener cannot
		// be cleared through this method.
		_log.debug("setActionListener:"+l.getClass().getName());
		actionListener=l;
	}


}
