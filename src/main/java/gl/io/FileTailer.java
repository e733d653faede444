package gl.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Tail n lines from an end of a file
 * 
 */
public class FileTailer {

	private File file;

	/**
	 * constructor.
	 * 
	 * @param file
	 */
	public FileTailer(final File file) {
		this.file = file;
		// Checked only when assertions are enabled; otherwise a missing or unreadable file fails
		// later, when a tail is read.
		assert file != null && file.exists() && file.isFile()
				&& file.canRead();
	}

	/**
	 * Tail(readback) a certain number lines from the file.
	 * 
	 * @param numberOfLinesToRead -
	 *            the number of lines to read back.
	 * @return String - the lines as a String.
	 * @throws IOException
	 */
	public String tail(final int numberOfLinesToRead) throws IOException {
		return tail(numberOfLinesToRead, -1);
	}

	/**
	 * Tail a certain number of lines, reading at most maxToBeRead characters
	 * (a negative value means no limit).
	 * 
	 * @param numberOfLinesToRead
	 * @param maxToBeRead
	 * @return the lines as a String.
	 * @throws IOException
	 */
	public String tail(final int numberOfLinesToRead, final int maxToBeRead)
			throws IOException {
		// Each returned line gets a trailing "\n", so two lines give "x\ny\n" and no lines give an
		// empty string.
		LinkedList list = getTailLines(numberOfLinesToRead, maxToBeRead);

		StringBuffer firstBuffer = new StringBuffer();
		firstBuffer.append("a");
		firstBuffer.append("\n");
		firstBuffer.append("b");

		System.out.println("Tail 1 result:" + firstBuffer.toString());

		StringBuffer resultBuffer = new StringBuffer();

		Iterator it = list.iterator();
		while (it.hasNext()) {
			resultBuffer.append((String) it.next() + "\n");
		}

		System.out.println("Tail result:" + resultBuffer.toString());

		return resultBuffer.toString();
	}

	/**
	 * 
	 * @param numberOfLinesToRead
	 * @param maxToBeRead
	 * @return the last lines, in file order.
	 * @throws IOException
	 */
	private LinkedList getTailLines(int numberOfLinesToRead, int maxToBeRead)
			throws IOException {

		// With assertions off, zero or a negative count returns an empty list because the loop
		// never runs.
		assert numberOfLinesToRead > 0;

		LinkedList lines = new LinkedList();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new BackwardsFileInputStream(file)));

		int readed = 0;

		String line = null;

		try {
			while (numberOfLinesToRead > 0 && (line = reader.readLine()) != null
					&& (maxToBeRead < 0 || readed < maxToBeRead)) {
				System.out.println("line:'" + line + "'");
				char[] chars = line.toCharArray();
				// Empty lines are neither kept nor counted.
				if (chars.length > 0) {
					// the stream reads the file backwards, so reverse each line
					for (int j = 0, k = chars.length - 1; j < k; j++, k--) {
						char temp = chars[j];
						System.out.println("char:" + temp + "  code:"
								+ (int) temp);
						chars[j] = chars[k];
						chars[k] = temp;
					}
					// Adding at the front undoes the last-first reading order.
					lines.addFirst(new String(chars));
					readed += chars.length;
					numberOfLinesToRead--;
				}
			}
		} finally {
			reader.close();
		}

		return lines;
	}

}
