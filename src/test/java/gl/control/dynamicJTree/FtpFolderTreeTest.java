/*
 * Runs FtpNodeFactory inside a DynamicTreePanel against a local FtpTestServer that serves a
 * temporary folder. One test checks the folder and file nodes and their SIZE and TIME values. The
 * other checks that a failed login becomes a single error leaf. Each test starts its own server
 * and stops it afterwards.
 */
package gl.control.dynamicJTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gl.network.FtpTestServer;
import gl.utilities.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 9: FtpNodeFactory in a DynamicTreePanel
 */
public class FtpFolderTreeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FtpTestServer server;

	@Before
	public void startServer() throws Exception {
		// The server's root is the temporary folder, so files created through tmp appear in its
		// listings.
		server = new FtpTestServer(tmp.getRoot());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private DefaultMutableTreeNode loadedRoot(String password) throws Exception {
		DynamicTreePanel panel = new DynamicTreePanel();
		FtpNodeFactory fac = new FtpNodeFactory("127.0.0.1", server.port, FtpTestServer.USER, password, ".", "ftp://");
		// Setting the source is expected to start loading the root's children in the background;
		// waitLoaded polls until the placeholder is gone.
		panel.setTreeSource(fac);
		DefaultMutableTreeNode root = fac.getRootNode();
		LocalFolderTreeTest.waitLoaded(root);
		return root;
	}

	@Test
	public void listsServerFolderAsTree() throws Exception {
		tmp.newFolder("docs");
		File file = tmp.newFile("data.bin");
		Files.write(file.toPath(), new byte[1234]);
		Calendar date = Calendar.getInstance();
		// clear() zeroes every field first, so the date is midnight on that day and TIME can be
		// compared with Util.dateTime of the same Calendar.
		date.clear();
		date.set(2020, Calendar.MARCH, 4);
		file.setLastModified(date.getTimeInMillis());

		DefaultMutableTreeNode root = loadedRoot(FtpTestServer.PASSWORD);
		assertEquals(2, root.getChildCount());
		// Listing order is not assumed, so each child is identified by its label.
		for (int i = 0; i < 2; i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
			TreeNodeLinkedObject link = (TreeNodeLinkedObject) child.getUserObject();
			if (link.toString().equals("docs")) {
				assertTrue(child.getAllowsChildren());
				// A child's path is the root "." joined to its name with a slash.
				assertEquals("./docs", ((MyFtpFile) link.getObject()).getPath());
			} else {
				assertEquals("data.bin", link.toString());
				assertFalse(child.getAllowsChildren());
				// SIZE is the byte count as a decimal string, "1234".
				assertEquals("1234", link.getObjectValue("SIZE"));
				assertEquals(Util.dateTime(date), link.getObjectValue("TIME"));
			}
		}
	}

	@Test
	public void wrongPasswordGivesOneErrorNode() throws Exception {
		DefaultMutableTreeNode root = loadedRoot("wrong");
		assertEquals(1, root.getChildCount());
		DefaultMutableTreeNode error = (DefaultMutableTreeNode) root.getFirstChild();
		// The login failure is expected as the only child, a leaf labelled "error:" followed by
		// the exception's toString.
		assertTrue(error.toString(), error.toString().startsWith("error:java.lang.Exception: FTP server login failure:"));
		assertFalse(error.getAllowsChildren());
	}
}
