/*
 * A Swing component that is its own drop target and hands each drop to DropConsumerToListener,
 * which reports dropped files or URLs to the registered action listeners. It also registers itself
 * for drag gestures, but its drag-source callbacks do nothing.
 */
package gl.control.drop;

import java.awt.AWTEventMulticaster;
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

import javax.swing.JComponent;

public class DropJComponent extends JComponent
                                      implements DropTargetListener,
                                                 DragSourceListener,
                                                 DragGestureListener {

    /**
     * DropConsumerToListener compares the preferred flavor's MIME type with these strings to
     * choose URL or file-list handling.
     */
    public static final String MIME_TYPE_URL = "application/x-java-url; class=java.net.URL";
    public static final String MIME_TYPE_FILE_LIST = "application/x-java-file-list; class=java.util.List";    

    /**
     * Built in the field initializer, so the component receives drop events as soon as it is
     * constructed.
     */
    private DropTarget    dropTarget   = new DropTarget(this, this);
    private DragSource dragSource = DragSource.getDefaultDragSource();

    protected ActionListener  listener;

    private String preferedMimeType = null;

        public DropJComponent() {

        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

    }

    public synchronized void addActionListener(ActionListener l) {
        // AWTEventMulticaster chains listeners so this single field delivers each event to all of
        // them.
        listener = AWTEventMulticaster.add(listener, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        listener = AWTEventMulticaster.remove(listener, l);
    }

    protected void notifyAction(Object src, String message) {

        if (listener != null) {
            try {
                listener.actionPerformed(new ActionEvent(src, ActionEvent.ACTION_PERFORMED, message));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //
    // DragSourceListener interface methods
    //

    public void dragDropEnd(DragSourceDropEvent dsde) {}

    public void dragEnter(DragSourceDragEvent dsde) {}

    public void dragExit(DragSourceEvent dse) {}

    public void dragOver(DragSourceDragEvent dsde) {}

    public void dropActionChanged(DragSourceDragEvent dsde) {}


    public void dragEnter(DropTargetDragEvent dtde) {

        // Every drag is accepted without looking at flavors; the flavor choice happens only in
        // drop.
        dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    }

    public void dragExit(DropTargetEvent dte) {

    }

    public void dragOver(DropTargetDragEvent dtde) {}

    public void dropActionChanged(DropTargetDragEvent dtde) {}

    public synchronized void drop(DropTargetDropEvent e) {

        try {

            // Exceptions from consumption are printed and swallowed; items already sent to the
            // listener stay delivered.
            DropConsumerToListener.consumeDropUsingActionListener( e, listener, preferedMimeType );

        } catch( Exception ex) {
            ex.printStackTrace();
         }
    }

    public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
    }


    /**
     * Only values whose MIME type matches one of the two constants change the handling; null, the
     * default, uses the generic order.
     */
    public void setPreferedMimeType(String preferedMimeType) {
        this.preferedMimeType = preferedMimeType;
    }

    public String getPreferedMimeType() {
        return preferedMimeType;
    }
}
