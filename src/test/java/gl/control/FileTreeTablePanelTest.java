/*
 * Builds a dynamic tree over a temporary folder that holds one 42-byte file and links a
 * FileTreeTablePanel to that tree. The test then clicks the tree's root row and checks that the
 * table lists the file's name, its size as text, and its modification time formatted by
 * Util.dateTime.
 */
package gl.control;

import static org.junit.Assert.assertEquals;

import gl.control.dynamicJTree.DynamicTree;
import gl.control.dynamicJTree.DynamicTreePanel;
import gl.control.dynamicJTree.LocalFSNodeFactory;
import gl.control.dynamicJTree.LocalFolderTreeTest;
import gl.utilities.Util;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 11: FileTreeTablePanel lists the clicked folder's entries in its table
 */
public class FileTreeTablePanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clickedFolderFillsTable() throws Exception {
		File file = tmp.newFile("notes.txt");
		// Forty-two zero bytes give a size that the table is expected to show as the string "42".
		Files.write(file.toPath(), new byte[42]);

		FileTreeTablePanel tablePanel = new FileTreeTablePanel();
		DynamicTreePanel treePanel = new DynamicTreePanel();
		// The empty prefix leaves the root's label as the bare folder path.
		LocalFSNodeFactory fac = new LocalFSNodeFactory(tmp.getRoot().getPath(), "");
		treePanel.setTreeSource(fac);
		tablePanel.setTreePanel(treePanel);
		// Blocks until the root's placeholder child has been replaced, so the click lands on a
		// node whose children are known.
		LocalFolderTreeTest.waitLoaded(fac.getRootNode());
		JFrame frame = LocalFolderTreeTest.show(tablePanel);
		try {
			JTable table = LocalFolderTreeTest.find(tablePanel, JTable.class);
			assertEquals(0, table.getRowCount());
			// Row 0 is the root; a single click is enough to fill the table.
			LocalFolderTreeTest.click(LocalFolderTreeTest.find(treePanel, DynamicTree.class), 0, 1);
			assertEquals(1, table.getRowCount());
			assertEquals("notes.txt", table.getValueAt(0, 0).toString());
			assertEquals("42", table.getValueAt(0, 1));
			assertEquals(Util.dateTime(file.lastModified()), table.getValueAt(0, 2));
		} finally {
			frame.dispose();
		}
	}
}
