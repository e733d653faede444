/*
 * An FTP file entry that also carries its full remote path, which FTPFile itself does not hold.
 * The tooltip renderer reads that path through getPath.
 */
package gl.control.dynamicJTree;

import org.apache.commons.net.ftp.FTPFile;

// ######################################################################
// ######################################################################
// ######################################################################
// ######################################################################
public class MyFtpFile extends FTPFile
{
	// ######################################################################
	private final String	path;

	// ######################################################################
	public MyFtpFile(String path)
	{
		super();
		this.path = path;
	}

	// ######################################################################
	public MyFtpFile(FTPFile file, String path)
	{
		// Only the name, type, size and timestamp are copied from the listed entry; every other
		// FTPFile attribute keeps its default.
		this(path);
		setName(file.getName());
		setType(file.getType());
		setSize(file.getSize());
		setTimestamp(file.getTimestamp());
	}

	// ######################################################################
	public String getPath()
	{
		return path;
	}
}
