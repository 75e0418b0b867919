/*
 * Turns an HTML file into plain text, and then turns that text into a simple XML document of
 * numbered lines. parse_html reads the source in the configured default encoding, strips tags from
 * the whole content at once and writes UTF-8 text. html_txt2xml reads that UTF-8 text, wraps each
 * useful line in a DORM-TEXT element and deletes the text file afterwards.
 */
package com.fentario.docfilter.html;

import com.fentario.docfilter.FilterProperties;
import com.fentario.docfilter.util.FilterUtil;
import com.fentario.docfilter.util.HtmlTagRemover;
import com.fentario.docfilter.util.StrUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

public class HtmlParser {

    public static boolean parse_html(String source, String target) throws Exception {
    	boolean ret = false;
    	
    	Reader input = null;
		OutputStreamWriter out = null;
		
        FilterProperties prop = FilterProperties.getInstance();
    	
    	try {
    		File file_source = new File(source);
    		if (!file_source.exists()) {
    			return ret;
    		}
    		// The whole file is joined with newlines before tags are stripped, so removeHTML sees
    		// the content in one piece.
    		BufferedReader br = new BufferedReader(input = new InputStreamReader(new FileInputStream(file_source), prop.getProperty("DEFAULT_ENCODING")));
    		BufferedWriter bw = new BufferedWriter(out = new OutputStreamWriter(new FileOutputStream(target), "UTF-8"));
    		
    		StringBuffer sb = new StringBuffer();
    		while(true) {
    			String line = null;
    			
    			line = br.readLine();

    			if (line == null) {
    				break;
    			}
    			
        		sb.append(line);
        		sb.append("\n");
    		}

    		String htmlString = HtmlTagRemover.removeHTML(sb.toString());
    		bw.write(htmlString);
    		
    		// Closing flushes the buffer before the length check below, which would otherwise see
    		// a short or empty file.
    		bw.close();
    		
    		
    		File file_target = new File(target);
			// Success means only that a non-empty target exists; an empty result returns false.
			if (file_target != null && file_target.exists() && file_target.length() > 0) {
				//정상처리
				ret = true;
			}
    		
			file_target = null;
			
			return ret;
	    }
		finally {
			// Runs on every exit, including the early return and any exception.
			try {
				if (input != null) input.close();
				if (out != null) out.close();
			}
			catch (Exception e) {}
			
			input = null;
			out = null;
		}
    }
	
	public static boolean html_txt2xml(String szDocPathName, String ext, String source, String target) throws Exception {
		File file_source = null;
		File file_target = null;
		BufferedReader in = null; OutputStreamWriter out   = null;
		
		boolean ret = false;
		
		try {
			file_source = new File(source);
			file_target = new File(target);
			
			in  = new BufferedReader(new InputStreamReader(new FileInputStream(file_source), "UTF8"));
			out = new OutputStreamWriter(new FileOutputStream(file_target), "UTF8");
			
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.write("\r\n");
			out.write("<DORM-DOCUMENT-BODY>");
			out.write("\r\n");
			out.write("<DORM-EXT>html</DORM-EXT>");
			out.write("\r\n");
			out.write("<DORM-PATH>"+StrUtil.cvtToXMLString(szDocPathName)+"</DORM-PATH>");
			out.write("\r\n");
			
			String line = null; int total_line = 0;
			
			while ((line = in.readLine()) != null) {
				++total_line;
				
				line = FilterUtil.replace_invalid(line, ' ');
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
			// The source text file is deleted whether or not conversion succeeded. An error while
			// closing or deleting turns the result into false, while an error in the try block
			// still propagates.
			try {
				if (in != null)   { in.close(); }
				if (out != null) { out.flush(); out.close(); }
				
				File file_del = new File(source);
				if (file_del != null && file_del.exists()) {
					file_del.delete();
				}
			}
			catch (Exception e) { ret = false; }
		}
		
		return ret;
	}
    
}
