/*
 * Turns a drag-and-drop drop into one ActionEvent per dropped item, each with the command "drop"
 * and a Hashtable source holding "name", "url" and "path" entries. A caller-supplied preferred
 * MIME type is tried first, as a URL list or a Java file list. Otherwise a Java file list is
 * handled before text, and text is read first as text/uri-list, then as plain-text lines. Each
 * branch that finishes accepts the drop and marks it complete. A transferable offering neither
 * files nor strings is rejected. Exceptions other than unsupported-flavor ones propagate to the
 * caller.
 */
package gl.control.drop;

import gl.file.FileUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class DropConsumerToListener
{
    /**
     * While true, each branch also prints the flavors and values it read.
     */
    private static boolean DEBUG = true;

    /**
     * A null a_listener still lets the drop be accepted and completed, but no one is told of it; a
     * null preferedMimeType skips straight to the generic order. MalformedURLException,
     * URISyntaxException and IOException from reading or parsing an item are not caught here, so
     * one bad line ends the loop for the items after it.
     */
    public static void consumeDropUsingActionListener( DropTargetDropEvent dropEvent, ActionListener a_listener, String preferedMimeType)
        throws Exception
    {

        Transferable tr = dropEvent.getTransferable();

        boolean isFileType = false;
        boolean isTextType = false;
        boolean isRemoteType  = false;

        // The flags set in this loop only feed the log line below; the branch taken is chosen by
        // the isDataFlavorSupported checks further down.
        DataFlavor flavors[] = tr.getTransferDataFlavors();
        for(int i=0; i < flavors.length; i++ ) {

            if (DEBUG) {
                System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): DataFlavor]" + i + "]=" + flavors[i].getMimeType());
            }

            if ( flavors[i].isFlavorJavaFileListType() ) {
                isFileType = true;
            }

            if ( flavors[i].isFlavorTextType() ) {
                isTextType = true;
            }
        }

        System.out.println("@@@@ gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): isFileType=" + isFileType + " isTextType=" + isTextType);

        DataFlavor preferedMimeFlavor = null;

        System.out.println("@@@@ gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): preferedMimeType=" + preferedMimeType );

        if ( preferedMimeType != null ) {

            // If the MIME string cannot be parsed, the error is logged and preferedMimeFlavor
            // stays null.
            try {
                preferedMimeFlavor = new DataFlavor(preferedMimeType);
                System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): preferedMimeType="
                                   + preferedMimeType + " preferedMimeFlavor=" + preferedMimeFlavor);
            } catch ( Exception e) {
                System.err.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): can not get prefered dataFlavor");
            }

            // The drop is accepted before checking which constant the type matches; if it matches
            // neither, control falls through to the generic handling below, which accepts it
            // again.
            if (tr.isDataFlavorSupported( preferedMimeFlavor ) ) {

                System.out.println("@@@ gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): prefered DataFlavor supported");

                dropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

                // DataFlavor.equals(String) compares only the MIME type of this flavor with the
                // string, ignoring parameters such as class.
                if  ( preferedMimeFlavor.equals(DropJComponent.MIME_TYPE_URL) ) {

                    // The string flavor is read when offered, otherwise the preferred data's
                    // toString(); each line must parse as a URL.
                    String stringFlavor = tr.isDataFlavorSupported( DataFlavor.stringFlavor ) ? (String)tr.getTransferData( DataFlavor.stringFlavor )
                                          : tr.getTransferData( preferedMimeFlavor ).toString();
                    String[] uris = stringFlavor.split("\n");

                    for ( int i=0; i < uris.length; i++ ) {

                        System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): uri[" + i + "]=" + uris[i]);

                        Hashtable data = new Hashtable();

                        URL uriURL = new URL( uris[i] );

                        data.put("name", uris[i]);
                        data.put("url", uris[i]);
                        // The path comes from the decoded URI, so "file:/tmp/my%20doc.txt" gives
                        // path "/tmp/my doc.txt" while name and url keep the encoded line.
                        data.put("path", uriURL.toURI().getPath() );

                        if (DEBUG) {
                            System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():  name="
                                               + uris[i]);
                            System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():  url="
                                               + uris[i]);
                            System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():  path="
                                               + uriURL.getPath());
                        }

                        notifyAction( a_listener, data, "drop" );
                    }

                    // Returning here keeps the generic handling below from processing the same
                    // drop a second time.
                    dropEvent.getDropTargetContext().dropComplete(true);
                    return;
                }

                if ( preferedMimeFlavor.equals(DropJComponent.MIME_TYPE_FILE_LIST) ) {

                    // Reads the standard file-list flavor rather than preferedMimeFlavor; each
                    // element is cast to File.
                    List  list = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);  // List<File>

                    Iterator i = list.iterator();
                    while ( i.hasNext() ) {

                        File file = (File)i.next();

                        Hashtable data = new Hashtable();
                        data.put("name", file.getName() );
                        // A File for "/tmp/a.txt" gives the url "file:/tmp/a.txt" and the path
                        // "/tmp/a.txt".
                        data.put("url", file.toURI().toURL().toString() );
                        data.put("path", file.getAbsolutePath());

                        if (DEBUG) {
                            System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():  name="
                                               + file.getName());
                            System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():  url="
                                               + file.toURI().toURL().toString());
                            System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():  path="
                                               + file.getAbsolutePath());
                        }

                        notifyAction( a_listener, data, "drop" );
                    }

                    dropEvent.getDropTargetContext().dropComplete(true);
                    return;
                }
            }
        }

        // Set by each branch that completes the drop, so the later fallbacks skip it.
        boolean dropDone = false;

        // A transferable offering both a file list and strings is handled only as files.
        if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

            if (DEBUG)
                System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): DataFlavor.javaFileListFlavor");

            dropEvent.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE );

            List  list = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);  // List<File>

            Iterator i = list.iterator();
            while ( i.hasNext() ) {

                File file = (File)i.next();

                Hashtable data = new Hashtable();
                data.put("name", file.getName() );
                data.put("url", file.toURI().toURL().toString() );
                data.put("path", file.getAbsolutePath());

                notifyAction( a_listener, data, "drop" );

                if (DEBUG) {
                    System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():"
                                       + " dropJComponent dropped file: name"
                                       + file.getName() );
                }
            }

            dropDone = true;
            dropEvent.getDropTargetContext().dropComplete(true);
        }

        if (!dropDone && tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {

            if (DEBUG)
                System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): DataFlavor.stringFlavor");

            dropEvent.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE );


            try {
                // Splitting on an optional \r before \n handles CRLF lists:
                // "file:/a/b.txt\r\n#x\r\n" gives "file:/a/b.txt" and "#x", and the second is
                // skipped as a comment.
                DataFlavor uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
                String stringFlavor = (String)tr.getTransferData( uriListFlavor );

                String[] uris = stringFlavor.split("\r?\n");

                for ( int i=0; i < uris.length; i++ ) {

                    if (uris[i].startsWith("#")) continue; // a comment line of the uri-list
                    Hashtable data = new Hashtable();

                    URL uriURL = new URL( uris[i] );

                    // The name is taken from the decoded path, while url keeps the raw line.
                    data.put("name", FileUtils.getFileName( uriURL.toURI().getPath() ) );
                    data.put("url", uris[i]);
                    data.put("path", uriURL.toURI().getPath() );

                    notifyAction( a_listener, data, "drop" );

                    if (DEBUG) {
                        System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():"
                                           + "  dropped file: path:" + uriURL.getPath()
                                           + "; name:" + FileUtils.getFileName( uriURL.getPath() ) );
                    }

                    if (DEBUG) {
                        System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():"
                                           + "   string flavor:" + stringFlavor);
                    }
                }

                dropEvent.getDropTargetContext().dropComplete(true);

                dropDone = true;

            } catch (UnsupportedFlavorException ufe) {
                // Thrown by getTransferData before the loop runs, so no item was sent yet and the
                // text/plain attempt below starts clean.
                System.err.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): "
                                   + "can not get text/uri-list flavor:" + ufe.toString());
            }

            if (!dropDone) {

                try {
                    // Each plain-text line is used verbatim as both url and path, with no URL
                    // parsing, so any text is passed through.
                    DataFlavor urlListFlavor = new DataFlavor("text/plain;class=java.lang.String");
                    String stringFlavor = (String)tr.getTransferData( urlListFlavor );

                    String[] uris = stringFlavor.split("\n");

                    for ( int i=0; i < uris.length; i++ ) {

                        System.out.println("testing uri[" + i + "]:" + uris[i]);
                        Hashtable data = new Hashtable();

                        String name = FileUtils.getFileName( uris[i] );

                        data.put("name", name );
                        data.put("url",  uris[i]);
                        data.put("path", uris[i] );

                        notifyAction( a_listener, data, "drop" );

                        if (DEBUG) {
                            System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():"
                                               + "  dropped file: path:" + uris[i]
                                               + "; url:" + uris[i]
                                               + "; name:" + name );
                        }

                        if (DEBUG) {
                            System.out.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():"
                                               + "   string flavor:" + stringFlavor);
                        }
                    }

                    dropEvent.getDropTargetContext().dropComplete(true);

                    dropDone = true;

                } catch (UnsupportedFlavorException ufe) {
                    System.err.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): "
                                       + "can not get text/plain flavor:" + ufe.toString());
                }
            }

            // Both typed reads failed after the drop was accepted, so it is completed as
            // unsuccessful instead of rejected.
            if (!dropDone) {
                dropEvent.getDropTargetContext().dropComplete(false);
                System.err.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener():"
                                   + " transferable not supported: rejected");
            }
        }
        else if (!dropDone) {
            // No preferred branch returned and neither files nor strings are offered, so the drop
            // is refused without being accepted.
            dropEvent.rejectDrop();
        }
    }

    /**
     * Listener exceptions are caught and logged, so later items are still delivered and the drop
     * is still completed.
     */
    private static void notifyAction(ActionListener a_listener, Object src, String message) {
        try {
            if (a_listener != null) {
                a_listener.actionPerformed(new ActionEvent(src, ActionEvent.ACTION_PERFORMED, message));
            }
        } catch (Exception e) {
            System.err.println("gl.control.drop.FlavorUtils.consumeDropUsingActionListener(): "
                               + "notifyAction error:" + e.toString());
            e.printStackTrace();
        }
    }    
}
