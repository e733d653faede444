package gl.utilities;

import java.io.File;
import java.util.Properties;

public class Settings {

	// returns the path of the settings file inside the user's application directory
	public final static String getAppHomeDir(String appName) throws Exception {
		return getAppHomeDir(appName, "setting.props");
	}
		
	/**
	 * Builds user.home, a separator and "." plus appName, so "/home/u" and "demo" give
	 * "/home/u/.demo/setting.props".
	 */
	public final static String getAppHomeDir(String appName, String settingName) throws Exception {
		String fullPath="";
		fullPath = System.getProperty ("user.home");
		System.out.println(" user.home:"+ fullPath);
		fullPath+= File.separator+"."+appName;
		File file = new File(fullPath);
		System.out.println(" settings path:"+ file.getAbsolutePath());
	    // Only the directory is created here, parents included; the settings file itself is never
	    // created.
	    if ( !file.exists() ) {
	    	System.out.println(" create 'home/.appName' dir:"+ file.getAbsolutePath() );
	    	file.mkdirs();
	    	System.out.println(" done");
	    }
		fullPath +=File.separator+settingName;
		return fullPath;
	}
	
	public static Properties getPropertiesFromArrays(Object[] keys, Object[] values) throws Exception {
		// Checked before any insertion, so mismatched arrays never yield partly filled Properties.
		if ( keys.length != values.length )
			throw new Exception("different number of keys and values: "+keys.length+"<->"+values.length);
		Properties prop = new Properties();
		for (int i=0; i<keys.length; i++) {
			// Pairs go in by index; a later duplicate key overwrites the earlier value.
			prop.put(keys[i], values[i]);
		}
		return prop;
	}
}
