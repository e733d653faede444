/*
 * Shows a GutteredJTextArea holding three lines and sends one synthetic double click into its
 * gutter at the height of the second line. It then checks that the action listener receives
 * exactly that line's text.
 */
package gl.control;

import static org.junit.Assert.assertEquals;

import gl.control.dynamicJTree.LocalFolderTreeTest;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * job 14: a double click in the gutter of GutteredJTextArea sends that line's text to the listener
 */
public class GutteredJTextAreaTest {

	@Test
	public void doubleClickedGutterLineReachesListener() throws Exception {
		GutteredJTextArea area = new GutteredJTextArea();
		area.setText("first\nsecond\nthird\n");
		List<String> lines = new ArrayList<String>();
		area.addActionListener(e -> lines.add(e.getActionCommand()));
		JFrame frame = LocalFolderTreeTest.show(area);
		try {
			JComponent gutter = area.getGutter();
			// The line height comes from the text area's font, so the click's y tracks the font
			// actually used rather than a fixed pixel count.
			int lineHeight = area.getTextArea().getFontMetrics(area.getTextArea().getFont()).getHeight();
			// A single MOUSE_CLICKED event with click count 2 stands in for the double click; with
			// a line height of 16, y is 24, inside line index 1.
			SwingUtilities.invokeAndWait(() -> gutter.dispatchEvent(new MouseEvent(gutter, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 5, lineHeight + lineHeight / 2, 2, false,
					MouseEvent.BUTTON1)));
			// The expected action command keeps the line's trailing newline, and exactly one event
			// is expected.
			assertEquals(List.of("second\n"), lines);
		} finally {
			frame.dispose();
		}
	}
}
