/*
 * Turns a Word document into line-tagged XML in two steps. parse_doc writes the document's text to
 * a UTF-8 file and records the source path. doc_txt2xml or doc_txt2xml_mining then reads that text
 * back, classifies each line and writes the XML, deleting the text file. Classification scans
 * marker strings such as "(((0x14)))": the private helpers strip them and set each line's object
 * kind, inline number and shape number in the prg_ fields. The total_ counters run across the
 * whole text, and the cur_ fields carry the last object's tags onto the following lines.
 */
package com.fentario.docfilter.doc;

import com.fentario.docfilter.util.FilterUtil;
import com.fentario.docfilter.util.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

public class WordParser {
	/**
	 * Object kinds stored in prg_obj, cur_obj and each LineNode; CELL marks a line ending in the
	 * 0x7 marker.
	 */
	public static final int TEXT = 0;
	public static final int CELL = 1;
	public static final int OBJECT = 2;
	public static final int CHART = 3;
	public static final int IMAGE = 4;
	
	/**
	 * Marker strings searched for in the intermediate text; the two compound ones are whole runs
	 * removed as a unit.
	 */
	private static final String HAX_1 = "(((0x1)))";
	private static final String HAX_7 = "(((0x7)))";
	private static final String HAX_8 = "(((0x8)))";
	private static final String HAX_13 = "(((0x13)))";
	private static final String HAX_14 = "(((0x14)))";
	private static final String HAX_15 = "(((0x15)))";
	private static final String HAX_14_8_1_15 = "(((0x14)))(((0x8)))(((0x1)))(((0x15)))";
	private static final String HAX_14_1_15 = "(((0x14)))(((0x1)))(((0x15)))";
	private String s_path;
	/**
	 * Running counts over the whole text: raw lines read (blank ones included), plus shapes and
	 * inline objects seen, which give each object its number.
	 */
	private int total_line;
	private int total_shape;
	private int total_inline;
	/**
	 * Tags of the line being processed, reset to TEXT and 0 at the start of every line.
	 */
	private int prg_obj;
	private int prg_inline;
	private int prg_shape;
	
	/**
	 * Tags of the most recent object, and cur_count, which is set to 3 and decremented once per
	 * raw line while later lines may inherit them.
	 */
	private int cur_obj;
	private int cur_inline;
	private int cur_shape;
	private int cur_count;
	
	public WordParser() {
	}

