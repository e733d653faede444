/*
 * Static helpers that compare version strings, format numbers, angles, dates and aligned text,
 * dump maps and properties, load classpath resources and images, and read, write, copy, move and
 * delete files. Several helpers build on others: tokenize splits strings for the version
 * comparison and the table formatter, format(int, int, char) zero-pads the date fields, and
 * copyFile and moveFile call delFile to clear an existing destination. The only shared state is
 * the static serverResourceBase. Once setServerResourceBase sets it, getResourceStream and
 * getResourceImage fall back to it when a resource is absent from the class path.
 */
package gl.utilities;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class Util {

	/**
	 * Compares major, then minor, then an optional third number, and stops at the first one that
	 * differs. If all three are equal the result is true. Both strings need at least two
	 * dot-separated numeric parts, or indexing or parsing throws. Example: "1.10" against "1.9.3"
	 * has equal majors and 10 > 9, so it gives true. "1.2" against "1.2.0" has all parts equal, so
	 * it also gives true.
	 */
	public static boolean testVersionNumberIsHigherOrEqual(String candidate, String reference) {

		boolean upToDate = false;
		// Group mode splits on the literal "." string. The third number is read only when there
		// are exactly three parts; with two, or with four or more, it stays 0.
		String[] candidateParts = tokenize(candidate, ".", true);
		String[] referenceParts = tokenize(reference, ".", true);
		int[] candidateNums = new int[3];
		int[] referenceNums = new int[3];

		candidateNums[0] = Integer.parseInt(candidateParts[0]);
		candidateNums[1] = Integer.parseInt(candidateParts[1]);
		if (candidateParts.length == 3) {
			candidateNums[2] = Integer.parseInt(candidateParts[2]);
		}

		referenceNums[0] = Integer.parseInt(referenceParts[0]);
		referenceNums[1] = Integer.parseInt(referenceParts[1]);
		if (referenceParts.length == 3) {
			referenceNums[2] = Integer.parseInt(referenceParts[2]);
		}

		boolean stop = false;
		int equal = 0;

		if (candidateNums[0] > referenceNums[0]) {
			upToDate = true;
			stop = true;
		} else if (candidateNums[0] == referenceNums[0]) {
			equal++;
		} else {
			upToDate = false;
			stop = true;
		}

		if (!stop) {
			if (candidateNums[1] > referenceNums[1]) {
				upToDate = true;
				stop = true;
			} else if (candidateNums[1] == referenceNums[1]) {
				equal++;
			} else {
				upToDate = false;
				stop = true;
			}
			if (!stop) {
				if (candidateNums[2] > referenceNums[2]) {
					upToDate = true;
				} else if (candidateNums[2] == referenceNums[2]) {
					equal++;
				} else {
					upToDate = false;
				}
				// equal reaches 3 only when every part matched, which turns identical versions
				// into true.
				if (equal == 3) {
					upToDate = true;
				}
			}
		}

		return upToDate;
	}

	/**
	 * Replaces each non-overlapping occurrence of avant with apres, scanning left to right, and
	 * copies the text between matches unchanged. When nothing matched, the original instance is
	 * returned. Example: "a-b-c" with "-" and "+" gives "a+b+c".
	 */
	public static String replaceWord(String in, String avant, String apres) {
		String retour = "";
		boolean changed = false;
		int beginIndex = 0;
		int endIndex = -1;
		int maxIndex = in.length();

		while ((beginIndex = endIndex + 1) < maxIndex) {

			endIndex = in.indexOf(avant, beginIndex);

			if (endIndex < 0) {
				endIndex = maxIndex;
				retour += in.substring(beginIndex, endIndex);
				continue;
			} else {
				changed = true;
				retour += in.substring(beginIndex, endIndex) + apres;
				// Points endIndex at the last character of the match so that the loop header's +1
				// resumes just after it. For example, a 2-character match at index 3 resumes at 5,
				// so replaced text is never rescanned.
				endIndex = endIndex + avant.length() - 1;
			}
		}

		if (changed) {
			return retour;
		} else {
			return in;
		}
	}

	/**
	 * Builds a new array of array1's component type through reflection, so primitive arrays work
	 * too. array2's elements must fit that type or System.arraycopy throws. Example: {1,2} and {3}
	 * give {1,2,3}.
	 */
	public static Object append(Object array1, Object array2) {
		int length1 = Array.getLength(array1);
		int length2 = Array.getLength(array2);
		Object result = Array.newInstance(array1.getClass().getComponentType(), length1 + length2);
		System.arraycopy(array1, 0, result, 0, length1);
		System.arraycopy(array2, 0, result, length1, length2);
		return result;
	}

	public static String format(double f) {
		return Util.format(f, 2);
	}

	/**
	 * BigDecimal.valueOf goes through Double.toString, so 2.345 is rounded as the decimal 2.345
	 * and gives "2.35" with 2 places. Trailing zeros are kept, so 1.5 gives "1.50".
	 */
	public static String format(double f, int places) {
		BigDecimal num = BigDecimal.valueOf(f);
		num = num.setScale(places, BigDecimal.ROUND_HALF_UP);
		return num.toString();
	}

	/**
	 * Splits a decimal angle into whole degrees and whole minutes, truncating the minutes rather
	 * than rounding them. Example: -12.51 gives "-12°30'", because 0.51 * 60 = 30.6 becomes 30.
	 * Zero gets the "+" sign.
	 */
	public static String formatDegrees(double f) {
		String sign = "+";
		if (f < 0) {
			sign = "-";
		}
		f = Math.abs(f);
		int deg = (int) f;
		int min = (int) ((f - (double) deg) * 60);
		return sign + deg + '\u00b0' + min + "'";
	}

	/**
	 * With pad set, degrees are left-padded with spaces to 3 characters and minutes to 2, so
	 * values line up in columns. Example: 5.125 gives "+  5° 7'", because 0.125 * 60 = 7.5
	 * truncates to 7.
	 */
	public static String formatDegrees(double f, boolean pad) {
		String sign = "+";
		if (f < 0) {
			sign = "-";
		}
		f = Math.abs(f);
		int deg = (int) f;
		String sDeg = "" + deg;
		if (pad) {
			if (Math.abs(deg) < 100) {
				sDeg = format(deg, 3, ' ');
			}
		}
		int min = (int) ((f - (double) deg) * 60);
		String sMin = min + "";
		if (pad) {
			if (Math.abs(min) < 10) {
				sMin = format(min, 2, ' ');
			}
		}
		return sign + sDeg + '\u00b0' + sMin + "'";
	}

	/**
	 * Pads on the left up to len characters and never truncates. Example: 7 with len 2 and '0'
	 * gives "07", while 123 stays "123".
	 */
	public static String format(int i, int len, char pad) {
		String result = new Integer(i).toString();
		;
		while (result.length() < len) {
			result = pad + result;
		}
		return result;
	}

	/**
	 * Pads Float.toString on the left, then cuts it to exactly len characters, so long values lose
	 * trailing digits. Example: 3.14159f with len 4 gives "3.14".
	 */
	public static String format(float i, int len, char pad) {
		String result = new Float(i).toString();
		;
		while (result.length() < len) {
			result = pad + result;
		}
		if (result.length() > len) {
			result = result.substring(0, len);
		}
		return result;
	}

	/**
	 * Same rule on Double.toString: 0.5 with len 5 and ' ' gives "  0.5".
	 */
	public static String format(double i, int len, char pad) {
		String result = new Double(i).toString();
		;
		while (result.length() < len) {
			result = pad + result;
		}
		if (result.length() > len) {
			result = result.substring(0, len);
		}
		return result;
	}

	/**
	 * Same padding and cutting applied to a string: "abcdef" with len 3 gives "abc".
	 */
	public static String format(String in, int len, char pad) {
		while (in.length() < len) {
			in = pad + in;
		}
		if (in.length() > len) {
			in = in.substring(0, len);
		}
		return in;
	}

	/**
	 * Prefixes each line with len spaces and ends it with "\n". StringTokenizer skips empty lines,
	 * so "a\n\nb" with len 2 gives "  a\n  b\n".
	 */
	public static String rightShiftLines(String s, int len, char pad) {
		String added = "";
		for (int i = 0; i < len; i++) {
			added += " ";
		}
		String result = "";
		StringTokenizer tok = new StringTokenizer(s, "\n");
		while (tok.hasMoreElements()) {
			result += added + ((String) tok.nextElement()) + "\n";
		}
		return result;
	}

	/**
	 * Null counts as empty. A string longer than len is cut to len-1 characters and then padded
	 * back to len. Example: "abcdef" with len 4 and '*' gives "*abc".
	 */
	public static String leftPadString(String s, int len, char pad) {
		String result = s;
		if (result == null)
			result = "";
		if (result.length() > len) {
			result = result.substring(0, len - 1);
		}
		while (result.length() < len) {
			result = pad + result;
		}
		return result;
	}

	/**
	 * Mirror of leftPadString: "abcdef" with len 4 and '*' gives "abc*", and "ab" gives "ab**".
	 */
	public static String rightPadString(String s, int len, char pad) {
		String result = s;
		if (result == null)
			result = "";
		if (result.length() > len) {
			result = result.substring(0, len - 1);
		}
		while (result.length() < len) {
			result = result + pad;
		}
		return result;
	}

	/**
	 * @param msec the date in milliseconds relative to January 1, 1970
	 * @return a string of the type "days=2 hours=10 mins=13" giving the time
	 *         elapsed since that date
	 */
	public static String formatDuration(long msec) {
		// Integer division drops the seconds, then days and remaining hours and minutes are split
		// out. Example: 93,780,000 ms ago gives 93,780 s, which is 1,563 mins and 26 hours; that
		// is 1 day, rHours 2, and rmins 1563 - (1440 + 120) = 3. An msec in the future gives
		// negative values.
		Calendar cal = Calendar.getInstance();
		double now = cal.getTimeInMillis();
		long deltaTimeSec = (((long) now) - msec) / 1000;
		int mins = (int) (deltaTimeSec / 60);
		int hours = mins / 60;
		int days = hours / 24;
		long rHours = hours - (days * 24);
		long rmins = mins - ((days * 24 * 60) + (rHours * 60));

		return "days=" + days + " hours=" + rHours + " mins=" + rmins;
	}

	/**
	 * Uses the current moment in the default time zone.
	 */
	public static String dateTime() {
		Calendar c = Calendar.getInstance();
		return dateTime(c);
	}

	public static String dateTimegl() {
		Calendar c = Calendar.getInstance();
		return dateTimegl(c);
	}

	/**
	 * @param s
	 *            the number of milliseconds relative to January 1, 1970
	 * @return the string representation date and time:"2000-01-01 09:57:00"
	 */
	public static String dateTime(long s) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(s);
		return dateTime(cal);
	}

	/**
	 * Calendar months start at 0, so the switch maps them to 1 through 12. Every field except the
	 * year is zero-padded to two digits, producing "yyyy-MM-dd HH:mm:ss" in the calendar's own
	 * time zone.
	 */
	public static String dateTime(Calendar calendar) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = 0;
		switch (calendar.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				month = 1;
				break;
			case Calendar.FEBRUARY:
				month = 2;
				break;
			case Calendar.MARCH:
				month = 3;
				break;
			case Calendar.APRIL:
				month = 4;
				break;
			case Calendar.MAY:
				month = 5;
				break;
			case Calendar.JUNE:
				month = 6;
				break;
			case Calendar.JULY:
				month = 7;
				break;
			case Calendar.AUGUST:
				month = 8;
				break;
			case Calendar.SEPTEMBER:
				month = 9;
				break;
			case Calendar.OCTOBER:
				month = 10;
				break;
			case Calendar.NOVEMBER:
				month = 11;
				break;
			case Calendar.DECEMBER:
				month = 12;
				break;
		}
		int year = calendar.get(Calendar.YEAR);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(new Integer(year).toString());
		stringBuffer.append('-'); // date separator
		stringBuffer.append(format(month, 2, '0'));
		stringBuffer.append('-'); // date separator
		stringBuffer.append(format(day, 2, '0'));
		stringBuffer.append(' ');
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		stringBuffer.append(format(hour, 2, '0'));
		stringBuffer.append(':'); // time separator
		stringBuffer.append(format(minute, 2, '0'));
		stringBuffer.append(':'); // time separator
		stringBuffer.append(format(second, 2, '0'));
		return stringBuffer.toString();
	}

	/**
	 * Same fields as dateTime(Calendar), joined with no separators into "yyyyMMddHHmmss", which is
	 * 14 characters for a four-digit year.
	 */
	public static String dateTimegl(Calendar calendar) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = 0;
		switch (calendar.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				month = 1;
				break;
			case Calendar.FEBRUARY:
				month = 2;
				break;
			case Calendar.MARCH:
				month = 3;
				break;
			case Calendar.APRIL:
				month = 4;
				break;
			case Calendar.MAY:
				month = 5;
				break;
			case Calendar.JUNE:
				month = 6;
				break;
			case Calendar.JULY:
				month = 7;
				break;
			case Calendar.AUGUST:
				month = 8;
				break;
			case Calendar.SEPTEMBER:
				month = 9;
				break;
			case Calendar.OCTOBER:
				month = 10;
				break;
			case Calendar.NOVEMBER:
				month = 11;
				break;
			case Calendar.DECEMBER:
				month = 12;
				break;
		}
		int year = calendar.get(Calendar.YEAR);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(new Integer(year).toString());
		stringBuffer.append(format(month, 2, '0'));
		stringBuffer.append(format(day, 2, '0'));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		stringBuffer.append(format(hour, 2, '0'));
		stringBuffer.append(format(minute, 2, '0'));
		stringBuffer.append(format(second, 2, '0'));
		return stringBuffer.toString();
	}

	/**
	 * Generates a string describing all key/value pairs of the map, sorted by
	 * key.
	 */
	public static String getMapDump(HashMap map) {
		return getMapDump(map, true, -1);
	}

	public static String getMapDump(HashMap map, boolean sorted) {
		return getMapDump(map, sorted, -1);
	}

	/**
	 * The copy into a TreeMap orders the pairs by key, so every key must be a String (it is cast)
	 * and the keys must be mutually comparable. Each pair is framed by a header line and an "##
	 * END pair" line. String[] values list each element followed by a comma, and other non-null
	 * values show only their class name.
	 */
	public static String getMapDump(HashMap map1, boolean sorted, int lineSizeLimit) {
		StringBuffer buffer = new StringBuffer();
		TreeMap map = new TreeMap(map1);
		Iterator it = map.keySet().iterator();
		String res;
		int n = 0;
		while (it.hasNext()) {
			String key = (String) it.next();
			buffer.append("\n## --------------------- Property pair --------------------- \n");
			buffer.append(key);
			buffer.append(" = [");
			if (map.get(key) instanceof String[]) {
				String[] res1 = (String[]) map.get(key);
				for (int j = 0; j < res1.length; j++) {
					// A limit of 0 or less means no cutting. Otherwise a value of limit characters
					// or more is cut to limit-3 characters plus "...". Example: limit 10 and a
					// 12-character value give 7 characters and "...", 10 in all.
					if (lineSizeLimit <= 0) {
						buffer.append(res1[j]);
					} else if (res1[j].length() < lineSizeLimit) {
						buffer.append(res1[j]);
					} else {
						buffer.append(res1[j].substring(0, lineSizeLimit - 3) + "...");
					}
					buffer.append(",");
				}
				buffer.append("]");
			} else if (map.get(key) instanceof String) {
				res = (String) map.get(key);
				if (lineSizeLimit <= 0) {
					buffer.append(res);
				} else if (res.length() < lineSizeLimit) {
					buffer.append(res);
				} else {
					buffer.append(res.substring(0, lineSizeLimit - 3) + "...");
				}

			} else if (map.get(key) == null) {
				buffer.append("is null");
			} else {
				buffer.append(map.get(key).getClass().getName());
			}
			buffer.append("\n## END pair\n");
		}
		return buffer.toString();
	}

	public static String getPropertyDump(Properties properties) {
		return getPropertyDump(properties, true, -1);
	}

	public static String getPropertyDump(Properties properties, boolean sorted) {
		return getPropertyDump(properties, sorted, -1);
	}

	/**
	 * Same layout as getMapDump without brackets. There is no null branch because Properties is a
	 * Hashtable, which cannot hold null values.
	 */
	public static String getPropertyDump(Properties properties, boolean sorted, int lineSizeLimit) {
		StringBuffer buffer = new StringBuffer();
		TreeMap map = new TreeMap(properties);
		Iterator it = map.keySet().iterator();
		String res;
		int n = 0;
		while (it.hasNext()) {
			String key = (String) it.next();
			buffer.append("\n## --------------------- Property pair --------------------- \n");
			buffer.append(key);
			buffer.append(" = ");
			if (map.get(key) instanceof String) {
				res = (String) map.get(key);
				if (lineSizeLimit <= 0) {
					buffer.append(res);
				} else if (res.length() < lineSizeLimit) {
					buffer.append(res);
				} else {
					buffer.append(res.substring(0, lineSizeLimit - 3) + "...");
				}

			} else {
				buffer.append(map.get(key).getClass().getName());
			}
			buffer.append("\n## END pair\n");
		}
		return buffer.toString();
	}

	/**
	 * Properties.list writes through the PrintWriter straight into the char array, and the text is
	 * wrapped in start and end marker lines.
	 */
	public static String getPropertyDumpDefault(Properties properties) {
		CharArrayWriter charArrayWriter = new CharArrayWriter();
		PrintWriter printWriter = new PrintWriter(charArrayWriter);
		properties.list(printWriter);
		return "## properties dump:\n" + new String(charArrayWriter.toCharArray()) + "## end properties dump";
	}

	/**
	 * @param e there must be a stack of calls
	 * @return the stack trace of an exception
	 */
	public static String getStackTrace(Throwable e) {
		// Prints the trace into an in-memory writer instead of the console, so it can be returned
		// as a string.
		CharArrayWriter charArrayWriter = new CharArrayWriter();
		PrintWriter printWriter = new PrintWriter(charArrayWriter);
		e.printStackTrace(printWriter);
		return charArrayWriter.toString();
	}

	// Base file path or URL used to retrieve resources from a server when they
	// are not found in the class path
	private static String serverResourceBase = null;

	/**
	 * @param resourceBase the base source string for requests, being a file
	 *                     path or a URL
	 */
	public static void setServerResourceBase(String resourceBase) {
		serverResourceBase = resourceBase;
	}

	/**
	 * Opens a resource below serverResourceBase, in the folder matching the
	 * package of the given class.
	 */
	public static InputStream getServerResourceStream(Class theClass, String resourceName) throws Exception {
		if (serverResourceBase == null) {
			throw new Exception("serverResourceBase <null>");
		}
		// The URL is built as base, then the class's package with dots turned into slashes, then
		// "/" and resourceName. Example: class a.b.C and name "x.gif" give the tail "a/b/x.gif".
		// That tail is joined to the base with no separator, so the base needs its own trailing
		// slash. The whole string is parsed as a URL, so a file path needs a scheme such as
		// "file:". A class in the default package gives base + "/" + name.
		String classPath = theClass.getName();
		int index = classPath.lastIndexOf('.');
		if (index == -1) {
			index = 0;
		}
		classPath = classPath.substring(0, index);
		StringBuffer stringBuffer = new StringBuffer(serverResourceBase);
		for (int i = 0; i < classPath.length(); i++) {
			char theChar = classPath.charAt(i);
			stringBuffer.append((theChar == '.') ? '/' : theChar);
		}
		stringBuffer.append('/');
		stringBuffer.append(resourceName);
		String urlString = stringBuffer.toString();
		try {
			return new URL(urlString).openStream();
		} catch (Exception e) {
			throw new Exception(e.getMessage() + ", unable to load resource <" + urlString + ">");
		}
	}

	/**
	 * Handles server resources if needed, i.e. when resourceBase is set
	 * with setServerResourceBase().
	 */
	public static InputStream getResourceStream(Class theClass, String resourceName) throws Exception {

		InputStream inputStream = null;
		try {
			// Class.getResourceAsStream resolves a name without a leading "/" relative to the
			// class's package, and one with "/" from the class path root. It yields null when the
			// resource is absent.
			inputStream = theClass.getResourceAsStream(resourceName);
		} catch (Exception e) {
			throw new Exception(e.getMessage() + ", unable to get inputStream from resource name " + resourceName + "");
		}
		// The server is tried only when the class path has no such resource and a base was set;
		// otherwise the result may be null.
		if (inputStream == null && (serverResourceBase != null)) {
			return getServerResourceStream(theClass, resourceName);
		} else {
			return inputStream;
		}
	}

	/**
	 * returns image item after trying to get it from the class path, then from a
	 * server source if the former fails when the resourceBase is set with the
	 * setServerResourceBase(.. ) method
	 * 
	 * @param resourcePath the resource path name for the class path, (e.g. /gl/image/filename.gif).
	 * @param object the object deriving from the item requesting the image
	 * @return an Image object or null if not retrieved
	 */
	public static Image getResourceImage(String resourcePath, Object object) {

		Image image = null;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		try {
			InputStream input = getResourceStream(object.getClass(), resourcePath);
			if (input == null) {
				throw new Exception(
						"resource '" + resourcePath + "' not found in class path:'" + object.getClass() + "'");
			}
			// Copies the stream byte by byte into memory, because Toolkit.createImage is given a
			// byte array.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int c;
			while ((c = input.read()) != -1) {
				byteArrayOutputStream.write(c);
			}
			input.close();
			image = toolkit.createImage(byteArrayOutputStream.toByteArray());
			if (image == null) {
				throw new Exception(resourcePath + " : could not create image");
			}
			// prepareImage starts decoding asynchronously with no observer. The loop then polls
			// checkImage every 100 ms until the image is complete, aborted or in error, so this
			// call blocks the calling thread until then.
			toolkit.prepareImage(image, -1, -1, null);
			int flags;
			while (((flags = toolkit.checkImage(image, -1, -1, null)) & (ImageObserver.ALLBITS | ImageObserver.ABORT
					| ImageObserver.ERROR)) == 0) {
				try {
					Thread.sleep(100);
				} catch (Exception ie) {
					;
				}
			}
			if ((flags & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) {
				throw new Exception(resourcePath + " : invalid image data");
			}
		} catch (Exception e) {
			// Every failure is printed to standard output instead of being thrown.
			System.out.println("Util.getResourceImage() ERROR:" + e.toString() + "\n" + Util.getStackTrace(e));
		}
		return image;
	}

	/**
	 * Returns null rather than an empty array when no token is found, for example for empty input.
	 */
	public static String[] tokenize(String input, String delimiters, boolean delimiterAsGroup) {

		Vector v = new Vector();
		String[] toks = null;
		// Without grouping, every character of delimiters separates tokens and empty tokens are
		// skipped: "a,,b" with "," gives {"a","b"}.
		if (!delimiterAsGroup) {
			StringTokenizer t = new StringTokenizer(input, delimiters);
			while (t.hasMoreTokens()) {
				v.addElement(t.nextToken());
			}
		} else {
			// With grouping, the whole delimiters string is one separator and empty tokens between
			// adjacent separators are kept. A trailing separator adds no empty token, because the
			// loop ends when start reaches the end. Example: "a..b." with "." gives {"a","","b"}.
			int start = 0;
			int end = input.length();
			int delimIdx;
			String tok;
			while (start < end) {
				delimIdx = input.indexOf(delimiters, start);
				if (delimIdx < 0) {
					tok = input.substring(start);
					v.addElement(tok);
					start = end;
					continue;
				} else {
					tok = input.substring(start, delimIdx);
					v.addElement(tok);
					start = delimIdx + delimiters.length();
				}
			}
		}
		int cnt = v.size();
		if (cnt > 0) {
			toks = new String[cnt];
			v.copyInto(toks);
		}
		return toks;
	}

	/**
	 * Null data leaves the file untouched. Otherwise the file is created if needed, and setLength
	 * trims any longer old content, so the file ends up holding exactly data.
	 */
	public static void writeFile(String filename, byte[] data) throws Exception {
		if (data == null) {
			return;
		}
		RandomAccessFile raf = new RandomAccessFile(filename, "rw");
		try {
			raf.setLength(data.length);
			raf.write(data);
		} finally {
			raf.close();
		}
	}

	/**
	 * Returns a byte array representing a file content
	 * 
	 * @param path complete file path
	 * @return a byte array
	 */
	public static final byte[] readFile(String path) throws IOException {
		// Reads the file twice. The first pass goes a byte at a time through DataInputStream until
		// EOFException; the second reads chunks sized by available() and is only used to compare
		// byte counts and print a message when they differ. The returned bytes come from the first
		// pass. A missing or unreadable file throws IOException.
		byte[] fileData = null;
		File file = new File(path);
		if (file.exists() && file.canRead()) {
			FileInputStream fs = new FileInputStream(file);

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataInputStream inputStream = new DataInputStream(fs);
			try {
				while (true) {
					byteArrayOutputStream.write(inputStream.readByte());
				}
			} catch (EOFException e) {
				// the whole file is read
			} finally {
				inputStream.close();
			}
			int total = 0;
			fs = new FileInputStream(file);
			while (fs.available() > 0) {
				byte[] data = new byte[fs.available()];
				int res = fs.read(data);
				if (res > 0) {
					total += res;
				}
			}
			if (total != byteArrayOutputStream.size()) {
				System.out.println("ERROR read method: method 1 read " + byteArrayOutputStream.size()
						+ " bytes; method 2 read:" + total);
			}
			fileData = byteArrayOutputStream.toByteArray();
			fs.close();
			return fileData;
		}
		throw new IOException("Can not read this file:" + path);
	}

	/**
	 * Keeps the first occurrence of each element by equals and hashCode, in the original order,
	 * changes the list in place and returns how many were removed. Example: [a, b, a, c, b]
	 * becomes [a, b, c] and 2 is returned.
	 */
	public static int removeDuplicateWithOrder(ArrayList arlList) {
		int initial = arlList.size();
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = arlList.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		arlList.clear();
		arlList.addAll(newList);
		return initial - arlList.size();
	}

	/**
	 * Applies the same filtering to a copy of the array and returns a new array, leaving s as it
	 * was.
	 */
	public static String[] removeDuplicateWithOrder(String[] s) {
		ArrayList arlList = new ArrayList(Arrays.asList(s));
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = arlList.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		arlList.clear();
		arlList.addAll(newList);
		return (String[]) arlList.toArray(new String[newList.size()]);
	}

	/**
	 * Formats a formated text by positioning each string between a separator so
	 * that renderring look like a table (all separators are aligned vertically)
	 * 
	 * @param t   the text to format
	 * @param sep the separator string
	 * @return the formatted text as a string, including line feeds (can also be
	 *         used with a browser)
	 */
	public static final String formatTextAsTable(String t, String sep) {
		// Makes three passes over the lines. The first finds the largest column count, the second
		// the widest cell in each of those columns, and the third rebuilds each line with every
		// cell right-padded to its column width and followed by sep. Example: "a;bb\nccc;d" with
		// ";" gives widths 3 and 2 and the text "a  ;bb;\nccc;d ;\n".
		String text = t;
		int maxNumColumns = 0;
		int biggestLine = 0;
		StringTokenizer tok = new StringTokenizer(text, "\n");
		String line;
		int numLine = 0;
		while (tok.hasMoreTokens()) {
			line = (String) tok.nextElement();
			if (line.length() > 0) {
				// in case lines ends with separator, we need to make tokens
				// consistent with header line
				if (line.endsWith(sep)) {
					line = line.substring(0, line.length() - sep.length());
				}
				String[] tokens = Util.tokenize(line, sep, true);
				if (tokens.length > maxNumColumns) {
					maxNumColumns = tokens.length;
					biggestLine = numLine;
				}
			}
			numLine++;
		}

		int[] columnSizes = new int[maxNumColumns];
		StringBuffer buffer = new StringBuffer();
		tok = new StringTokenizer(text, "\n");
		while (tok.hasMoreTokens()) {
			line = (String) tok.nextElement();
			int columnNum = 0;

			if (line.length() > 0) {
				String[] tokens = Util.tokenize(line, sep, true);
				for (int i = 0; i < tokens.length; i++) {
					if (i < columnSizes.length) {
						if (tokens[i].length() > columnSizes[i]) {
							columnSizes[i] = tokens[i].length();
						}
					}
				}
			}
		} // end of first scan while
		numLine = 0;
		tok = new StringTokenizer(text, "\n");
		while (tok.hasMoreTokens()) {
			line = (String) tok.nextElement();
			if (line.length() > 0) {
				int columnNum = 0;
				String[] tokens = Util.tokenize(line, sep, true);

				for (int i = 0; i < tokens.length; i++) {
					// Each column width is at least the length of any cell in it, so
					// rightPadString only pads here and never cuts.
					buffer.append(Util.rightPadString(tokens[i], columnSizes[i], ' ') + sep);
				}
			}
			buffer.append("\n");
			numLine++;
		}
		return buffer.toString();
	}

	/**
	 * copies a folder (and optionnaly subfolders.)
	 *
	 * @param src    the source directory
	 * @param dest   the destination directory
	 * @param recurs if true, copies to subdirectories are recursed.
	 */
	public static final void copyFolder(String src, String dest, boolean recurs) throws Exception {
		// Both folders must already exist, and dest must be a writable directory. Regular files
		// are copied with overwrite on. Subfolders are created under dest and copied only when
		// recurs is true, and the nested calls then keep recursing.
		System.out.println("copyFolder: src=" + src + "  dest=" + dest);
		File fin = new File(src);
		if (!fin.exists() || !fin.isDirectory() || !fin.canRead()) {
			throw new Exception("source is not a readable folder:" + src);
		}
		File fout = new File(dest);

		if (!fout.exists() || !fout.isDirectory() || !fout.canWrite()) {
			throw new Exception("dest is not a writable folder:" + dest);
		}

		String[] files = fin.list();
		for (int i = 0; i < files.length; i++) {
			if (files[i].equals(".") || files[i].equals("..")) {
				continue;
			}
			File aFile = new File(src + File.separator + files[i]);
			if (aFile.isFile()) {
				copyFile(aFile.getAbsolutePath(), dest + File.separator + files[i], true);
			} else {
				if (recurs) {
					new File(dest + File.separator + files[i]).mkdir();
					copyFolder(aFile.getAbsolutePath(), dest + File.separator + files[i], true);
				}
			}
		}
	}

	public static boolean deleteDirs(final String path) throws IOException {
		return deleteDirs(new File(path));
	}

	/**
	 * Deletes depth first, children before their parent, since a directory must be empty before
	 * File.delete can remove it. The returned flag is the result of deleting path itself; earlier
	 * results are overwritten. A path that is a file is rejected.
	 */
	public static boolean deleteDirs(final File path) throws IOException {
		if (path.isFile()) {
			throw new IOException("Delete dir error:" + path.getPath() + " is a file");
		}
		boolean ok = true;

		File[] children = path.listFiles();
		for (File file : children) {
			if (file.isDirectory()) {
				System.out.println("Deleting dir:" + file.toString());
				ok = Util.deleteDirs(file);
				ok = file.delete();
			} else {
				ok = file.delete();
			}
		}
		ok = path.delete();
		return ok;
	}

	/**
	 * copies one file
	 *
	 * @param src       the source file name
	 * @param dest      the destination file name
	 * @param overWrite if true, a current dest file with the same name will be
	 *                  overwritten.
	 */
	public static final void copyFile(String src, String dest, boolean overWrite) throws Exception {

		// The source must be a readable regular file, and an existing destination directory is
		// rejected. With overWrite set, an existing destination file is removed through delFile,
		// which throws unless that file is readable and writable.
		File fin = new File(src);
		if (!fin.exists() || !fin.isFile() || !fin.canRead()) {
			throw new Exception("copyFile error; source is not a readable file:" + src);
		}
		File fout = new File(dest);
		if (fout.exists()) {
			if (fout.isDirectory()) {
				throw new Exception("copyFile error; destination is a directory:" + dest);
			}
			if (!overWrite) {
				throw new Exception("copyFile error; destination exists and we don't overwrite:" + dest);
			} else {
				delFile(dest);
			}
		}
		// the channels are closed in any case
		try (FileChannel sourceChannel = new FileInputStream(fin).getChannel();
				FileChannel destinationChannel = new FileOutputStream(fout).getChannel()) {
			// one transfer may copy less than the whole file
			for (long done = 0; done < sourceChannel.size();) {
				done += sourceChannel.transferTo(done, sourceChannel.size() - done, destinationChannel);
			}
		}

	}

	/**
	 * deletes a file if it exists and is writable, silently doing nothing
	 * otherwise.
	 *
	 * @param src the file name to delete
	 */
	public static final void delFileIfExists(String src) {
		File fin = new File(src);
		if (!fin.exists() || !fin.canWrite()) {
			return;
		}
		fin.delete();
	}

	/**
	 * deletes a file
	 *
	 * @param src the file name to delete
	 */
	public static final void delFile(String src) throws Exception {
		// Only a regular file that is both readable and writable is deleted; anything else,
		// including a missing file, throws.
		File fin = new File(src);
		if (fin.exists() && fin.isFile() && fin.canRead() && fin.canWrite()) {
			fin.delete();
		} else {
			throw new Exception(":delFile error; source is not a r/w file:" + src);
		}
	}

	/**
	 * create a folder and all intermediate directories
	 *
	 * @param dest the target directory
	 */
	public static final void mkdirs(String dest) throws Exception {

		// An existing directory is accepted; only an existing regular file is rejected.
		File fin = new File(dest);
		if (fin.exists()) {
			if (fin.isFile()) {
				throw new Exception("mkdirs error; destination exists and is a file:" + dest);
			}
		}
		fin.mkdirs();
	}

	/**
	 * Creates a dir, not intermediate directories
	 *
	 * @param dest the target directory
	 */
	public static final void mkdir(String dest) throws Exception {

		// Unlike mkdirs, the parent directory must already exist for a folder to be created.
		File fin = new File(dest);
		if (fin.exists()) {
			if (fin.isFile()) {
				throw new Exception("mkdir error; destination exists and is a file:" + dest);
			}
		}
		fin.mkdir();
	}

	/**
	 * moves a file, no overwriting
	 *
	 * @param src  the source file
	 * @param dest the destination file
	 */
	public static final void moveFile(String src, String dest) throws Exception {
		moveFile(src, dest, false);
	}

	/**
	 * moves a file
	 *
	 * @param src       the source file
	 * @param dest      the destination file
	 * @param overwrite if true, current destination will be deleted
	 */
	public static final void moveFile(String src, String dest, boolean overwrite) throws Exception {
		// Moves by copying through channels and then deleting the source, so it also works across
		// file systems. The source must be readable and writable. An existing destination is
		// removed through delFile only when overwrite is set; otherwise the call throws.
		File fin = new File(src);

		if (!fin.exists() || !fin.isFile() || !fin.canRead() || !fin.canWrite()) {
			throw new Exception("moveFile error; source is not a r/w file:" + src);
		}

		File fout = new File(dest);
		if (fout.exists()) {
			if (!overwrite) {
				throw new Exception("moveFile error; destination already exists:" + dest);
			} else {
				delFile(dest);
			}
		}

		// the channels are closed in any case
		try (FileChannel sourceChannel = new FileInputStream(fin).getChannel();
				FileChannel destinationChannel = new FileOutputStream(fout).getChannel()) {
			// one transfer may copy less than the whole file
			for (long done = 0; done < sourceChannel.size();) {
				done += sourceChannel.transferTo(done, sourceChannel.size() - done, destinationChannel);
			}
		}
		// The source is deleted only after the try block has closed both channels, and it is kept
		// if the copy threw.
		fin.delete();

	}

}
