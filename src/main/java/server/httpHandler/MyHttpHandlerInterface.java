package server.httpHandler;

import com.sun.net.httpserver.HttpHandler;

import java.awt.event.ActionListener;
import java.util.Properties;

import server.ClientRequest;

/**
 * interface to a custom-handler class from the server.  
 */
public interface MyHttpHandlerInterface extends HttpHandler{
	
	public static final String SETTING_DEBUG = "DEBUG";
	
	/**
	 * is the handler process ready to run
	 * can throw exception in case of failure
	 */
	public void init() throws Exception;
	
	/**
	 * process a client request
	 * this can be invoqued from outside ... somehow:-)
	 * can throw exception in case of failure
	 */
	public void processClientRequest(ClientRequest clientRequest) throws Exception;

	/**
	 * get Properties of this handler
	 */
	public Properties getProperties();
	
	/**
	 * replace modify  property (key,value) of this handler
	 * can throw exception in case of failure
	 */
	public void modifyPropertie(String key,String newValue) throws Exception;

	/**
	 * link properties to add later
	 */
	public void setProperties(Properties properties);
	
	/**
	 * set the action listener to be notified to
	 */
	public void setActionListener(ActionListener actionListener);

	/**
	 * call to notify a special action performed
	 */
	public void notifyAction(Object source, String message);
	
	/**
	 * return a description of this handler
	 */
	public String info();		

}
