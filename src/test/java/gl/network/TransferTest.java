/*
 * Checks that Transfer's speed and size text moves to a larger unit at each power of 1024 and
 * shows two decimals above plain bytes.
 */
package gl.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * job 19: Transfer speed and size text at each unit
 */
public class TransferTest {

	@Test
	public void formatsSpeedAndSizeAtEachUnit() {
		assertEquals("1023byte/s", Transfer.formatCurrentSpeed(1023));
		// 1536 / 1024 = 1.5, printed as 1.50Kb/s; below it, 3407872 / 1024 / 1024 = 3.25, printed
		// as 3.25Mb.
		assertEquals("1.50Kb/s", Transfer.formatCurrentSpeed(1536));
		assertEquals("2.00Mb/s", Transfer.formatCurrentSpeed(2 * 1024 * 1024));
		assertEquals("0byte", Transfer.formatSize(0));
		assertEquals("1.00Kb", Transfer.formatSize(1024));
		assertEquals("3.25Mb", Transfer.formatSize(3407872));
	}
}
