package gl.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class PropertiesFile {
	/**
	 * Set once by the constructors from whether the file exists; load and save never update it.
	 */
	protected boolean fileExists = false;

	protected boolean fileSaved = false;

	protected boolean clean = false;

	protected String directory;

	protected String fileName;

	protected Properties properties;

	protected String header = "Java Properties file";
	
	private boolean DEBUG = false;

	public PropertiesFile(String path) {
		// The path is split at its last slash or backslash; a bare name gets "./" as its
		// directory.
		directory=FileUtils.getPath(path);
		fileName=FileUtils.getFileName(path);
		if (DEBUG) System.out.println("Property path:" + directory+"  name:"+fileName);

		properties = new Properties();

		// check for file existance
		if (new File(directory + File.separator + fileName).exists()) {
			fileExists = true;
		} else 
			if (DEBUG) System.out.println("file does not exists");
	}

	public PropertiesFile(String directory, String name) {
		this.directory = directory;
		fileName = name;

		properties = new Properties();

		// check for file existance
		if (new File(directory + File.separator + fileName).exists()) {
			fileExists = true;
		} else 
			if (DEBUG) System.out.println("file does not exists");
	}

	/**
	 * Charge un fichier de proprietes
	 * 
	 * @throws IOException
	 */
	public void load() throws IOException {
		if (DEBUG) System.out
				.println("Properties loading from '" +

						directory + File.separator + fileName + "'");

		// Fails with an exception when the directory or the file cannot be opened.
		FileInputStream in = FileUtils.getInputStream(directory, fileName);
		try {
			// Loaded keys are merged into the current entries, and keys absent from the file are
			// kept.
			properties.load(in);
		} finally {
			in.close();
		}
		in = null;
		if (DEBUG) System.out
		.println("Properties loaded from '" +

				directory + File.separator + fileName + "'");

	}

	/**
	 * Sauve un fichier de proprietes
	 * 
	 * @throws IOException
	 */
	public void save() throws IOException {
		if (DEBUG) System.out
				.println("Properties saving in '" +

						directory + File.separator + fileName + "'");

		FileOutputStream out = FileUtils.getOutputStream(directory, fileName);
		try {
			// The header is written as a comment line at the top of the file.
			properties.store(out, header);

			out.flush();
		} finally {
			out.close();
		}
		out = null;

		if (DEBUG) System.out
		.println("Properties saved in '" +

				directory + File.separator + fileName + "'");

	}

	/**
	 * Charge un fichier de proprietes
	 * 
	 * @throws IOException
	 */
	public void load(String directory, String fileName) throws IOException {
		FileInputStream in = FileUtils.getInputStream(directory, fileName);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		in = null;
		// The stored location changes only after a successful load, so a failed call keeps the
		// previous one.
		this.directory = directory;
		this.fileName = fileName;
	}

	/**
	 * Sauve un fichier de proprietes
	 * 
	 * @throws IOException
	 */
	public void save(String directory, String fileName) throws IOException {
		FileOutputStream out = FileUtils.getOutputStream(directory, fileName);
		try {
			properties.store(out, header);

			out.flush();
		} finally {
			out.close();
		}
		out = null;
		// The stored location changes only after a successful save, so a failed call keeps the
		// previous one.
		this.directory = directory;
		this.fileName = fileName;
	}

	/**
	 * ajout d'une variable dans le properties
	 * 
	 * @param name
	 *            String
	 * @param value
	 *            String
	 */
	public void put(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * ajout d'une variable dns le properties
	 * 
	 * @param name
	 *            String
	 * @param value
	 *            int
	 */
	public void put(String name, int value) {
		// Stored as a decimal string so that get and getInteger can read it back.
		properties.put(name, "" + value);
	}

	/**
	 * Retrouve une valeur associe au nom de variable passee en parametre.
	 * 
	 * @param name
	 *            String
	 * @return String
	 */
	public String get(String name) {
		// Returns null for a missing name; the cast assumes every value is a String.
		return (String) properties.get(name);
	}

	/**
	 * Retrouve une valeur entiere passee en parametre. En cas d'erreur, la
	 * variable reçu la valeur -1
	 * 
	 * @param name
	 *            String
	 * @return int
	 */
	public int getInteger(String name) {
		try {
			// Returns -1 for a missing or non-numeric value, so a stored -1 cannot be told apart
			// from an error. "42" gives 42, while " 42" gives -1.
			return new Integer((String) properties.get(name)).intValue();
		} catch (Exception e) {
			return -1;
		}
	}

	

	/**
	 * Retrouve un boolean associe au nom de variable passee en parametre. Les
	 * valeurs signifiant vrai sont : "true", "TRUE", "y", "Y" En cas d'erreur,
	 * la valeur sera "false"
	 * 
	 * @param name
	 *            String
	 * @return boolean
	 */
	public boolean getBoolean(String name) {
		try {
			// Only the prefix is checked: "yes", "Yes" and "trueValue" count as true, but "True"
			// does not. A missing name ends in false.
			return ((String) properties.get(name)).startsWith("true")
					|| ((String) properties.get(name)).startsWith("TRUE")
					|| ((String) properties.get(name)).startsWith("y")
					|| ((String) properties.get(name)).startsWith("Y");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Supprime une variable passee en parametre.
	 * 
	 * @param name
	 *            String
	 */
	public void remove(String name) {
		properties.remove(name);
	}

	/**
	 * @return Properties
	 */
	public Properties getProperties() {
		// The live instance is returned, so changes made to it are written by the next save.
		return properties;
	}

	/**
	 * Donne une nouvelle Properties
	 * 
	 * @param p
	 *            Properties
	 */
	public void setProperties(Properties p) {
		properties = p;
	}

	/**
	 * Ajout d'une liste de properties au properties existant. Les nouvelles
	 * valeurs remplacent les anciennes en cas de duplication
	 * 
	 * @param prop
	 *            Properties
	 */
	public void addProperties(Properties prop) {
		Enumeration e = prop.propertyNames();
		String name;
		while (e.hasMoreElements()) {
			name = (String) e.nextElement();
			// propertyNames also lists keys from prop's defaults, so those are copied too.
			properties.put(name, prop.getProperty(name));
		}
	}

	/**
	 * @return boolean
	 */
	public boolean exists() {
		return fileExists;
	}

	/**
	 * @return String
	 */
	public String getFullPath() {
		return directory + File.separator + fileName;
	}

	/**
	 * @return String
	 */
	public String getDirectory() {
		return directory;
	}

	public String toString() {
		String retour = "";
		// Lines come in the Properties enumeration order, not in insertion order.
		Enumeration e = properties.propertyNames();
		String name;
		while (e.hasMoreElements()) {
			name = (String) e.nextElement();
			retour += name + "=" + properties.getProperty(name) + "\n";
		}
		return retour;
	}
}
