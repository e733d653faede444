/*
 * Drives the drop handlers of DropJComponent, DropJTextField, DropJTextArea and DropList with fake
 * drop events built from a flavor-to-data map. It collects the Hashtable each listener event
 * carries and checks its name, url and path keys. It also checks what each component shows after
 * the drop and that an unsupported flavor is rejected. A fresh test instance per method gives each
 * test an empty collected list.
 */
package gl.control.drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 16: dropped files and URIs reach the listener as name, url and path
 */
public class DropComponentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a drop of the given flavors and data on the component, as the DnD system hands it */
	static class Drop extends DropTargetDropEvent {
		/**
		 * The flavors offered and the data returned for each; the Transferable below only reads
		 * from this map.
		 */
		final Map<DataFlavor, Object> data;
		/**
		 * Records whether acceptDrop or rejectDrop was called, so the outcome can be checked
		 * without a real drag session.
		 */
		String outcome = "none";

		Drop(Component target, Map<DataFlavor, Object> data) {
			// Takes the context from the component's own DropTarget, so each component must
			// already have one installed when it is constructed.
			super(target.getDropTarget().getDropTargetContext(), new Point(1, 1), DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY);
			this.data = data;
		}

		/**
		 * Builds a fresh Transferable view over the same map on every call.
		 */
		public Transferable getTransferable() {
			return new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {
					return data.keySet().toArray(new DataFlavor[0]);
				}

				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return data.containsKey(flavor);
				}

				public Object getTransferData(DataFlavor flavor) {
					return data.get(flavor);
				}
			};
		}

		public void acceptDrop(int action) {
			outcome = "accepted";
		}

		public void rejectDrop() {
			outcome = "rejected";
		}
	}

	/**
	 * Collects the Hashtable sources of listener events, in arrival order, across one test method.
	 */
	private final List<Hashtable> dropped = new ArrayList<Hashtable>();

	/**
	 * Events whose source is not a Hashtable are ignored, so only drop reports are counted.
	 */
	private void listen(Object source) {
		if (source instanceof Hashtable) {
			dropped.add((Hashtable) source);
		}
	}

	@Test
	public void droppedFilesAndUrisReachListener() throws Exception {
		File file = tmp.newFile("song.mp3");
		DropJComponent component = new DropJComponent();
		component.addActionListener(e -> listen(e.getSource()));
		Drop drop = new Drop(component, Map.of(DataFlavor.javaFileListFlavor, List.of(file)));
		component.drop(drop);
		assertEquals("accepted", drop.outcome);
		assertEquals(1, dropped.size());
		assertEquals("song.mp3", dropped.get(0).get("name"));
		assertEquals(file.toURI().toURL().toString(), dropped.get(0).get("url"));
		assertEquals(file.getAbsolutePath(), dropped.get(0).get("path"));

		DropJTextField field = new DropJTextField("");
		field.addActionListener(e -> listen(e.getSource()));
		// An empty plain-text flavor sits next to a text/uri-list flavor; the expected name, path
		// and field text all come from the URI, so the uri-list data must be the one used.
		field.drop(new Drop(field, Map.of(DataFlavor.stringFlavor, "", new DataFlavor("text/uri-list;class=java.lang.String"),
				"file:/music/tango.ogg")));
		assertEquals("tango.ogg", dropped.get(1).get("name"));
		assertEquals("/music/tango.ogg", dropped.get(1).get("path"));
		assertEquals("/music/tango.ogg", field.getText());

		File notes = tmp.newFile("my notes.txt");
		Files.write(notes.toPath(), "buy milk".getBytes("UTF-8"));
		DropJTextArea area = new DropJTextArea("");
		area.addActionListener(e -> listen(e.getSource()));
		// toURI escapes the space in "my notes.txt", yet the expected path is the plain absolute
		// path, and the area is expected to load the file's content.
		Drop uriDrop = new Drop(area, Map.of(DataFlavor.stringFlavor, "", new DataFlavor("text/uri-list;class=java.lang.String"),
				notes.toURI().toString()));
		area.drop(uriDrop);
		assertEquals(notes.getAbsolutePath(), dropped.get(2).get("path"));
		assertEquals("buy milk", area.getText());
	}

	@Test
	public void dropListFillsAndRejectsUnsupportedFlavor() throws Exception {
		File a = tmp.newFile("a.txt"), b = tmp.newFile("b.txt");
		DropList list = new DropList();
		List<String> events = new ArrayList<String>();
		list.addActionListener(e -> events.add(e.getActionCommand()));
		// One listener records action commands and the other records the Hashtables, so both kinds
		// of output can be checked from a single drop.
		list.addActionListener(e -> listen(e.getSource()));
		list.drop(new Drop(list, Map.of(DataFlavor.javaFileListFlavor, List.of(a, b))));
		// Index 1 holding b means one report per file in list order, with a at index 0.
		assertEquals(b.getName(), dropped.get(1).get("name"));
		assertEquals(b.toURI().toURL().toString(), dropped.get(1).get("url"));
		assertEquals(b.getAbsolutePath(), dropped.get(1).get("path"));
		ListModel model = list.getModel();
		assertEquals(2, model.getSize());
		assertEquals(a.getAbsolutePath(), model.getElementAt(0));
		assertEquals(b.getAbsolutePath(), model.getElementAt(1));
		assertTrue(events.contains("drop"));

		// imageFlavor is not handled, so the drop is expected to be rejected and to leave the
		// list's two entries untouched.
		Drop image = new Drop(list, Map.of(DataFlavor.imageFlavor, new Object()));
		list.drop(image);
		assertEquals("rejected", image.outcome);
		assertEquals(2, model.getSize());
	}
}
