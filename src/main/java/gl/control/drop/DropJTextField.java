/*
 * Text field that takes dropped files or URL lists and fills itself with the dropped path. For
 * each entry, drop builds a Hashtable with name, url, path and this field under "source", then
 * hands it to the subscribed ActionListeners through notifyAction. Listeners are chained in a
 * single field by AWTEventMulticaster. Subscribing, unsubscribing and dropping all lock the field,
 * so listener changes never interleave with a drop.
 */
package gl.control.drop;

import gl.file.FileUtils;

import java.awt.AWTEventMulticaster;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JTextField;

/**
 * Drop target field, 
 * notifies with an action event containing transferable
 */

public class DropJTextField extends JTextField implements DropTargetListener,
		DragSourceListener, DragGestureListener {

	/**
	 * Built after the JTextField constructor, with this field as the listener of its own drop
	 * target, so the drop methods below are called for drags over it.
	 */
	private DropTarget dropTarget = new DropTarget(this, this);

	private DragSource dragSource = DragSource.getDefaultDragSource();

	/**
	 * Null while nobody is subscribed, and null again after the last remove, so notifyAction
	 * checks it before firing.
	 */
	private ActionListener listener;
	
	
	public DropJTextField(String StringValue) {
		super(StringValue);

		dragSource
				.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}
	/**
	 * Subscribes action events.
	 * The event source is a Hashtable with the "name", "url", "path" and "source" of the drop.
	 * @param actionListener
	 */
	public synchronized void addActionListener(ActionListener actionListener) {
		listener = AWTEventMulticaster.add(listener, actionListener);
		
	}

	public synchronized void removeActionListener(ActionListener actionListener) {
		listener = AWTEventMulticaster.remove(listener, actionListener);
	}

	/**
	 * A listener's exception is printed and swallowed so the loop over dropped entries continues,
	 * though later listeners in the chain skip that event.
	 */
	protected void notifyAction(Object src, String command) {
		if (listener != null) {
			 try {
			 listener.actionPerformed(
			 new ActionEvent(src, ActionEvent.ACTION_PERFORMED,
			 command));
			 } catch (Exception e) {
			 e.printStackTrace();
			 }
		}
	}

	public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
	}

	public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
	}

	public void dragExit(DragSourceEvent dragSourceEvent) {
	}

	public void dragOver(DragSourceDragEvent dragSourceDragEvent) {
	}

	public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
	}

	public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
		// Accepts every drag on entry; unsupported data is only refused when drop runs.
		dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}

	public void dragExit(DropTargetEvent dropTargetEvent) {
	}

	public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
	}

	public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
	}

	/**
	 * Notifies with an action event for each dropped file, its source being a
	 * Hashtable of the file's name, url, path and this field, and shows the file's path.
	 */
	
	synchronized public void drop(DropTargetDropEvent dropTargetDropEvent) {
		
		try {

			Transferable tr = dropTargetDropEvent.getTransferable();

			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				// AWT expects acceptDrop before the transfer data is read.
				dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

				java.util.List fileList = (java.util.List) tr
						.getTransferData(DataFlavor.javaFileListFlavor);
				Iterator iterator = fileList.iterator();

				while (iterator.hasNext()) {
					File f = (File) iterator.next();
					Hashtable info = new Hashtable();
					info.put("name", f.getName());
					info.put("url", f.toURI().toURL().toString());
					info.put("path", f.getAbsolutePath());
					// The event source is the Hashtable, so this entry is how a listener shared by
					// several fields learns which one received the drop.
					info.put("source", this);
					
						notifyAction(info, "drop");
					System.out.println("dropJtextField dropped file: name"
							+ f.getName());
					// With several files, each path replaces the previous one, leaving the last
					// file's path in the field.
					setText(f.getAbsolutePath());
				}
				dropTargetDropEvent.getDropTargetContext().dropComplete(true);

			} else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				try {
					dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					DataFlavor urlListFlavor = new DataFlavor(
							"text/uri-list;class=java.lang.String");
					// Uses text/uri-list when offered, otherwise plain text, and reads both as a
					// single String.
					String allUrls = ((String) tr
							.getTransferData(tr.isDataFlavorSupported(urlListFlavor) ? urlListFlavor : DataFlavor.stringFlavor));
					// Lines end in LF or CRLF, and split discards trailing empty strings, so a
					// final newline adds no entry.
					String[] urls = allUrls.split("\r?\n");
					
					for (int i = 0; i < urls.length; i++) {
						if (urls[i].startsWith("#")) continue; // a comment line of the uri-list
						Hashtable info = new Hashtable();
						
						// A malformed line throws into the catch below. Earlier lines have already
						// notified listeners and set the text, and the drop completes as failed.
						URL u = new URL(urls[i]);
						
						// The path comes from toURI().getPath(), which decodes escapes such as an
						// encoded space; the url entry keeps the raw line.
						info.put("name", FileUtils.getFileName(u.toURI().getPath()));
						info.put("url", urls[i]);
						info.put("path", u.toURI().getPath());
						info.put("source", this);

						notifyAction(info, "drop");
						
						System.out.println("dropJtextField dropped file: path:"
								+ u.getPath() + "; "
								+ "name:" + FileUtils.getFileName(u.getPath() ));
						setText(u.toURI().getPath());
						System.out.println("  string flavor:" + allUrls);
						
					}

					dropTargetDropEvent.getDropTargetContext().dropComplete(true);

				} catch (Exception ex) {
					System.err.println("  can not get ascii url_list flavor:"
							+ ex.toString());
					// Tells the drag source the transfer did not succeed after acceptDrop has
					// already been sent.
					dropTargetDropEvent.getDropTargetContext().dropComplete(false);
				}
			} else {
				dropTargetDropEvent.rejectDrop();
				System.err
						.println("transferable not supported: rejected");
			}
		} catch (java.io.IOException io) {
			// Only the file-list branch can reach these handlers; the string branch catches all
			// exceptions itself.
			io.printStackTrace();
			dropTargetDropEvent.rejectDrop();
		} catch (java.awt.datatransfer.UnsupportedFlavorException ufe) {
			ufe.printStackTrace();
			dropTargetDropEvent.rejectDrop();
		}
	}

	public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {

	}
}
