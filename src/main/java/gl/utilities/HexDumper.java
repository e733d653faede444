package gl.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Formats byte buffers as lines of offset, hex and ASCII columns, 16 bytes per line.
 */
public class HexDumper {

	
	/**
	 * With hexDump true, returns the dump of the first iHaveRead bytes; otherwise returns those
	 * bytes as text in the platform default charset. iHaveRead must not exceed inBuffer.length,
	 * and the hex text is built in both cases.
	 */
	public static String   dumpBuffer( boolean hexDump, byte[] inBuffer, int iHaveRead ) throws IOException {
		StringBuffer out = new StringBuffer();

			int i=0,l=0,aIndex=0,iIndex=0;
			String sHexBuf="";
			String sAscBuf="";
			StringBuffer sbHex= new StringBuffer();
			StringBuffer sbVal= new StringBuffer();

			sbHex.setLength(0);
			sbVal.setLength(0);

			// each byte takes 3 chars in the hex buffer and 2 chars in the ascii buffer
			sHexBuf = bytesToHex( inBuffer , iHaveRead , 1);
			sAscBuf = bytesToChar( inBuffer , iHaveRead , 1);

			int iLoops = iHaveRead / 16; // 16 bytes per line
			int iLeftOver = iHaveRead % 16;


			for(i=0,l=0   ;i<iLoops; i++){
				// substring(startIndex, endIndex)
				sbHex.append (sHexBuf.substring(iIndex, iIndex+48));
				sbVal.append (sAscBuf.substring(aIndex, aIndex+32));
				l+=16;
				// The label is the index of the last byte on the line, zero-padded to 6 digits, so
				// bytes 0 to 15 are labelled 000015.
				out.append ( format(l-1, 6,'0')+": ");
				out.append ( sbHex.toString() );
				out.append  ("  ");
				out.append ( sbVal.toString() +"\n");
				sbHex.setLength(0);
				sbVal.setLength(0);
				iIndex += 48;
				aIndex += 32;
			}

			if ( iLeftOver > 0 ) {
				// Pads the short hex column to the full 48-char width so the ASCII column lines
				// up; 5 leftover bytes give 33 spaces.
				int numberSpaceToAdd = (16-iLeftOver)*3;
				String addedSpace="";
				for (int s=0; s<numberSpaceToAdd; s++) addedSpace+=" ";
				sbHex.append (sHexBuf.substring(iIndex, iIndex+iLeftOver*3));
				sbVal.append (sAscBuf.substring(aIndex, aIndex+iLeftOver*2));
				l+=iLeftOver;
				out.append ( format(l-1, 6,'0')+": ");
				out.append ( sbHex.toString() );
				out.append  (addedSpace+"  ");
				out.append ( sbVal.toString() +"\n");
			}
			out.append("\n");
		if ( hexDump )
			return out.toString();
		else{
		    ByteArrayOutputStream outBuff = new ByteArrayOutputStream();
			// Copies in chunks of at most 132 bytes; the last chunk takes whatever remains.
			int done = 0, step=132;
			while ( done < iHaveRead ){
				if ( (done+step) < iHaveRead )
					outBuff.write( inBuffer, done, step);
				else
					outBuff.write( inBuffer, done, iHaveRead-done);
				done+=step;
			}    
			return outBuff.toString();
		}
    }

	
  /**
   * Left-pads the decimal value with pad up to len chars; longer values are kept whole.
   */
  public static String format(int i, int len, char pad) {
	String result = new Integer(i).toString();
	while(result.length() < len) result = pad + result;
	return result;
  }  

  
  /**
   * Translates a byte[] array in a String with hex values of the internal bytes.
   * Es.
   * <pre>
   *  byte[] b = {(byte) 0xff, (byte) 0x01, (byte) 0x30, (byte) 0x00};
   *  return a String
   *  "ff013000"
   * </pre>
   * @param bytes byte array to convert
   * @param iLength how many bytes we want to convert
   * @param iSpacer how big is the divided character to put between bytes
   * @return String with characters representing bytes
   */
  public static final String bytesToHex( byte bytes[],int iLength,int iSpacer )
  { 
    StringBuffer s = new StringBuffer();

    for( int i=0;i<iLength; i++ )
    { 
      // Masking with 0xf drops the sign bits that >> carries in from negative bytes: (byte)0xff >>
      // 4 is -1, which masks to 15 and gives 'f'.
      s.append( Character.forDigit( ( bytes[i] >> 4 ) & 0xf,16 ) );
      s.append( Character.forDigit( ( bytes[i] &0xf ),16 ) );

      // A positive iSpacer puts that many spaces after each byte, and zero or less puts none.
      // dumpBuffer relies on 1 for its 3-char step.
      if((iSpacer)>0)
      {
        if(iSpacer>1)
        {
          for(int j=0;j<iSpacer;j++)
            s.append(' ');
        }
        else
          s.append(' ');
      }
    }
    return(s.toString());
  } 
  
  /**
   * Translates a byte[] array in a string with values of the internal bytes represented as char.
   * @param bytes byte array to convert
   * @param iLength how many bytes we want to convert
   * @param iSpacer how big is the divided character to put between bytes
   * @return string with characters representing bytes
   */
  public static final String bytesToChar(byte bytes[],int iLength,int iSpacer) { 
    StringBuffer s = new StringBuffer();
    for( int i=0;i<iLength; i++ ) { 
    	// Negative bytes cast to char become values at or above 0xFF80, so bytes 0x80 to 0xff also
    	// print as '.'.
    	if ( (char) bytes[i] >=32 && (char) bytes[i] <=127 ){
    		s.append( (char) bytes[i]);
    	}
    	else s.append(".");     
      if((iSpacer)>0) {
        if(iSpacer>1) {
          for(int j=0;j<iSpacer;j++)
            s.append(' ');
        }
        else
          s.append(' ');
      }
    }
    return(s.toString());
  } 
  
 
  /**
   * Returns a 2 byte String Hex representation of a passed byte value
   * Es. 
   * <pre>
   *  System.out.println( byteToHex( 0xff) );
   *  System.out.println( byteToHex( 0));
   *  System.out.println( byteToHex( 7));
   * </pre> 
   * Prints
   * <pre>
   * ff
   * 00
   * 07
   * </pre>
   *
   * @param a byte value to translate in String Hex
   * @return  HEx String representation of the byte value
   */
  public static final String byteToHex(int a ) { 
    StringBuffer s = new StringBuffer();
    // Only the low 8 bits of a are used, so 0x1ff gives "ff".
    s.append( Character.forDigit((a >>4) & 0xf,16 ) );
    s.append( Character.forDigit(a  & 0xf, 16 ) );
    return( s.toString() );
  }
  
  
  public static final void test() {
	  try {
		  // 65 bytes give four full lines plus one padded line holding a single byte.
		  String text = "lwarfhkeuarhfgieuarhfgileuarhfieuqrhfgieruqhelruigheiurgheiwurhwe";
		  byte[] data = text.getBytes();
		  System.out.println(HexDumper.dumpBuffer(true, data, data.length));
	 } catch (Exception e) {
		 System.out.println("error:" + e.toString());
	 }
  }

  public static void main(String[] args ) {
	  test();
  }
}
