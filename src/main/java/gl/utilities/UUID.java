package gl.utilities;

import java.security.SecureRandom;
import java.util.Random;

public class UUID {
	// TODO
	// Read/write clockSeqAndNode from file
	
	private long UUIDS_PER_TICK = 1024;
	private long systemTimeMsec;
	private long systemTimeTick;
	private boolean timeInitiated = false;
	private Random random;
	private SecureRandom secureRandom;
	private boolean secure = true;
	private boolean randomInitiated=false;
	
	/**
	 * MAC-address as String, used as prefix of the generated keys.
	 */
	private String macAddressString;
	// Mac address as long, could be a unique hardware address
	private long macAddress;
	private long time_low; // The low field of the timestamp.
	private int time_mid; // The middle field of the timestamp.
	private int time_hi_and_version; // The high field of the timestamp multiplexed with the version number.
	private short clock_seq_hi_and_reserved; /*
							 * The high field of the clock sequence multiplexed with the variant.
							 */
	private short clock_seq_low; // The low field of the clock sequence.
	private byte[] node;

	public UUID(boolean secure, String macAddressString ) {
		this.secure=secure;
		macAddress = 0;
		this.macAddressString = macAddressString;
		trueRandom();
	}
	public UUID(boolean secure ) {
		this(secure,"UNKNOWN" );
	}
	public UUID() {
		this(false, "UNKNOWN");
	}
	
	// read previous time/tick seq from file or database
	private void readState() {	}
	
	// store time/tick seq to file or database
	private void writeState() { }
	
	// initializes the random generators on first use and returns a random int
	private int trueRandom() {
		if (!randomInitiated) {
			getSystemTime();
			boolean done=false;
			if (secure) {
				try {
					secureRandom = SecureRandom.getInstance("SHA1PRNG");
					done = true;
				} catch (Exception e) {
					System.err.println("ERROR: trueRandom initialize:"+e.toString());
				}
			} else { 
				random =new Random(systemTimeMsec);
				done = true;
			}
			if (!done && secure) {
				System.err.println("WARNING: trueRandom secureRandom not available, goes to random");
				random =new Random(systemTimeMsec);
				done=true;
			}
			randomInitiated = true;
		}
		if (secure) {
			byte b[] = new byte[4];
			secureRandom.nextBytes(b);
			return (b[0] & 0xFF) << 24| (b[1] & 0xFF) <<  16| (b[2] & 0xFF) <<   8|  b[3] & 0xFF;
		}
		return random.nextInt();
	}
	
	private int generateRandomInt( ) {
		if (randomInitiated &&  timeInitiated) {
			if (secure ) {
				// TODO
				return 1;
			} else return random.nextInt();
		}
		System.err.println("ERROR: something is not initialized: random="+randomInitiated+"  time:"+timeInitiated);
		return 0;
	}
	
	private long getSystemTime( ) {
		if (!timeInitiated) {
			systemTimeMsec = System.currentTimeMillis();
			systemTimeTick = 0;
			timeInitiated = true;
		}
		long newSystemTimeMsec = 0;
		while (true) {
			newSystemTimeMsec = System.currentTimeMillis();
			if (newSystemTimeMsec == systemTimeMsec) {
				if (systemTimeTick < UUIDS_PER_TICK) {
					systemTimeTick++;
					return newSystemTimeMsec;
				}
			} else {
				systemTimeMsec = newSystemTimeMsec;
				systemTimeTick = 0;
				return newSystemTimeMsec;
			}		
		}
	}
	
	public synchronized String generate(){
		int newInt = generateRandomInt();
		if (newInt<0) newInt += Integer.MAX_VALUE;
		long newTime = getSystemTime();
		return macAddressString + "_" + newTime + "_" + Util.leftPadString("" + systemTimeTick, 6, '0') + "_" + Util.leftPadString("" + newInt, 10, '0');
	}
	
	public synchronized String generate(String macAdress){
		int newInt = generateRandomInt();
		if (newInt<0) newInt += Integer.MAX_VALUE;
		long newTime = getSystemTime();
		// left pad the numbers to a fixed length
		return macAdress + "_" + newTime + "_" + Util.leftPadString("" + systemTimeTick, 6, '0') + "_" + Util.leftPadString("" + newInt, 10, '0');

	}
	
}
