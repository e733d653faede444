/*
 * Supplies tree nodes for a directory on an FTP server. The constructor builds a fixed root node
 * for the starting directory. Each createChildren call opens an FtpConnection, lists the parent's
 * path and wraps each entry in a MyFtpFile inside a TreeNodeLinkedObject, with allowsChildren set
 * for entries that are not plain files. Progress goes to the action listeners as a Transfer speed
 * message, printed to standard output when none is registered. A failed listing becomes a single
 * leaf child whose label starts with error: and holds the exception text.
 */
package gl.control.dynamicJTree;

import gl.event.GLActionProvider;
import gl.network.FtpConnection;
import gl.network.Transfer;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

// ######################################################################
// ######################################################################
// ######################################################################
public class FtpNodeFactory	implements TreeNodeFactory, GLActionProvider
{
	// ######################################################################
	private Logger							_log	= Logger.getLogger(FtpNodeFactory.class.getName());

	// ######################################################################
	private String						hostname, login, password;
	private int 						port;
	private final String					dir;
	private DefaultMutableTreeNode		rootNode;
	private MyFtpFile						root;
	private Pattern						filePattern		= null;

	// ######################################################################
	private ActionListener		listener;

	// ######################################################################
	private final String ERROR_NODE = "error:";
	
	// ######################################################################
	public FtpNodeFactory(String h, int po, String u, String p, String d, String label)
	{
		super();
		hostname = h;
		port = po;
		login = u;
		password = p;
		dir = d;
		_log.debug("constructor: hostname=" + hostname + "; login=" + login + "; dir=" + dir);
		root = new MyFtpFile(dir);
		root.setName("ftp://" + hostname + "/" + dir);
		root.setType(FTPFile.DIRECTORY_TYPE);
		TreeNodeLinkedObject link = new TreeNodeLinkedObject(dir, root);
		boolean leaf = root.isFile();
		// allowsChildren is the opposite of isFile, so a tree that asks allowsChildren shows the
		// root as expandable.
		rootNode = new DefaultMutableTreeNode(link, !leaf);
	}

	// ######################################################################
	public synchronized void addActionListener(ActionListener al)
	{
		listener = AWTEventMulticaster.add(listener, al);
	}

	// ######################################################################
	public synchronized void removeActionListener(ActionListener al)
	{
		listener = AWTEventMulticaster.remove(listener, al);
	}

	// ######################################################################
	public void notifyListener(String message)
	{
		if (listener == null)
		{
			System.out.print(message);
		}
		else
		{
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, message));
		}
	}

	// ######################################################################
	public DefaultMutableTreeNode getRootNode()
	{
		_log.debug("getRootNode");
		return rootNode;
	}

	// ######################################################################
	public DefaultMutableTreeNode[] createChildren(final Object userObject)
	{
		_log.debug("createChildren");
		DefaultMutableTreeNode[] children = null;
		MyFtpFile parent = null;
		try
		{
			if (userObject instanceof TreeNodeLinkedObject)
			{
				TreeNodeLinkedObject link = (TreeNodeLinkedObject) userObject;
				parent = (MyFtpFile) link.getObject();
			}
			else
			{
				// Any user object that is not a TreeNodeLinkedObject falls back to the root
				// directory.
				parent = root;
			}
			_log.debug("retrieve childrens of MyFtpFile: name=" + parent.getName() + "; path=" + parent.getPath());
			// A new FtpConnection is created on each call rather than stored in a field.
			FtpConnection ftpConnection = new FtpConnection(hostname, port, login, password);
			long start = new Date().getTime();
			FTPFile[] ftpFiles = ftpConnection.listFiles(parent.getPath());
			// transfert speed
			if (listener != null)
			{
				// The duration is at least 1 ms, so the division cannot fail when the listing
				// returns within the same millisecond.
				long duration = Math.max(new Date().getTime() - start, 1);
				// The rate is entries times 80 per second of listing; 50 entries in 200 ms give
				// 50*80*1000/200 = 20000.
				long currentSpeed = (ftpFiles.length * 80 * 1000) / duration;
				_log.debug("currentSpeed:" + currentSpeed + "  TRANSFER_SPEED:" + Transfer.formatCurrentSpeed(currentSpeed));
				notifyListener(Transfer.TRANSFER_SPEED + Transfer.formatCurrentSpeed(currentSpeed));
			}
			children = new DefaultMutableTreeNode[ftpFiles.length];
			for (int i = 0; i < ftpFiles.length; i++)
			{
				// Child paths are the parent path plus a slash and the entry name, so under the
				// root dir . an entry docs gets the path ./docs.
				MyFtpFile tmp = new MyFtpFile(ftpFiles[i], parent.getPath() + "/" + ftpFiles[i].getName());

				TreeNodeLinkedObject link = new TreeNodeLinkedObject(ftpFiles[i].getName(), tmp);
				boolean leaf = ftpFiles[i].isFile();
				children[i] = new DefaultMutableTreeNode(link, !leaf);
			}
		}
		catch (Exception e)
		{
			System.err.println("Error getting childrens:" + e.toString());
			e.printStackTrace();
			FTPFile[] ftpFiles = new FTPFile[1];
			ftpFiles[0] = new FTPFile();
			ftpFiles[0].setName(ERROR_NODE + e.toString());
			children = new DefaultMutableTreeNode[1];

			MyFtpFile tmp = new MyFtpFile(ftpFiles[0], parent.getPath() + "/" + ERROR_NODE + e.toString());
			TreeNodeLinkedObject link = new TreeNodeLinkedObject(ftpFiles[0].getName(), tmp);
			children[0] = new DefaultMutableTreeNode(link, true);
			// The error child is created with allowsChildren true and then switched off, leaving
			// it a leaf that cannot be expanded.
			children[0].setAllowsChildren(false);
		}
		// back to idle
		notifyListener(Transfer.TRANSFER_SPEED + "0");
		// Both the normal and the error path send a speed of 0 before returning, to show the
		// listing has finished.
		return children;
	}

	// ######################################################################
	public void setNameFilter(String p) throws Exception
	{
		filePattern = Pattern.compile(p);
	}

	// ######################################################################
	public String getNameFilter()
	{
		// Returns the regex source string, or null when no filter was set.
		if (filePattern != null)
		{
			return filePattern.toString();
		}
		return null;
	}
}
