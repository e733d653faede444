/*
 * Pairs a display label with a linked local File or FTPFile. toString returns the label, so the
 * tree shows that text, and getObjectValue reads the linked file's size and modification time.
 */
package gl.control.dynamicJTree;

import gl.utilities.Util;

import java.io.File;

import org.apache.commons.net.ftp.FTPFile;

// ######################################################################
// ######################################################################
// ######################################################################
// ######################################################################
public class TreeNodeLinkedObject
{
	// ######################################################################
	private final String	label;
	private final Object	object;

	// ######################################################################
	public TreeNodeLinkedObject(String label, Object object)
	{
		this.label = label;
		this.object = object;
	}

	// ######################################################################
	public Object getObject()
	{
		return object;
	}

	// ######################################################################
	// "SIZE" and "TIME" of the linked local or ftp file
	public Object getObjectValue(String name)
	{
		if (object instanceof File)
		{
			File file = (File) object;
			if (name.equals("SIZE"))
			{
				// The size is returned as a decimal string, so a 2048-byte file gives "2048".
				return "" + file.length();
			}
			if (name.equals("TIME"))
			{
				return Util.dateTime(file.lastModified());
			}
		}
		else if (object instanceof FTPFile)
		{
			FTPFile file = (FTPFile) object;
			if (name.equals("SIZE"))
			{
				return "" + file.getSize();
			}
			if (name.equals("TIME") && file.getTimestamp() != null)
			{
				return Util.dateTime(file.getTimestamp());
			}
		}
		return null;
	}

	// ######################################################################
	public String toString()
	{
		return label;
	}
}
