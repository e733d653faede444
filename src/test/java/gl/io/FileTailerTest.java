/*
 * Writes text to temporary files and checks that FileTailer returns the last lines of each in file
 * order.
 */
package gl.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * job 17: FileTailer gives the last lines of a file, read backwards
 */
public class FileTailerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String tail(String text, int lines) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return new FileTailer(f).tail(lines);
	}

	@Test
	public void lastLinesInFileOrder() throws Exception {
		assertEquals("three\nfour\n", tail("one\ntwo\nthree\nfour\n", 2));
		// Without a final newline the last line is still returned ending in one.
		assertEquals("three\nfour\n", tail("one\ntwo\nthree\nfour", 2));
		// Asking for more lines than the file holds returns the whole file.
		assertEquals("one\ntwo\n", tail("one\ntwo\n", 5));
	}
}
