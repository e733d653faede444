/*
 * Checks that a toolbar holding controls registered per owner panel shows only the current owner's
 * controls, and pages through its wrapped rows with two arrow buttons. Thirty buttons are
 * registered under one owner and a combo box under another. The bar then sits in a frame of fixed
 * width, so the buttons have to wrap. Every owner switch and page click runs through
 * invokeAndWait, so each assertion reads a layout that has settled.
 */
package gl.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gl.control.dynamicJTree.LocalFolderTreeTest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * job 13: CustomToolBar shows the current owner's controls and pages through their rows
 */
public class CustomToolBarTest {

	@Test
	public void showsOwnersControlsAndPagesRows() throws Exception {
		CustomToolBar toolBar = new CustomToolBar();
		JPanel editor = new JPanel(), viewer = new JPanel();
		// Thirty buttons in a 300-pixel-wide bar need more than one row, which the row and paging
		// assertions depend on.
		for (int i = 0; i < 30; i++) {
			toolBar.add(new CustomButton("button " + i, "tip " + i, null), editor);
		}
		CustomComboBox combo = new CustomComboBox(new String[] { "a", "b" }, null);
		toolBar.add(combo, viewer);
		JPanel content = new JPanel(new BorderLayout());
		// The fixed width is what forces the buttons to wrap; without it pack could make the bar
		// wide enough for a single row.
		content.setPreferredSize(new Dimension(300, 100));
		content.add(toolBar, BorderLayout.NORTH);
		JFrame frame = LocalFolderTreeTest.show(content);
		try {
			// The test relies on this child order: index 0 is the container laid out by
			// ToolBarLayout, 1 is the next control and 2 is the previous control.
			Container buttons = (Container) toolBar.getComponent(0);
			ToolBarLayout layout = (ToolBarLayout) buttons.getLayout();
			Component next = toolBar.getComponent(1), previous = toolBar.getComponent(2);
			assertTrue(next instanceof ToolbarPageControl && previous instanceof ToolbarPageControl);

			// validate after setOwner makes the layout recompute its rows before getRowCount and
			// getCurrentRow are read.
			SwingUtilities.invokeAndWait(() -> {
				toolBar.setOwner(editor);
				toolBar.validate();
			});
			assertEquals(30, buttons.getComponentCount());
			int rows = layout.getRowCount();
			assertTrue("rows " + rows, rows > 1);
			assertEquals(0, layout.getCurrentRow());
			assertTrue(next.isEnabled());
			assertFalse(previous.isEnabled());

			int firstY = buttons.getComponent(0).getY();
			// Clicks next exactly rows times, expecting the current row to step by one each time;
			// with 3 rows it reads 1, 2, 3, after which next is disabled.
			for (int row = 1; row <= rows; row++) {
				SwingUtilities.invokeAndWait(() -> ((ToolbarPageControl) next).doClick());
				assertEquals(row, layout.getCurrentRow());
			}
			// Each page click moves the container up by one row height, so after rows clicks the
			// first button's y has dropped by rows times getRowHeight.
			assertEquals(firstY - rows * layout.getRowHeight(), buttons.getComponent(0).getY());
			assertFalse(next.isEnabled());
			assertTrue(previous.isEnabled());
			SwingUtilities.invokeAndWait(() -> ((ToolbarPageControl) previous).doClick());
			assertEquals(rows - 1, layout.getCurrentRow());
			assertTrue(next.isEnabled() && previous.isEnabled());

			SwingUtilities.invokeAndWait(() -> {
				toolBar.setOwner(viewer);
				toolBar.validate();
			});
			// The viewer owner holds only the combo box, which fits in one line, so the test
			// expects a row count of 0 and both page controls disabled.
			assertEquals(1, buttons.getComponentCount());
			assertEquals(combo, buttons.getComponent(0));
			assertEquals(0, layout.getRowCount());
			assertFalse(next.isEnabled() || previous.isEnabled());

			SwingUtilities.invokeAndWait(() -> {
				// The second remove uses an owner the combo box was never added under, and it is
				// expected to be harmless; the count is already 0 from the first call.
				toolBar.remove(combo, viewer);
				toolBar.remove(combo, new JPanel());
			});
			assertEquals(0, buttons.getComponentCount());
		} finally {
			frame.dispose();
		}
	}
}
