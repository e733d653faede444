package gl.file;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public class GlProperties extends Properties {

	public GlProperties() {
	}

	public GlProperties(Properties props) {
		setProperties(props);
	}

	public String getString(String name) {
		return (String) get(name);
	}

	/**
	 * Retrouve une valeur entiere passee en parametre.</br> En cas d'erreur, la
	 * variable reçu la valeur -1.
	 * 
	 * @param name
	 *            String
	 * @return int
	 */
	public int getInteger(String name) {
		try {
			return new Integer((String) get(name)).intValue();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Retrouve un boolean associe au nom de variable passee en parametre. Les
	 * valeurs signifiant vrai sont : "true", "TRUE", "y", "Y" <br>
	 * En cas d'erreur, la valeur sera "false"
	 * 
	 * @param name
	 *            String
	 * @return boolean
	 */
	public boolean getBoolean(String name) {
		try {
			return ((String) get(name)).startsWith("true")
					|| ((String) get(name)).startsWith("TRUE")
					|| ((String) get(name)).startsWith("y")
					|| ((String) get(name)).startsWith("Y");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return Properties
	 */
	public Properties getProperties() {
		return this;
	}

	/**
	 * Donne une nouvelle Properties
	 * 
	 * @param p
	 *            Properties
	 */
	public void setProperties(Properties p) {
		clear();

		for (Iterator it = p.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			put(key, p.get(key));
		}
	}

	/**
	 * Ajout d'une liste de properties au properties existant. <br>
	 * Les nouvelles details sont places en defaut en cas de duplication
	 * 
	 * @param prop
	 *            Properties
	 */
	public void addProperties(Properties prop) {
		if (defaults == null) {
			defaults = new Properties();
		}
		Enumeration e = prop.propertyNames();
		String name;
		while (e.hasMoreElements()) {
			name = (String) e.nextElement();
			defaults.put(name, prop.getProperty(name));
		}
	}

	public String toString() {
		String retour = "";
		Enumeration e = propertyNames();
		String name;
		while (e.hasMoreElements()) {
			name = (String) e.nextElement();
			retour += name + "=" + getProperty(name) + "\n";
		}
		return retour;
	}

}
