/*
 * Exercises DynamicTreePanel with LocalFSNodeFactory on a temporary folder, covering lazy loading,
 * the name filter, path lookup, click events and renderer tool tips. A second test checks that a
 * failing reload clears the loading row. The public static helpers waitLoaded, find, click and
 * show are shared by the other GUI tests. Each helper touches Swing only through invokeAndWait.
 */
package gl.control.dynamicJTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 10: DynamicTreePanel with LocalFSNodeFactory on a local folder
 */
public class LocalFolderTreeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** waits until the worker has replaced the "Loading..." child of the node */
	public static void waitLoaded(DefaultMutableTreeNode node) throws Exception {
		// 200 tries 50 ms apart give a node about ten seconds to load before the test fails.
		for (int i = 0; i < 200; i++) {
			// The one-element array lets the lambda on the event thread hand its result back to
			// this thread.
			final boolean[] loading = { true };
			// Reads on the event thread, where the tree is changed; a node still counts as loading
			// while its first child is "Loading...", and a node with no children counts as loaded.
			SwingUtilities.invokeAndWait(() -> loading[0] = node.getChildCount() > 0
					&& "Loading...".equals(((DefaultMutableTreeNode) node.getFirstChild()).getUserObject()));
			if (!loading[0]) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("children of " + node + " not loaded");
	}

	public static <T> T find(Container parent, Class<T> type) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			// Searches depth-first in child order, descending into each container before moving on
			// to its next sibling.
			if (c instanceof Container && find((Container) c, type) != null) {
				return find((Container) c, type);
			}
		}
		return null;
	}

	/** presses, releases and clicks the left button on a row of the tree */
	public static void click(JTree tree, int row, int clicks) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// getRowBounds only works for a visible row, so the parents of that row must already
			// be expanded.
			Rectangle r = tree.getRowBounds(row);
			int x = r.x + r.width / 2, y = r.y + r.height / 2;
			// For clicks = 2 this sends two press, release and click sets with click counts 1 and
			// then 2, as a real double click does.
			for (int n = 1; n <= clicks; n++) {
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
					tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, y, n,
							false, MouseEvent.BUTTON1));
				}
			}
		});
	}

	/**
	 * Adds, packs and shows the panel on the event thread; the caller must dispose the frame it
	 * gets back.
	 */
	public static JFrame show(JComponent panel) throws Exception {
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
		});
		return frame;
	}

	private static List<String> labels(DefaultMutableTreeNode node) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++) {
			names.add(node.getChildAt(i).toString());
		}
		// Sorting with natural order makes the comparisons independent of directory listing order.
		names.sort(null);
		return names;
	}

	@Test
	public void showsFolderLazilyWithFilterToolTipsAndClicks() throws Exception {
		File root = tmp.getRoot();
		File sub = tmp.newFolder("sub");
		new File(sub, "inner.txt").createNewFile();
		tmp.newFile("a.txt");
		tmp.newFile("_x.pre");

		DynamicTreePanel panel = new DynamicTreePanel();
		LocalFSNodeFactory fac = new LocalFSNodeFactory(root.getPath(), "localfs://");
		// The lookahead rules out names that start with an underscore and contain ".pre", so
		// _x.pre is expected to be hidden while a.txt and sub stay.
		fac.setNameFilter("^(?!^_.*\\.pre).*\\b");
		panel.setTreeSource(fac);
		List<String> events = new ArrayList<String>();
		panel.addActionListener(e -> events.add(e.getActionCommand()));
		JFrame frame = show(panel);
		try {
			DynamicTree tree = find(panel, DynamicTree.class);
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
			waitLoaded(rootNode);
			// The root's label is the prefix followed by the folder path.
			assertEquals("localfs://" + root.getPath(), rootNode.toString());
			assertEquals(List.of("a.txt", "sub"), labels(rootNode));

			// Path strings use the same prefix and root followed by "/" and the child name.
			DefaultMutableTreeNode subNode = panel.getNodeFromPathString("localfs://" + root.getPath() + "/sub");
			assertEquals("sub", subNode.toString());
			assertTrue(subNode.getAllowsChildren());
			assertFalse(((DefaultMutableTreeNode) panel.getNodeFromPathString("localfs://" + root.getPath() + "/a.txt"))
					.getAllowsChildren());
			// Expanding sub starts the lazy load of its children, which waitLoaded then waits for.
			SwingUtilities.invokeAndWait(() -> tree.expandPath(new TreePath(subNode.getPath())));
			waitLoaded(subNode);
			assertEquals(List.of("inner.txt"), labels(subNode));

			// Expanding row 0 makes sure sub has a visible row to click on.
			SwingUtilities.invokeAndWait(() -> tree.expandRow(0));
			int row = tree.getRowForPath(new TreePath(subNode.getPath()));
			click(tree, row, 2);
			// The double click is expected to yield one NODE_CLICKED and then one
			// NODE_DOUBLE_CLICKED, with no second NODE_CLICKED.
			assertEquals(List.of("NODE_CLICKED", "NODE_DOUBLE_CLICKED"), events);
			assertSame(subNode, panel.getSelectedNode());
			assertEquals("localfs://" + root.getPath() + "/sub", panel.getSelectedPath());
			assertSame(subNode, panel.getNodeFromPathString(panel.getSelectedPath()));

			// The renderer is asked for sub's cell directly, and its tool tip is expected to be
			// the folder's absolute path.
			JComponent rendered = (JComponent) tree.getCellRenderer().getTreeCellRendererComponent(tree, subNode, false,
					false, false, row, false);
			assertEquals(sub.getAbsolutePath(), rendered.getToolTipText());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void failedLoadClearsLoadingRow() throws Exception {
		AtomicInteger loads = new AtomicInteger();
		DynamicTreePanel panel = new DynamicTreePanel();
		// The first createChildren call returns a single leaf "a", and every later call throws,
		// simulating a source that fails on reload.
		panel.setTreeSource(new TreeNodeFactory() {
			public DefaultMutableTreeNode getRootNode() {
				// The root allows children, so it gets a loading placeholder like any folder node.
				return new DefaultMutableTreeNode(new TreeNodeLinkedObject("remote", null), true);
			}

			public DefaultMutableTreeNode[] createChildren(Object userObject) {
				if (loads.incrementAndGet() == 1) {
					return new DefaultMutableTreeNode[] { new DefaultMutableTreeNode("a", false) };
				}
				throw new IllegalStateException("connection refused");
			}
		});
		JFrame frame = show(panel);
		try {
			DynamicTree tree = find(panel, DynamicTree.class);
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
			waitLoaded(rootNode);
			final int[] rows = new int[1];
			SwingUtilities.invokeAndWait(() -> {
				tree.setSelectionRow(0);
				// Reloads the selected root; this second load throws.
				panel.reloadSelectedNode();
			});
			waitLoaded(rootNode);
			SwingUtilities.invokeAndWait(() -> rows[0] = tree.getRowCount());
			// One row means only the root remains, with neither the placeholder nor the old child
			// "a" left behind.
			assertEquals(1, rows[0]);
			// Two loads: the first when the source was set and the second from the reload.
			assertEquals(2, loads.get());
		} finally {
			frame.dispose();
		}
	}
}
