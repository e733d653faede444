package gl.network;

import gl.utilities.Util;

/**
 * 
 * Transfer constants and formatting of speeds and sizes.
 * 
 *    
 */
public class Transfer {
	
	public static final String TRANSFER_SPEED="transfer speed:";
	public static final String TRANSFER_AVG_SPEED="transfer average speed:";
	public static final String TRANSFER_SPEED_MB="Mb/s";
	public static final String TRANSFER_SPEED_KB="Kb/s";
	public static final String TRANSFER_SPEED_B="byte/s";
		public static final String TRANSFER_MB="Mb";
		public static final String TRANSFER_KB="Kb";
		public static final String TRANSFER_B="byte";
		
		public static final String[] ALL_TRANSFER_SPEED={TRANSFER_SPEED_MB,TRANSFER_SPEED_KB,TRANSFER_SPEED_B};
	/**
	 * format current speed as a sting.
	 * 
	 * @param c
	 * @return the formatted speed.
	 */
	public static final String formatCurrentSpeed(long c) {
		if ((c / 1024.0) < 1) {
			return c + TRANSFER_SPEED_B;
		} else if ((c / 1024.0 / 1024) < 1) {
			return Util.format(c / 1024.0, 2) + TRANSFER_SPEED_KB;
		} else {
			return Util.format(c / 1024.0 / 1024, 2) + TRANSFER_SPEED_MB;
		}
	}
	
	/**
	 * format transfered size as a string.
	 * 
	 * @param c
	 * @return the formatted size.
	 */
	public static final String formatSize(long c) {
		if ((c / 1024.0) < 1) {
			return c + TRANSFER_B;
		} else if ((c / 1024.0 / 1024) < 1) {
			return Util.format(c / 1024.0, 2) + TRANSFER_KB;
		} else {
			return Util.format(c / 1024.0 / 1024, 2) + TRANSFER_MB;
		}
	}
}
