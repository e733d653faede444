package gl.network;

import gl.event.GLActionProvider;
import gl.utilities.Util;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 
 * Store some file from the local file system into remote ftp.
 * 
 *    
 */
public class FtpConnection extends Transfer implements GLActionProvider {
	private String host;
	private int port = -1;
	private String user;
	private String password;
	private FTPClient ftpClient;
	public long currentSpeed = 0;
	public long start = 0;
	public long now = 0;
	public long transfered = 0;

	private ActionListener actionListener;

	private boolean informListener = false;

	/**
	 * A port left at -1 makes connect() use the library's default port.
	 */
	public FtpConnection(String h, String u, String p) {

		host = h;
		user = u;
		password = p;

		ftpClient = new FTPClient();
	}

	public FtpConnection(String h, int po, String u, String p) {

		host = h;
		port = po;
		user = u;
		password = p;

		ftpClient = new FTPClient();
	}

	/**
	 * add an action listener.
	 * 
	 * @param l
	 */
	public synchronized void addActionListener(final ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	/**
	 * remove an action listener.
	 * 
	 * @param l
	 */
	public synchronized void removeActionListener(final ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	/**
	 * notify listener.
	 * 
	 * @param message
	 */
	public void notifyListener(final String message) {
		// Copied to a local so a concurrent remove cannot null it between the check and the call.
		ActionListener listener = actionListener;
		if (listener == null) {
			System.out.print(message);
		} else {
			listener.actionPerformed(
					new ActionEvent(this, ActionEvent.ACTION_PERFORMED, message));
		}
	}

	/**
	 * Connect to the ftp repository.
	 * 
	 * @throws Exception
	 */
	private void connect() throws Exception {
		if (port <= 0) {
			ftpClient.connect(host);
		} else {
			ftpClient.connect(host, port);
		}

		// A socket connection can succeed while the server still refuses service, so the reply
		// code decides.
		if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			ftpClient.disconnect();
			throw new Exception("FTP server refuses connection:"
					+ ftpClient.getReplyString());
		}
	}

	/**
	 * disconnect.
	 */
	private void disconnect() {
		try {
			ftpClient.disconnect();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * login into ftp repository.
	 * 
	 * @throws Exception
	 */
	private void login() throws Exception {
		// Both a refused login and a thrown error end in one exception that carries the server
		// reply, after the connection is closed.
		try {
			if (!ftpClient.login(user, password)) {
				throw new Exception("refused");
			}
		} catch (Exception e) {
			disconnect();
			throw new Exception("FTP server login failure:"
					+ ftpClient.getReplyString());
		}
	}

	/**
	 * delete the named file from ftp repository.
	 * 
	 * @param path
	 * @throws Exception
	 */
	public void deleteFile(String path) throws Exception {
		// Every public operation opens its own connection, logs in, acts and disconnects.
		connect();
		login();

		ftpClient.deleteFile(path);

		disconnect();
	}

	/**
	 * make a given path/folder.
	 * 
	 * @param path
	 * @throws Exception
	 */
	public void makeDirectory(String path) throws Exception {
		connect();
		login();

		ftpClient.makeDirectory(path);

		disconnect();
	}

	/**
	 * remove a given path/folder.
	 * 
	 * @param path
	 * @throws Exception
	 */
	public void removeDirectory(String path) throws Exception {
		connect();
		login();

		ftpClient.removeDirectory(path);

		disconnect();
	}

	/**
	 * list the content of a given directory.
	 * 
	 * @param dir -
	 *            the given dir, like "."
	 */
	public String[] listDir(final String dir) throws Exception {
		return listDir(dir, null);
	}

	/**
	 * list the files of a given directory.
	 * 
	 * @param dir
	 * @return the files in the directory.
	 * @throws Exception
	 */
	public FTPFile[] listFiles(final String dir) throws Exception {
		connect();

		login();

		boolean ok = ftpClient.changeWorkingDirectory(dir);
		if (!ok) {
			disconnect();
			throw new Exception("chdir to '" + dir + "' not successful");
		}

		FTPFile[] files = ftpClient.listFiles();

		disconnect();

		return files;
	}

	/**
	 * 
	 * @param path -
	 *            the path with the select pattern applicable.
	 * @return the files at the path.
	 * @throws Exception
	 */
	public FTPFile[] listFilesAtPath(final String path) throws Exception {
		System.out.println("listFilesAtPath():" + path);

		connect();

		login();

		FTPFile[] files = ftpClient.listFiles(path);

		disconnect();

		return files;
	}

	/**
	 * list the content of a given directory.
	 * 
	 * @param dir -
	 *            the given dir, like "."
	 * @param pattern -
	 *            the pattern to restrict the list, can be null.
	 */
	public String[] listDir(final String dir, final String pattern)
			throws Exception {
		connect();

		login();

		boolean ok = ftpClient.changeWorkingDirectory(dir);
		if (!ok) {
			disconnect();
			throw new Exception("chdir to '" + dir + "' not successful");
		}

		FTPFile[] files = ftpClient.listFiles();

		String[] names = new String[files.length];

		// The names are already in memory, so the connection can close before filtering.
		disconnect();

		// select all files matching the pattern.
		int match = files.length;

		// The first pass only counts matches to size the result, and the second pass fills it.
		// Pattern.matches needs the whole name to match: ".*\\.txt" keeps "a.txt" but not
		// "a.txt.bak".
		if (pattern != null) {
			match = 0;
		}

		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
			if (pattern != null && Pattern.matches(pattern, names[i])) {
				match++;
			}
		}

		// return all files
		if (pattern == null) {
			return names;
		}

		String[] goodNames = new String[match];

		match = 0;

		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
			if (pattern != null && Pattern.matches(pattern, names[i])) {
				goodNames[match++] = names[i];
			}
		}

		return goodNames;
	}

	/**
	 * copy file/folder from local File system to remote ftp.
	 * 
	 * @param localPath
	 * @param remotePath
	 * @param size -
	 *            the size of the file. Needed to compute number as percentagea
	 * @throws Exception
	 */
	public void copyLocalFile(String localPath, String remotePath, long size)
			throws Exception {
		System.out.println("copy local file:" + localPath + " into remote:"
				+ remotePath);

		File file = new File(localPath);
		if (!file.exists()) {
			throw new Exception("file does not exists:" + localPath);
		}

		connect();

		login();

		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

		if (actionListener != null) {
			Runnable informer = new Runnable() {
				public void run() {
					// Runs once a second until informListener is cleared, which every exit path
					// below does.
					while (informListener) {
						try {
							now = new Date().getTime();
							// Bytes times 1000 over elapsed milliseconds gives bytes per second:
							// 2048 bytes in 500 ms gives 4096. When no time has passed, the
							// division throws and the catch skips that round.
							currentSpeed = transfered * 1000
									/ (now - start);
							notifyListener(TRANSFER_SPEED
									+ formatCurrentSpeed(currentSpeed));

							if (size > 0) {
								// The percentage is truncated: 511 of 2048 bytes gives 24.
								double v = (double) transfered / size;
								notifyListener("PROGRESS_EVENT"
										+ ((int) (v * 100)));
							}

							// sleep 1 sec
							Thread.sleep(1000);

						} catch (Exception e) {
						}
					}
				}
			};

			informListener = true;

			new Thread(informer).start();
		}

		// A null stream means the server refused the store; the reply string says why.
		OutputStream outputStream = ftpClient.storeFileStream(remotePath);
		System.out.println(" outputStream:" + outputStream);
		if (outputStream == null) {
			informListener = false;
			disconnect();
			throw new Exception("can not store '" + remotePath + "':" + ftpClient.getReplyString());
		}

		if (file.length() > 0) {

			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();

			transfered = 0;
			try {
				int v = 0;
				start = new Date().getTime();
				while (v >= 0) {
					v = fis.read();
					if (v < 0) {
						break;
					}
					bufferOut.write(v);
					transfered++;
					// The bytes are sent in blocks of 1024 read one at a time; the remainder goes
					// out after the loop.
					if (transfered % 1024 == 0) {
						outputStream.write(bufferOut.toByteArray(), 0,
								bufferOut.size());

						bufferOut = new ByteArrayOutputStream();
					}
				}

				// pending bytes.
				if (bufferOut.size() > 0) {
					outputStream.write(bufferOut.toByteArray(), 0, bufferOut
							.size());

				}

				System.out.println("written " + transfered
						+ " bytes at speed:" + formatCurrentSpeed(currentSpeed));

				outputStream.flush();

				outputStream.close();

				fis.close();

				bufferOut = null;
			} catch (IOException e) {
				informListener = false;
				outputStream.close();
				fis.close();
				disconnect();
				throw e;
			}

		} else {
			// The stream is still opened and closed, so an empty local file creates an empty
			// remote one.
			System.out.println("written 0 bytes");
			outputStream.close();

		}

		// Called only after the data stream is closed, to read the server's final reply for the
		// transfer.
		if (!ftpClient.completePendingCommand()) {
			informListener = false;
			disconnect();
			throw new Exception("upload of '" + remotePath + "' not completed:" + ftpClient.getReplyString());
		}

		// A last speed of 0 tells the listener the transfer has ended.
		notifyListener(TRANSFER_SPEED + formatCurrentSpeed(0));

		informListener = false;

		disconnect();
	}

	/**
	 * copy remote file into local.
	 * 
	 * @param remotePath
	 * @param localPath
	 * @param size -
	 *            the size of the file. Needed to compute the percentage of
	 *            transfer
	 * @throws Exception
	 */
	public void copyRemoteFile(String remotePath, String localPath, long size)
			throws Exception {
		System.out.println("copy remote file:" + remotePath + " into local:"
				+ localPath);

		connect();

		login();

		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

		// The data stream is opened before the progress thread starts, so a refused retrieve
		// leaves no thread running.
		InputStream remoteStream = ftpClient.retrieveFileStream(remotePath);
		if (remoteStream == null) {
			disconnect();
			throw new Exception("can not retrieve '" + remotePath + "':" + ftpClient.getReplyString());
		}

		if (actionListener != null) {
			Runnable informer = new Runnable() {
				public void run() {
					while (informListener) {
						try {
							now = new Date().getTime();
							currentSpeed = transfered * 1000
									/ (now - start);
							notifyListener(TRANSFER_SPEED
									+ formatCurrentSpeed(currentSpeed));

							// compute percentage
							if (size > 0) {
								double v = (double) transfered / size;
								notifyListener("PROGRESS_EVENT"
										+ ((int) (v * 100)));
							}

							// sleep 1 sec
							Thread.sleep(1000);

						} catch (Exception e) {
						}
					}
				}
			};

			informListener = true;

			new Thread(informer).start();
		}

		DataInputStream inputStream = new DataInputStream(remoteStream);
		System.out.println(" InputStream:" + inputStream);

		File file = new File(localPath);
		if (!file.exists()) {
			file.createNewFile();
		}

		// An existing local file is truncated, not appended to.
		FileOutputStream fos = new FileOutputStream(file);

		ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();

		transfered = 0;
		try {
			int v = 0;
			start = new Date().getTime();
			while (v >= 0) {
				v = inputStream.read();
				if (v < 0) {
					break;
				}
				bufferOut.write(v);
				transfered++;
				if (transfered % 1024 == 0) {
					fos.write(bufferOut.toByteArray(), 0, bufferOut.size());
					bufferOut = new ByteArrayOutputStream();
				}
			}

			// pending bytes.
			if (bufferOut.size() > 0) {
				fos.write(bufferOut.toByteArray(), 0, bufferOut.size());

			}

		} catch (IOException e) {
			informListener = false;
			fos.close();
			inputStream.close();
			// The partial local file is removed so that it cannot pass for a complete download.
			file.delete(); // a part of the file only
			disconnect();
			throw e;
		}

		System.out.println("readed " + transfered
				+ " bytes at speed:" + formatCurrentSpeed(currentSpeed));

		fos.flush();

		fos.close();

		inputStream.close();

		bufferOut = null;

		// This reads the server's final reply; a negative reply also discards the local copy.
		if (!ftpClient.completePendingCommand()) {
			informListener = false;
			file.delete(); // a part of the file only
			disconnect();
			throw new Exception("download of '" + remotePath + "' not completed:" + ftpClient.getReplyString());
		}

		notifyListener(TRANSFER_SPEED + formatCurrentSpeed(0));

		informListener = false;

		disconnect();

	}

	/**
	 * format current speed as a sting.
	 * 
	 * @param c
	 * @return the formatted speed.
	 */
	public static final String formatCurrentSpeed_(long c) {
		// Below 1024 the value stays in bytes, below 1048576 it is shown in KB, and above that in
		// MB; 1536 falls in the KB range with a value of 1.5.
		if ((c / 1024.0) < 1) {
			return c + TRANSFER_SPEED_B;
		} else if ((c / 1024.0 / 1024) < 1) {
			return Util.format(c / 1024.0, 2) + TRANSFER_SPEED_KB;
		} else {
			return Util.format(c / 1024.0 / 1024, 2) + TRANSFER_SPEED_MB;
		}
	}

	public static void main(String[] args) {

		FtpConnection fcf = new FtpConnection("localhost", "ftpuser", "changeme");

		fcf.test();
	}

	/**
	 * test a registered listener.
	 * 
	 * @see ActionListener
	 */
	public class _testListener implements ActionListener {

		/**
		 * called the source is transferring file.
		 * 
		 * @param e -
		 *            ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			System.out.println("listener:" + command);
		}
	}

	/**
	 * test methods.
	 */
	private void test() {
		try {
			_testListener l = new _testListener();
			addActionListener(l);
			// test list dir and files.
			System.out.println("filenames in folder:.");
			String[] names = listDir(".");
			for (int i = 0; i < names.length; i++) {
				System.out.println("name[" + i + "]=" + names[i]);
			}
			System.out.println("listDir() done\n\n");

			System.out.println("filenames at path tmp");
			FTPFile[] file = listFilesAtPath("./tmp/aa");

			System.out.println("listFilesAtPath() done:" + file.length + "\n\n");

		} catch (Exception e) {
			System.out.println("Error:" + e.toString());
			e.printStackTrace();
		}
	}
}
