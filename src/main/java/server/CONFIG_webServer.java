/*
 * Keeps web server settings in one static Properties object, installed once and then read or
 * changed through static accessors; before installation, reads give null and writes give false.
 */
package server;

import java.util.Properties;

public class CONFIG_webServer
{
  public final static String DEFAULT_CONFIG_DIR_NAME = ".webServer";
  public final static String DEFAULT_CONFIG_FILE_NAME = "webServer.props";

  public final static String SETTING_serverPort = "serverPort";
  public final static String SETTING_handlerClass = "handlerClass";
  
  private static Properties config = null;

  public static Object app = null;
  
  private static int counter = 0;
  public static final String CHAR_ENCODING = "ISO-8859-1";

  public static final String[] OptionsCategories = {"Proxy.host", "Proxy.port"};
  public static final String[] OptionsCategoriesValues = {"NONE", "NONE"};
  
  public static boolean setProperties(Properties p)
  {
    // Only the first call installs; later ones keep the existing object and return false.
    if (config == null)
    {config = p; return true;}
    else
      return false;
  }
  
  public static String getProperty(String key)
  {
    if (config != null) return (String)config.get(key);
    return null;
  }
  
  public static Properties getProperties()
  {return config;}
  
  public static boolean setProperty(String key,String value)
  {
    // Writes go into the Properties object passed to setProperties, not a copy.
    if (config != null)
    {config.put(key,value); return true;}
    else
      return false;
  }

}
