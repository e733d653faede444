/*
 * Runs FtpConnection against a local FtpTestServer whose home is a fresh folder. One test uploads,
 * lists, downloads and deletes, checking the content byte for byte. The other checks that a wrong
 * password makes both a listing and an upload fail with a login failure, and that the upload sends
 * no progress messages.
 */
package gl.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 8: FtpConnection against a real FTP server
 */
public class FtpConnectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;
	private FtpTestServer server;

	@Before
	public void startServer() throws Exception {
		// Home is a subfolder, so files made in the temporary root stay out of the server's view
		// and home can be checked empty at the end.
		home = tmp.newFolder("home");
		server = new FtpTestServer(home);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void uploadsListsDownloadsAndDeletes() throws Exception {
		FtpConnection ftp = new FtpConnection("127.0.0.1", server.port, FtpTestServer.USER, FtpTestServer.PASSWORD);
		File local = tmp.newFile("report.txt");
		// CRLF, LF and a non-ASCII character in UTF-8 make the byte comparison catch any
		// line-ending or charset change in transfer.
		byte[] data = "first line\r\nsecond line\n\u00e9".getBytes("UTF-8");
		Files.write(local.toPath(), data);

		List<String> messages = new ArrayList<String>();
		ftp.addActionListener(e -> messages.add(e.getActionCommand()));
		// The third argument is the byte count; for this tiny file the last message is expected to
		// report a speed of 0 byte/s.
		ftp.copyLocalFile(local.getAbsolutePath(), "report.txt", data.length);
		assertEquals("transfer speed:0byte/s", messages.get(messages.size() - 1));
		assertArrayEquals(data, Files.readAllBytes(new File(home, "report.txt").toPath()));
		ftp.makeDirectory("sub");
		assertTrue(new File(home, "sub").isDirectory());

		String[] names = ftp.listDir(".");
		Arrays.sort(names);
		assertArrayEquals(new String[] { "report.txt", "sub" }, names);
		// The second argument is a regex on names, so only report.txt matches.
		assertArrayEquals(new String[] { "report.txt" }, ftp.listDir(".", ".*\\.txt"));

		FTPFile[] files = ftp.listFiles(".");
		assertEquals(2, files.length);
		// Listing the path of a single file is expected to return that one file.
		FTPFile[] report = ftp.listFilesAtPath("report.txt");
		assertEquals(1, report.length);
		assertEquals("report.txt", report[0].getName());
		assertTrue(report[0].isFile());

		File back = new File(tmp.getRoot(), "back.txt");
		ftp.copyRemoteFile("report.txt", back.getAbsolutePath(), data.length);
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));
		File none = new File(tmp.getRoot(), "none.txt");
		try {
			// Fetching a missing remote file must throw and must leave no local file behind.
			ftp.copyRemoteFile("none.txt", none.getAbsolutePath(), 0);
			fail("copied a missing file");
		} catch (Exception e) {
			assertTrue(e.toString(), e.getMessage().startsWith("can not retrieve 'none.txt':"));
		}
		assertFalse(none.exists());

		ftp.deleteFile("report.txt");
		ftp.removeDirectory("sub");
		// After the delete and the directory removal, home is expected to be empty.
		assertEquals(0, home.list().length);
	}

	@Test
	public void wrongPasswordFailsListingAndUpload() throws Exception {
		FtpConnection ftp = new FtpConnection("127.0.0.1", server.port, FtpTestServer.USER, "wrong");
		try {
			ftp.listDir(".");
			fail("listed without login");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("FTP server login failure:"));
		}
		List<String> messages = new ArrayList<String>();
		ftp.addActionListener(e -> messages.add(e.getActionCommand()));
		try {
			ftp.copyLocalFile(tmp.newFile("a.txt").getAbsolutePath(), "a.txt", 1);
			fail("uploaded without login");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("FTP server login failure:"));
		}
		// The pause leaves more than a second for any delayed progress message, and none is
		// expected from the failed upload.
		Thread.sleep(1200);
		assertEquals(List.of(), messages);
	}
}
