/*
 * Converts a plain-text file into a simple XML body: a header with the extension and the escaped
 * source path, then one DORM-TEXT element per kept line. Invalid XML characters in each line
 * become spaces and spacing is normalized first. txt_txt2xml_mining decodes with the configured
 * DEFAULT_ENCODING and turns any error into false. txt_txt2xml first reads a byte-order mark to
 * pick the charset, prefixes each line with its line number, and lets exceptions escape.
 * getTextFileEncoding is a separate BOM check that returns an integer code instead of opening a
 * reader.
 */
package com.fentario.docfilter.txt;

import com.fentario.docfilter.FilterProperties;
import com.fentario.docfilter.util.FilterUtil;
import com.fentario.docfilter.util.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class TxtParser {
    
    /**
     * Result codes returned by getTextFileEncoding.
     */
    private static final int SM_ENCODING_UNKNOWN          = 0;
    private static final int SM_ENCODING_UCS2_LITTLE    = 1;
    private static final int SM_ENCODING_UCS2_BIG         = 2;
    private static final int SM_ENCODING_UTF8               = 50;

    public static boolean txt_txt2xml_mining( String source,  String target){ 
        File file_source = null;
        File file_target = null;
        BufferedReader in = null;
        OutputStreamWriter out = null;
        boolean ret = false;
        FilterProperties prop = FilterProperties.getInstance();
        try {
            file_source = new File (source);
            file_target = new File (target); 
            in = new BufferedReader (new InputStreamReader(new FileInputStream (file_source),  prop.getProperty("DEFAULT_ENCODING")));
            // Output is UTF-8 whatever the input encoding, which matches the XML declaration
            // written next.
            out = new OutputStreamWriter (new FileOutputStream (file_target), "UTF8");
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); out.write("\r\n");
            out.write("<DORM-DOCUMENT-BODY>"); out.write("\r\n");
            out.write("<DORM-EXT>txt</DORM-EXT>"); out.write("\r\n");
            out.write("<DORM-PATH>" + StrUtil.cvtToXMLString(source) + "</DORM-PATH>"); out.write("\r\n");
            String line = "";
            while((line = in.readLine()) != null){  // 1 line 읽기
                line = FilterUtil.replace_invalid(line, ' ');   // Xml에서 허용하지 않는 문자를 Space 치환
                line = FilterUtil.inner_trim(line);               // Space 들을 연이은 두개의 공백으로환(word 구분용)
                if(line.length() == 0 ) continue;               // 빈줄 skip
                if(FilterUtil.is_nonchar(line) == true) continue;   // 특수문자로만 구성된 경우 skip
                line = StrUtil.cvtToXMLString(line);            // 텍스트 경우 치환
                out.write("<DORM-TEXT>" + line + "</DORM-TEXT>"); out.write("\r\n");
            }
            out.write("</DORM-DOCUMENT-BODY>"); 
            ret = true;
        }catch (Exception e) {
            // Any read or write failure yields false, and the partly written target file stays in
            // place.
            ret = false;
        }finally{
            try{
                if(in != null) in.close();
                if(out != null){ out.flush(); out.close();}
            }catch (Exception e) {
                ret = false;
            }
        }
        return ret;
    }
    
    
    
    
    public static int getTextFileEncoding( File oTextFile) throws FileNotFoundException {
        InputStream in = new FileInputStream(oTextFile);
        int len = 0;
        // The buffer is prefilled with EF BB BF. An empty file (read returns -1) leaves it
        // untouched, and the len > 3 check keeps such a file from matching UTF-8.
        byte[] leadByte = new byte[10];
        leadByte[0] = (byte)0xEF;
            leadByte[1] = (byte)0xBB;
            leadByte[2] = (byte)0xBF;
            
            try {
                len = in.read(leadByte, 0, 4);
            } catch (IOException e) {
                len = 0;
            } finally {
                try { in.close(); } catch (IOException e) { }
            }
            
            // Checks run in order. A read of exactly two bytes gives unknown, even for FF FE or FE
            // FF. Next come the UTF-16 marks. The UTF-8 mark counts only when four bytes were
            // read, so a file holding just EF BB BF gives unknown.
            if (len == 2)
                return SM_ENCODING_UNKNOWN;
            else if (((leadByte[0] == (byte)0xFF) && (leadByte[1] == (byte)0xFE)) )
              return SM_ENCODING_UCS2_LITTLE;
            else if ( (leadByte[0] == (byte)0xFE) && (leadByte[1] == (byte)0xFF) )  
              return SM_ENCODING_UCS2_BIG;
            else if (len > 3)
            {
                if ( ((leadByte[0] == (byte)0xEF) && (leadByte[1] == (byte)0xBB) && (leadByte[2] == (byte)0xBF) ) )
                  return SM_ENCODING_UTF8;
            }
        
            //결과를 return
            return SM_ENCODING_UNKNOWN;    
    }
    
    /**
     * txt  file에서 xml을 추출한다.
     * @param source txt 절대경로 
     * @param target 생성될 xml 파일 절대경로
     */
    public static boolean txt_txt2xml( String source,  String target) throws Exception{        
        File file_source = null;
        File file_target = null;
        FileInputStream in = null;
        BufferedReader br = null;
        OutputStreamWriter out = null;
        boolean ret = false;
        String szTextEncoding;
        FilterProperties prop = FilterProperties.getInstance();
        
        // Without properties the charset falls back to euc-kr, and a BOM detected below overrides
        // either choice.
        if (prop != null ) {
            szTextEncoding = prop.getProperty("DEFAULT_ENCODING");
        } else {
            szTextEncoding = "euc-kr";
        }
        
        try {
            file_source = new File (source);
            
            //txt파일의 인코딩 정보를 읽어서 변경 하자!
            in = new FileInputStream (file_source);
            
            //유니코드 charset 구분 (BOM)
            int len = 0;
            byte[] leadByte = new byte[3];
            // Reads two probe bytes. After a UTF-16 match the stream stays past them, so the
            // reader never decodes the mark.
            len = in.read(leadByte, 0, 2);
            if( len == 2 ) {
                if ( ((leadByte[0] == (byte)0xFF) && (leadByte[1] == (byte)0xFE)) ) {
                    szTextEncoding = "UTF-16LE";
                } else if ( (leadByte[0] == (byte)0xFE) && (leadByte[1] == (byte)0xFF) ) {
                    szTextEncoding = "UTF-16BE";
                } else if ( (leadByte[0] == (byte)0xEF) && (leadByte[1] == (byte)0xBB)) {
                    // EF BB needs a third BF byte to mean UTF-8, and on a match all three mark
                    // bytes are consumed.
                    len = in.read(leadByte, 0, 1);
                    if ( len >= 1 && ((leadByte[0] == (byte)0xBF)) ) {
                        szTextEncoding = "UTF-8"; 
                    } else {
                        // No mark: reopening restarts at byte 0 so the probe bytes are decoded as
                        // ordinary text.
                        in.close();
                        in = new FileInputStream (file_source);
                    }
                } else {
                    in.close();
                    in = new FileInputStream (file_source);
                }
            } else {
                // A file shorter than two bytes (read returns -1 or 1) is also reopened from the
                // start.
                in.close();
                in = new FileInputStream (file_source);
            }
            
            // The charset name comes from the property or the BOM. An unsupported name makes
            // InputStreamReader throw, and the exception reaches the caller.
            br = new BufferedReader (new InputStreamReader(in,  szTextEncoding));
            file_target = new File (target); 
            out = new OutputStreamWriter (new FileOutputStream (file_target), "UTF8");
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); out.write("\r\n");
            out.write("<DORM-DOCUMENT-BODY>"); out.write("\r\n");
            out.write("<DORM-EXT>txt</DORM-EXT>"); out.write("\r\n");
            out.write("<DORM-PATH>" + StrUtil.cvtToXMLString(source) + "</DORM-PATH>"); out.write("\r\n");
            String line = "";
            // Counts every physical line, skipped ones included. A third line "abc" after two
            // blank lines is written as <DORM-TEXT>3 abc</DORM-TEXT>.
            int total_line = 0;
            while((line = br.readLine()) != null){  // 1 line 읽기
                total_line++;
                line = FilterUtil.replace_invalid(line, ' ');// Xml에서 허용하지 않는 문자를 Space 치환
                line = FilterUtil.inner_trim(line);               // Space 들을 연이은 두개의 공백으로환(word 구분용)
                if(line.length() == 0 ) continue;               // 빈줄 skip
                if(FilterUtil.is_nonchar(line) == true) continue;   // 특수문자로만 구성된 경우 skip
                line = StrUtil.cvtToXMLString(line);            // 텍스트 경우 치환
                out.write("<DORM-TEXT>" + total_line + " " + line + "</DORM-TEXT>"); out.write("\r\n");
            }
            out.write("</DORM-DOCUMENT-BODY>");
            ret = true;
        } finally {
            try{
                // Closing the BufferedReader also closes the wrapped stream, so in is closed
                // directly only when the reader was never built.
                if(br != null) br.close(); else if(in != null) in.close();
                if(out != null){ out.flush(); out.close();}
            }catch (Exception e) {
                ret = false;
            }            
        }
        return ret;
    }
  
}
