/*
 * Saves a PropertiesFile and loads it back through a second instance to check the typed getters.
 * It checks that GlProperties parses its values and keeps existing keys when more properties are
 * merged in. It also checks that Settings builds its settings path under a redirected user.home
 * and creates the folder.
 */
package gl.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gl.utilities.Settings;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 18: PropertiesFile save and load, typed getters of PropertiesFile and GlProperties, Settings path
 */
public class PropertiesFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedPropertiesLoadBackWithTypedGetters() throws Exception {
		String path = new File(tmp.getRoot(), "app.props").getPath();
		PropertiesFile saved = new PropertiesFile(path);
		saved.put("name", "demo");
		// An int goes in and comes back as 12 after save and load, so it is stored as text and
		// parsed again on read.
		saved.put("count", 12);
		saved.put("debug", "yes");
		saved.save();

		PropertiesFile loaded = new PropertiesFile(path);
		loaded.load();
		assertEquals("demo", loaded.get("name"));
		assertEquals(12, loaded.getInteger("count"));
		// A value that is not a number gives -1, the same as a missing key in GlProperties.
		assertEquals(-1, loaded.getInteger("name"));
		// "yes" reads as true and a missing key as false.
		assertTrue(loaded.getBoolean("debug"));
		assertFalse(loaded.getBoolean("missing"));
	}

	@Test
	public void glPropertiesGettersAndDefaults() {
		Properties p = new Properties();
		p.put("serverPort", "8000");
		p.put("flag", "TRUE");
		GlProperties props = new GlProperties(p);
		assertEquals(8000, props.getInteger("serverPort"));
		assertEquals(-1, props.getInteger("missing"));
		assertTrue(props.getBoolean("flag"));
		// "8000" is not a boolean word, so it reads as false.
		assertFalse(props.getBoolean("serverPort"));

		Properties more = new Properties();
		more.put("serverPort", "9000");
		more.put("host", "localhost");
		// Merging keeps existing keys, so serverPort stays 8000 while host is added.
		props.addProperties(more);
		assertEquals("8000", props.getProperty("serverPort"));
		assertEquals("localhost", props.getProperty("host"));
	}

	@Test
	public void settingsPathIsInAppFolderOfUserHome() throws Exception {
		String home = System.getProperty("user.home");
		// user.home is redirected to the temporary folder and restored in finally, so later tests
		// see the real value.
		System.setProperty("user.home", tmp.getRoot().getPath());
		try {
			String path = Settings.getAppHomeDir("myApp");
			// Expected path: <home>/.myApp/setting.props, and getAppHomeDir is expected to create
			// the .myApp folder as a side effect.
			assertEquals(tmp.getRoot().getPath() + File.separator + ".myApp" + File.separator + "setting.props", path);
			assertTrue(new File(tmp.getRoot(), ".myApp").isDirectory());
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
