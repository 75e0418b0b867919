/*
 * Tests whether a file starts with the eight-byte OLE header and returns true only on a full
 * match. The String overload wraps the name in a File, and main checks a fixed relative name as a
 * demo.
 */
package com.fentario.docfilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class OleFormat {
	
    public static boolean bIsOleFormat(String file_name)
    {
	File oleFile = new File(file_name);
	return bIsOleFormat(oleFile);
    }
    
    /**
     * 특정파일의 OLE파일 유무를 판단한다.
     * 파일 앞 8 byte의 OLE 헤더를 비교한다.
     */
    public static boolean bIsOleFormat(File oleFile)
    {
	byte[] buffer = null;
	FileInputStream file_stream  = null;
        
	try
	{
	    file_stream  = new FileInputStream(oleFile);
	    buffer = new byte[8];
	    // A file shorter than eight bytes leaves the unread slots zero, so the comparison below
	    // fails and the result is false.
	    file_stream.read(buffer, 0, 8);
	    if ( buffer[0] != (byte)0xD0 ||
	         buffer[1] != (byte)0xCF ||
	         buffer[2] != (byte)0x11 ||
	         buffer[3] != (byte)0xE0 ||
	         buffer[4] != (byte)0xA1 ||
	         buffer[5] != (byte)0xB1 ||
	         buffer[6] != (byte)0x1A ||
	         buffer[7] != (byte)0xE1 )
	    {
	        return false;
	    }	    

	}
	catch (Exception e)
	{
	    // Any failure, such as a missing or unreadable file, counts as not OLE.
	    return false;
	}
	finally
	{  
	    try{
		if (file_stream != null) {file_stream.close();}
	    }
	    catch (Exception e1) { }
	    file_stream = null;
	    buffer = null;
	}
	return true;  
    }
    
  public static void main(String[] argv) throws IOException
  {
      if ( OleFormat.bIsOleFormat("1.doc") )
      {
          System.out.println( "ole document" );
      } else {
          System.out.println( "not ole document" );
      }
  }

}
