/*
 * Converts MHT files to text and then to the same numbered-line XML form used for HTML. mht2txt
 * parses the file as a mail message with EMLFilter, strips the HTML from its contents and writes
 * UTF-8 text. txt2xml wraps each kept line in a DORM-TEXT element. main runs both steps on one
 * file or on each entry of a directory, writing .txt and .xml files beside each source.
 */
package com.fentario.docfilter.mht;

import com.syrovia.docfilter.eml.EMLFilter;
import com.fentario.docfilter.util.FileUtil;
import com.fentario.docfilter.util.FilterUtil;
import com.fentario.docfilter.util.StrUtil;
import com.fentario.htmlfilter.HtmlFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MHTParser {
   
    public static boolean mht2txt(String srcFileName, String trgFileName) throws Exception {
        StringBuffer xmlString = new StringBuffer();
        String tmpText = null;
        EMLFilter oFilter = new EMLFilter();
        
        //1. MHT 파일 text 로 전환
        if (oFilter.parse(srcFileName, null)) {
            // When the message yields no contents, an empty text file is still written and the
            // call returns true.
            if (oFilter.getContents() != null) {
                tmpText = new HtmlFilter().filterHtml(oFilter.getContents());
                xmlString.append(tmpText + "\n");
            }
        	
        	FileUtil.String2File(xmlString.toString(), trgFileName, "UTF-8");
        }
        else {
        	return false;
        }
        return true;
    }
    
    public static boolean txt2xml(String srcFileName, String trgFileName) throws Exception {
        File file_source = null;
        File file_target = null;
        BufferedReader in = null; OutputStreamWriter out = null;
        boolean ret = false;
        
        try {
			file_source = new File(srcFileName);
			file_target = new File(trgFileName);
			
			in  = new BufferedReader(new InputStreamReader(new FileInputStream(file_source), "UTF8"));
			out = new OutputStreamWriter(new FileOutputStream(file_target), "UTF8");
			
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.write("\r\n");
			out.write("<DORM-DOCUMENT-BODY>");
			out.write("\r\n");
			out.write("<DORM-EXT>mht</DORM-EXT>");
			out.write("\r\n");
			// The path recorded is the text file's path, not the MHT file's path.
			out.write("<DORM-PATH>"+StrUtil.cvtToXMLString(srcFileName)+"</DORM-PATH>");
			out.write("\r\n");
			
			String line = null; int total_line = 0;
			while ((line = in.readLine()) != null) {
				// As in HtmlParser.html_txt2xml, the number is the source line number, counted
				// before blank or non-text lines are skipped.
				++total_line;
				
				line = FilterUtil.replace_invalid(line, ' ');
				line = line.trim();
				line = FilterUtil.inner_trim(line);
				if (line.length() == 0) continue;
				if (FilterUtil.is_nonchar(line)) continue;
				
				line = StrUtil.cvtToXMLString(line);
				out.write("<DORM-TEXT>"+total_line+" "+line+"</DORM-TEXT>");
				out.write("\r\n");
			}
			out.write("</DORM-DOCUMENT-BODY>");
			ret = true;
        }
		finally {
			// Unlike HtmlParser.html_txt2xml, this keeps the source text file; an error while
			// closing makes the result false.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (Exception e) { ret = false; }
			
			in = null; out = null;
		}
        return ret;
    }
    
    public static void main(String[] args) throws Exception {
        File inputFile = new File(args[0]);
        
        File[] files;
        if (inputFile.isDirectory()) {
            // Every entry of the directory is processed, whatever its extension.
            files = inputFile.listFiles();
        } else {
            files = new File[1];
            files[0] = inputFile;
        }

        boolean result;
        long time = System.currentTimeMillis();
        for (int index = 0; index < files.length; index++) {
        	//mht 파일 txt 변환
        	result = MHTParser.mht2txt(files[index].getAbsolutePath(), files[index] + ".txt");
            if (result){
            	System.out.println("mht => txt..........success");
            } else {
            	System.out.println("mht => txt..........fail");
            }
            
            //txt 파일 xml 변환
            result  = result && MHTParser.txt2xml(files[index] + ".txt", files[index] + ".xml");
            if (result){
            	System.out.println("txt => xml..........success");
            } else {
            	System.out.println("txt => xml..........fail");
            }
        }
        
        System.out.println("Running Time : " + (System.currentTimeMillis() - time)/1000.0);
        System.out.println("Num of File  : " + files.length);
        // Elapsed seconds divided by the file count; the clock is read again, so the figure can
        // differ slightly from the running time printed above.
        System.out.println("Time / File  : " + (double)(System.currentTimeMillis() - time)/files.length/1000.0);
        
        System.exit(0);
    }
}
