/*
 * Checks the FileUtils name and path helpers on sample strings. It also checks writing, reading,
 * moving, deleting and mkdirs on real files in a temporary folder, including the exception
 * messages each operation gives on failure.
 */
package gl.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 18: FileUtils name and path helpers and file operations
 */
public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void splitsNamesAndPaths() {
		// Backslashes are expected to come back as forward slashes, so "c:\\music\\a.mp3" gives
		// "c:/music", and a bare name gives "./".
		assertEquals("/music/tango", FileUtils.getPath("/music/tango/Alice Tango.mp3"));
		assertEquals("c:/music", FileUtils.getPath("c:\\music\\a.mp3"));
		assertEquals("./", FileUtils.getPath("a.mp3"));
		assertEquals("Alice Tango.mp3", FileUtils.getName("/music/tango/Alice Tango.mp3"));
		assertEquals("a.mp3", FileUtils.getFileName("c:\\music\\a.mp3"));
		// The extension is the text after the last dot; a trailing dot and a name like ".profile"
		// whose only dot is first both give null.
		assertEquals("mp3", FileUtils.getExtension("a.b.mp3"));
		assertNull(FileUtils.getExtension("archive."));
		assertNull(FileUtils.getExtension(new File(".profile")));
	}

	@Test
	public void writesReadsMovesAndDeletes() throws Exception {
		String a = new File(tmp.getRoot(), "a.bin").getPath(), b = new File(tmp.getRoot(), "b.bin").getPath();
		// The data includes 0 and -1 so the round trip proves the bytes are kept as they are.
		byte[] data = { 1, 2, 3, 0, -1 };
		FileUtils.writeFile(a, data);
		assertArrayEquals(data, FileUtils.readFile(a));

		FileUtils.moveFile(a, b);
		assertFalse(new File(a).exists());
		assertArrayEquals(data, FileUtils.readFile(b));
		// a is recreated so that the next move finds b already present.
		FileUtils.writeFile(a, new byte[] { 9 });
		try {
			FileUtils.moveFile(a, b);
			fail();
		} catch (Exception e) {
			assertEquals("moveFile error; destination already exists:" + b, e.getMessage());
		}
		// The true argument allows the move to overwrite, so b ends up holding the single byte 9.
		FileUtils.moveFile(a, b, true);
		assertArrayEquals(new byte[] { 9 }, FileUtils.readFile(b));

		FileUtils.delFile(b);
		assertFalse(new File(b).exists());
		// Once b is gone, both a second delete and a read of it are expected to throw with the
		// exact messages below.
		try {
			FileUtils.delFile(b);
			fail();
		} catch (Exception e) {
			assertEquals(":delFile error; source is not a r/w file:" + b, e.getMessage());
		}
		try {
			FileUtils.readFile(b);
			fail();
		} catch (java.io.IOException e) {
			assertEquals("Can not read this file:" + b, e.getMessage());
		}
		FileUtils.writeFile(a, data);
		try {
			// mkdirs on a path that is an existing file is expected to fail instead of replacing
			// the file.
			FileUtils.mkdirs(a);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("mkdirs error; destination exists and is a file"));
		}
	}
}