	/**
	 * Same as doc_txt2xml, but renders nodes with put_tag_mining and reports any failure by
	 * returning false instead of throwing; the source text file is deleted either way.
	 */
	public boolean doc_txt2xml_mining(String source, String target) {
		File file_del = null;
		File file_target = null;
		OutputStreamWriter out = null;
		LinkedList l_source = null;;
		LineNode node = null;;
		String line = null;
		boolean ret = true;
		
		try {
			l_source = doc_txt2list(source);
			file_target = new File(target);
			out = new OutputStreamWriter(new FileOutputStream(file_target), "UTF8");
	
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.write("\r\n");
			out.write("<DORM-DOCUMENT-BODY>");
			out.write("\r\n");
			out.write("<DORM-EXT>doc</DORM-EXT>");
			out.write("\r\n");
			// s_path is set only by parse_doc, so that call must come first on the same instance.
			out.write("<DORM-PATH>" + StrUtil.cvtToXMLString(s_path) + "</DORM-PATH>");
			out.write("\r\n");
	
			for(int i = 0; i < l_source.size(); i++) {
				node = (LineNode) l_source.get(i);
				line = node.put_tag_mining();
				out.write(line);
				out.write("\r\n");
			}
	
			out.write("</DORM-DOCUMENT-BODY>");
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		finally {
			try {
				if( out != null) {
					out.flush();
					out.close();
				}
		        // The intermediate text file is removed even when writing failed.
		        file_del = new File(source);
		        if(file_del.exists())
		        	file_del.delete();
			}catch (Exception ex) {
				ret = false;
			}
		}

		return ret;		
	}
	
	/**
	 * Errors from the conversion propagate; false is returned only when flushing or closing the
	 * output fails.
	 */
	public boolean parse_doc(String source, String target) throws Exception  {
		s_path = source;
		OutputStreamWriter out = null;
		boolean ret = true; 
		try {
			out = new OutputStreamWriter(new FileOutputStream(target), "UTF8");
			WordDocument.WordToText(source, out);
		}
		finally {
			if( out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception ex) {
					ret = false;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * A read or write error is thrown, while a failure to close or delete makes it return false.
	 */
	public boolean doc_txt2xml(String source, String target) throws Exception {
		File file_del = null;
		File file_target = null;
		OutputStreamWriter out = null;
		LinkedList l_source = null;;
		LineNode node = null;;
		String line = null;
		boolean ret = true;
		
		try {
			l_source = doc_txt2list(source);

			file_target = new File(target);
			out = new OutputStreamWriter(new FileOutputStream(file_target), "UTF8");
	
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.write("\r\n");
			out.write("<DORM-DOCUMENT-BODY>");
			out.write("\r\n");
			out.write("<DORM-EXT>doc</DORM-EXT>");
			out.write("\r\n");
			out.write("<DORM-PATH>" + StrUtil.cvtToXMLString(s_path) + "</DORM-PATH>");
			out.write("\r\n");
	
			for(int i = 0; i < l_source.size(); i++) {
				node = (LineNode) l_source.get(i);
				line = node.put_tag();
				out.write(line);
				out.write("\r\n");
			}
	
			out.write("</DORM-DOCUMENT-BODY>");
		}
		finally {
			try {
				if( out != null) {
					out.flush();
					out.close();
				}
		        file_del = new File(source);
		        if(file_del.exists())
		        	file_del.delete();
			}catch (Exception ex) {
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * Builds one LineNode per non-blank line. Compound runs are removed first so that their 0x1
	 * and 0x8 parts are not counted again by increase_0x1 and increase_0x8, and hex_trim runs last
	 * to blank out the remaining markers. An IOException surfaces as a plain Exception.
	 */
	private LinkedList doc_txt2list(String source) throws Exception {
		File file_source = null;
		BufferedReader in = null;
		
		LinkedList l_source = null;
		LineNode node = null;
		String line = null;
		try {
			l_source = new LinkedList();

			file_source = new File(source);
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file_source), "UTF8"));
			
			// Counters restart for each file, so object numbers are local to one document.
			total_line = 0; total_shape = 0; total_inline = 0;
			cur_obj = 0; cur_inline = 0; cur_shape = 0; cur_count = 0;
			while((line = in.readLine()) != null) {
				prg_obj = 0; prg_inline = 0; prg_shape = 0;
				
				// Decremented before the blank-line check, so blank lines also use up the
				// carry-over window.
				if(cur_count > 0)
					cur_count--;
				
				total_line++;
				line = FilterUtil.inner_trim(line);
				if(line.length() == 0)
					continue;
				
				line = increase_shape(line, HAX_14_8_1_15);
				line = increase_inline(line, HAX_14_1_15);
				line = del_include(line, HAX_14);
				
				increase_0x1(line);
				increase_0x8(line);
				set_header(line);
				
				// When the line is an object, whether found here or inherited, up to three
				// preceding text lines are retagged with it.
				if(prg_obj == OBJECT || prg_obj == CHART || prg_obj == IMAGE)
					set_line(l_source);
				
				line = hex_trim(line);
				line = FilterUtil.inner_trim(line);
				if(line.length() == 0)
					continue;
				line = StrUtil.scConvert(line);

				// total_line is the raw line number, which counts skipped blank lines.
				node = new LineNode(total_line, prg_obj, prg_inline, prg_shape, line);
				
				l_source.add(node);
			}
		} catch (IOException e) {
			throw new Exception();
		}
		finally {
			try {
				if( in != null)
					in.close();
			} catch (IOException ex) {
				throw new Exception();
			}
		}

		return l_source;
	}
	
	/**
	 * Removes every occurrence of target, counting each one as a shape. If the text since the
	 * previous occurrence holds a 0x13 marker, it is cut at its last 0x13, and the line becomes an
	 * IMAGE with this shape number unless it is already a CHART. For example, "ab(((0x13)))x"
	 * followed by the run yields "ab".
	 */
	private String increase_shape(String source, String target) {
		StringBuffer buf = new StringBuffer();
		String temp = null;
		
		int nStart = 0;
		int nEnd = 0;
		int len = target.length();
		int n;
		
		nStart = source.indexOf(target, nEnd);
		while(nStart != -1) {
			total_shape++;
			temp = source.substring(nEnd, nStart);
			
			n = temp.lastIndexOf(HAX_13);
			if(n != -1) {
				if(prg_obj != CHART) {
					prg_obj = IMAGE;
					prg_inline = 0;
					prg_shape = total_shape;
					set_cur();
				}
				temp = temp.substring(0, n);
			}
			
			buf.append(temp);
			
			nEnd = nStart + len;
			nStart = source.indexOf(target, nEnd);
		}
		
		buf.append(source.substring(nEnd, source.length()));
		
		return buf.toString();
	}
	
	/**
	 * This line's tags reach the next two raw lines: cur_count drops to 2 and then 1 there, and
	 * reaches 0 on the third line, which clears them.
	 */
	private void set_cur() {
		cur_obj = prg_obj;
		cur_inline = prg_inline;
		cur_shape = prg_shape;
		cur_count = 3;
	}
	
	/**
	 * Works like increase_shape for inline runs, but check_inline first reads the text after the
	 * last 0x13 to choose the kind, and that text is then dropped.
	 */
	private String increase_inline(String source, String target) {
		StringBuffer buf = new StringBuffer();
		String temp = null;
		
		int nStart = 0;
		int nEnd = 0;
		int len = target.length();
		int n;
		
		nStart = source.indexOf(target, nEnd);
		while(nStart != -1) {
			total_inline++;
			
			temp = source.substring(nEnd, nStart);
			n = temp.lastIndexOf(HAX_13);
			if(n != -1) {
				check_inline(temp.substring(n));
				temp = temp.substring(0, n);
			}
			
			buf.append(temp);
			
			nEnd = nStart + len;
			nStart = source.indexOf(target, nEnd);
		}
		
		buf.append(source.substring(nEnd, source.length()));
		
		return buf.toString();
	}
	
	/**
	 * Matches case-insensitively. CHART wins over everything; an image keyword gives IMAGE unless
	 * the line is already IMAGE; any other text gives OBJECT only if neither IMAGE nor OBJECT is
	 * set yet.
	 */
	private void check_inline(String source) {
		if(prg_obj == CHART)
			return;
		
		source = source.toLowerCase();
		if(source.indexOf("chart") != -1) {
			prg_obj = CHART;
			prg_inline = total_inline;
			prg_shape = 0;
			set_cur();
		}
		else if(source.indexOf("pbrush") != -1 || source.indexOf("paint.picture") != -1
				|| source.indexOf("word.picture") != -1 || source.indexOf("ms_clipart_gallery") != -1
				|| source.indexOf("staticmetafile") != -1 || source.indexOf("includepicture") != -1
				|| source.indexOf("import") != -1) {
			if(prg_obj != IMAGE) {
				prg_obj = IMAGE;
				prg_inline = total_inline;
				prg_shape = 0;
				set_cur();
			}
		}
		else{
			if(prg_obj == IMAGE || prg_obj == OBJECT)
				return;
			
			prg_obj = OBJECT;
			prg_inline = total_inline;
			prg_shape = 0;
			set_cur();
		}
	}
	
	/**
	 * Drops each remaining 0x14 marker together with the text from the last 0x13 before it,
	 * without counting anything.
	 */
	private String del_include(String source, String target) {
		StringBuffer buf = new StringBuffer();
		String temp = null;
		
		int nStart = 0;
		int nEnd = 0;
		int len = target.length();
		int n;
		
		nStart = source.indexOf(target, nEnd);
		while(nStart != -1) {
			temp = source.substring(nEnd, nStart);
			
			n = temp.lastIndexOf(HAX_13);
			if(n != -1) {
				temp = temp.substring(0, n);
			}
			
			buf.append(temp);
			
			nEnd = nStart + len;
			nStart = source.indexOf(target, nEnd);
		}
		
		buf.append(source.substring(nEnd, source.length()));
		
		return buf.toString();
	}
	
	/**
	 * Each leftover 0x1 marker counts as an inline object; the first one on a line not yet CHART
	 * or IMAGE makes the line an IMAGE with that inline number.
	 */
	private void increase_0x1(String source) {
		int nStart = 0;
		int nEnd = 0;
		int len = HAX_1.length();
		
		nStart = source.indexOf(HAX_1, nEnd);
		while(nStart != -1) {
			total_inline++;

			nEnd = nStart + len;
			nStart = source.indexOf(HAX_1, nEnd);
			
			if(prg_obj == CHART || prg_obj == IMAGE)
				continue;

			prg_obj = IMAGE;
			prg_inline = total_inline;
			prg_shape = 0;
			set_cur();
		}
	}
	
	/**
	 * Each leftover 0x8 marker counts as a shape and tags the line the same way, using the shape
	 * number instead of the inline number.
	 */
	private void increase_0x8(String source) {
		int nStart = 0;
		int nEnd = 0;
		int len = HAX_8.length();
		
		nStart = source.indexOf(HAX_8, nEnd);
		while(nStart != -1) {
			total_shape++;

			nEnd = nStart + len;
			nStart = source.indexOf(HAX_8, nEnd);
			
			if(prg_obj == CHART || prg_obj == IMAGE)
				continue;

			prg_obj = IMAGE;
			prg_inline = 0;
			prg_shape = total_shape;
			set_cur();
		}
	}
	
	/**
	 * A line ending in 0x7 is a CELL and ends any carry-over. Otherwise, a line with no object of
	 * its own inherits the cur_ tags while cur_count is at least 1, and the carry-over is cleared
	 * once cur_count reaches 0.
	 */
	private void set_header(String source) {
		if(source.endsWith(HAX_7)) {
			prg_obj = CELL;
			prg_inline = 0;
			prg_shape = 0;
			
			cur_obj = 0;
			cur_inline = 0;
			cur_shape = 0;
			cur_count = 0;
		}
		else if(prg_obj == TEXT) {
			if(cur_count < 1) {
				prg_obj = 0;
				prg_inline = 0;
				prg_shape = 0;
				
				cur_obj = 0;
				cur_inline = 0;
				cur_shape = 0;
				cur_count = 0;
			}
			else {
				prg_obj = cur_obj;
				prg_inline = cur_inline;
				prg_shape = cur_shape;
			}
		}
	}
	
	private void set_line(LinkedList l_source) {
		LineNode node = null;
		
		int cur = l_source.size();
		for(int i = 0; i < 3; i++) {
			cur--;
			if(cur < 0)
				break;
			
			node = (LineNode) l_source.get(cur);
			if(node.prg_obj != TEXT)
				break;
			if(node.total_line + 3 < total_line)
				break;
			
			node.prg_obj = prg_obj;
			node.prg_inline = prg_inline;
			node.prg_shape = prg_shape;
			
		}
	}

	/**
	 * Replaces each marker of the form "(((0x" plus one or two characters plus ")))" with one
	 * space and copies everything else. The last eight characters are copied as they are, since no
	 * 9-character marker fits there, and i+9 is range-checked before a two-character marker is
	 * read. For example, "a(((0x7)))b" becomes "a b".
	 */
	private String hex_trim(String source) {
		StringBuffer sb = new StringBuffer();
		int len = source.length();
		
		for(int i = 0; i < len; i++) {
			if(i >= len - 8) {
				sb.append(source.charAt(i));
				continue;
			}
			
			if(source.charAt(i) == '(' && source.charAt(i+1) == '(' && source.charAt(i+2) == '(' && source.charAt(i+3) == '0' && source.charAt(i+4) == 'x') {
				if(source.charAt(i+6) == ')' && source.charAt(i+7) == ')' && source.charAt(i+8) == ')') {
					i = i + 8;
					sb.append(' ');
				}
				else if(i >= len - 9 || source.charAt(i+7) != ')' || source.charAt(i+8) != ')' || source.charAt(i+9) != ')'){
					sb.append(source.charAt(i));
				}
				else {
					i = i + 9;
					sb.append(' ');
				}
			}
			else {
				sb.append(source.charAt(i));
			}
		}
		
		return sb.toString();
	}
}
