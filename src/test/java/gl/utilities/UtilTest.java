/*
 * Pins Util text, number and date helpers, the HexDumper layout and UUID formats with fixed inputs
 * and expected strings.
 */
package gl.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * job 19: Util string, number and date formats, HexDumper, UUID
 */
public class UtilTest {

	@Test
	public void replacesAndTokenizes() {
		// replaceWord changes every occurrence and leaves text without one as is; tokenize drops
		// empty tokens unless its last flag is true, so "a,,b" then keeps an empty middle token.
		assertEquals("a~b~c~", Util.replaceWord("a/b/c/", "/", "~"));
		assertEquals("same", Util.replaceWord("same", "/", "~"));
		assertArrayEquals(new String[] { "a", "b", "c" }, Util.tokenize("a,,b,c", ",", false));
		assertArrayEquals(new String[] { "a", "", "b" }, Util.tokenize("a,,b", ",", true));
	}

	@Test
	public void comparesVersions() {
		// Versions compare part by part as numbers, so 1.10 beats 1.9.9, and a version that is a
		// shorter prefix ranks lower: 1.2 is below 1.2.1.
		assertTrue(Util.testVersionNumberIsHigherOrEqual("1.2.3", "1.2.3"));
		assertTrue(Util.testVersionNumberIsHigherOrEqual("1.10", "1.9.9"));
		assertTrue(Util.testVersionNumberIsHigherOrEqual("2.0.0", "1.9"));
		assertFalse(Util.testVersionNumberIsHigherOrEqual("1.2", "1.2.1"));
		assertFalse(Util.testVersionNumberIsHigherOrEqual("0.9.9", "1.0"));
	}

	@Test
	public void padsAndFormatsNumbersAndDates() {
		// The width is a minimum, so 1234 is not cut to 3 digits; for floats the point counts in
		// the width, so 3.25 padded to 5 is 03.25 and 3.14159 is cut to 3.141, while format(2.75,
		// 1) rounds to 2.8.
		assertEquals("007", Util.format(7, 3, '0'));
		assertEquals("1234", Util.format(1234, 3, '0'));
		assertEquals("03.25", Util.format(3.25f, 5, '0'));
		assertEquals("3.141", Util.format(3.14159, 5, '0'));
		assertEquals("3.14", Util.format(3.14159));
		assertEquals("2.8", Util.format(2.75, 1));
		assertEquals("  ab", Util.leftPadString("ab", 4, ' '));
		assertEquals("ab..", Util.rightPadString("ab", 4, '.'));
		Calendar c = Calendar.getInstance();
		// clear zeroes every field, milliseconds included, so only the fields set next count.
		c.clear();
		c.set(2009, Calendar.JANUARY, 2, 3, 4, 5);
		assertEquals("2009-01-02 03:04:05", Util.dateTime(c));
		assertEquals("2009-01-02 03:04:05", Util.dateTime(c.getTimeInMillis()));
	}

	@Test
	public void dumpsTwentyBytesAsFullAndPartialLine() throws Exception {
		// Twenty bytes give a full line of 16 and a line of 4; each line shows hex then
		// characters, with newline and zero bytes shown as dots, and starts with the index of its
		// last byte in six digits: 15, then 19. The dump ends with a blank line, and with false
		// the bytes come back as plain text.
		byte[] data = "ABCDEFGHIJKLMNOP\n\0QR".getBytes("ISO-8859-1");
		String dump = HexDumper.dumpBuffer(true, data, data.length);
		assertEquals("000015: 41 42 43 44 45 46 47 48 49 4a 4b 4c 4d 4e 4f 50   A B C D E F G H I J K L M N O P \n"
				+ "000019: 0a 00 51 52                                       . . Q R \n\n", dump);
		assertEquals("ABCDEFGHIJKLMNOP\n\0QR", HexDumper.dumpBuffer(false, data, data.length));
	}

	@Test
	public void uuidsDiffer() {
		UUID uuid = new UUID();
		String first = uuid.generate(), second = uuid.generate();
		assertNotEquals(first, second);
		// Default UUIDs read UNKNOWN_ then a number, six digits and ten digits; two UUID(true)
		// instances given the same argument must still differ.
		assertTrue(first, first.matches("UNKNOWN_\\d+_\\d{6}_\\d{10}"));
		assertNotEquals(new UUID(true).generate("mac"), new UUID(true).generate("mac"));
	}
}
