/*
 * Drives a BasePropertyPanel through its JTable, checking the action commands it fires and the
 * Properties it hands back. A text cell is edited and confirmed with the Ok button, then a combo
 * cell is edited, with its choices keyed as "row|column", so "1|1" is the value cell of the second
 * row.
 */
package gl.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gl.control.dynamicJTree.LocalFolderTreeTest;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * job 15: BasePropertyPanel edits property values in text or combo cells and reports the changes
 */
public class BasePropertyPanelTest {

	/**
	 * Depth-first search for the first button labelled "Ok" under parent, returning null if none
	 * is found; a container that holds a match is searched twice, once to test and once to return.
	 */
	private static JButton okButton(Container parent) {
		for (Component c : parent.getComponents()) {
			if (c instanceof JButton && "Ok".equals(((JButton) c).getText())) {
				return (JButton) c;
			}
			if (c instanceof Container && okButton((Container) c) != null) {
				return okButton((Container) c);
			}
		}
		return null;
	}

	@Test
	public void editsValuesAndReportsChanges() throws Exception {
		Properties p = new Properties();
		p.put("colour", "red");
		p.put("size", "3");
		BasePropertyPanel panel = new BasePropertyPanel();
		panel.setProperty(p);
		// Only the value column may be edited, which the check on cell 0,0 at the end confirms.
		panel.setEditable(BasePropertyPanel.EDITABLE_SECOND_COLUMN);
		HashMap<String, String[]> map = new HashMap<String, String[]>();
		map.put("1|1", new String[] { "1", "2", "3", "4" });
		panel.setCellComboEditorMap(map);
		List<String> events = new ArrayList<String>();
		panel.addActionListener(e -> events.add(e.getActionCommand()));
		JTable table = LocalFolderTreeTest.find(panel, JTable.class);

		SwingUtilities.invokeAndWait(() -> {
			// Row 0 is colour; pressing Ok after typing commits the edit and fires
			// PROPERTY_CHANGED with the key, then PROPERTY_OK.
			assertTrue(table.editCellAt(0, 1));
			((JTextField) table.getEditorComponent()).setText("blue");
			okButton(panel).doClick();
		});
		assertEquals(List.of("PROPERTY_CHANGED|colour", "PROPERTY_OK"), events);
		assertEquals("blue", panel.getProperty().getProperty("colour"));

		SwingUtilities.invokeAndWait(() -> {
			assertTrue(table.editCellAt(1, 1));
			JComboBox combo = (JComboBox) table.getEditorComponent();
			assertEquals(4, combo.getItemCount());
			// The combo starts on the cell's current value, "3", among the four choices from the
			// map.
			assertEquals("3", combo.getSelectedItem());
			combo.setSelectedItem("4");
			// Stopping the edit commits the combo choice without Ok, so only a third event,
			// PROPERTY_CHANGED|size, is expected.
			table.getCellEditor().stopCellEditing();
		});
		assertEquals("PROPERTY_CHANGED|size", events.get(2));
		assertEquals("4", panel.getProperty().getProperty("size"));
		assertTrue(!table.isCellEditable(0, 0));
	}
}
