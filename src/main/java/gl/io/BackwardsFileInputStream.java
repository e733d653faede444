package gl.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a file's bytes from the last one to the first.
 * 
 */
public class BackwardsFileInputStream extends InputStream {

	private RandomAccessFile raf;

	private long position;

	/**
	 * constructor.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public BackwardsFileInputStream(final File file) throws IOException {
		raf = new RandomAccessFile(file, "r");
		position = raf.length();
	}

	public int read() throws IOException {
		if (position <= 0) {
			return -1;
		}
		position--;
		raf.seek(position);
		return raf.read();
	}

	public void close() throws IOException {
		raf.close();
	}
}
