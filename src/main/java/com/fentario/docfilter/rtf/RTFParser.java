package com.fentario.docfilter.rtf;

import com.fentario.docfilter.util.FilterUtil;
import com.fentario.docfilter.util.StrUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Converts RTF to plain text through the Swing RTFEditorKit, then wraps that text in DORM XML
 * tags.
 */
public class RTFParser {

	/**
	 * RTF 파일에서 Text를 추출하여 .txt 파일 생성
	 * 
	 * @param docFilePathName
	 *            Filter가 필요한 파일의 전체 물리적 경로 
	 * @param txtFilePathName
	 *            생성할 텍스트 파일의 전체 물리적 경로
	 * @return 변환에 성공하면 true를 리턴
	 * @exception Exception
	 */
	public static boolean rtf2txt(String docFilePathName, String txtFilePathName) throws Exception 
	{
		InputStreamReader fr = null;
		BufferedReader br = null;
		OutputStreamWriter fw = null;
		BufferedWriter bw = null;
		boolean result = false;
		Document document = null;

		String text = "";
		
		try {
			fr = new InputStreamReader(new FileInputStream( docFilePathName ), "UTF8");
			br = new BufferedReader(fr);    
			
			// The text file is created or truncated before parsing starts, so a parse exception
			// leaves it empty.
			fw = new OutputStreamWriter(new FileOutputStream( txtFilePathName ), "UTF8");
			bw = new BufferedWriter(fw);
			
	        RTFEditorKit rtfKit = new RTFEditorKit();
	        document = rtfKit.createDefaultDocument();
	        
	        rtfKit.read( fr, document, 0 );
	        text = document.getText(0,document.getLength());
	        
	        char[] textByte = text.toCharArray();
	        
	        // 0xA0(non-breaking space)을 일반 공백으로 바꾼다.
	        for(int i = 0; i < textByte.length; i++) {
	        	
	        	int textByteInt =  textByte[i];
	        	if(textByteInt == 0xA0) {
	        		textByte[i] = ' ';
	        	}
	        }
	        
	        text = new String(textByte);
			bw.write(text, 0, text.length());
			
			result = true;
        } finally {
			// BufferedWriter를 닫음
			if (bw != null) {
				try {
					// The buffered writer is closed first so its buffered text reaches the
					// underlying writer.
					bw.close();
					bw = null;
				} catch (IOException ioe) {
					// Only a failed close of the buffered writer clears the result, since that
					// close flushes the text.
					result = false;
					bw = null;
				} finally {
					bw = null;
				}
			}
			// OutputStreamWriter를 닫음
			if (fw != null) {
				try {
					fw.close();
					fw = null;
				} catch (IOException ioe) {
					fw = null;
				} finally {
					fw = null;
				}
			}
			// BufferedReader를 닫음
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException ioe) {
					br = null;
				} finally {
					br = null;
				}
			}
			// InputStreamReader를 닫음
			if (fr != null) {
				try {
					fr.close();
					fr = null;
				} catch (IOException ioe) {
					fr = null;
				} finally {
					fr = null;
				}
			}
        }
        return result;
	}
	
	/**
	 * 주어진 텍스트 파일을 XML로 변환한다.
	 * @param docFilePathName 변환하고자 하는 문서의 전체 물리적 경로
	 * @param txtFilePathName 변환된 txt 문서의 전체 물리적 경로
	 * @param xmlFilePathName XML 결과 파일이 생성될 이름
	 * @return 변환에 성공하면 true를 리턴
	 * @exception Exception
	 */
	public static boolean txt2xml(String docFilePathName, String txtFilePathName, String xmlFilePathName) throws Exception {
		return txt2xml(docFilePathName, txtFilePathName, xmlFilePathName, "rtf");
	}
	
	/**
	 * 주어진 텍스트 파일을 XML로 변환한다.
	 * 
	 * @param docFilePathName 변환하고자 하는 문서의 전체 물리적 경로
	 * @param txtFilePathName 변환된 txt 문서의 전체 물리적 경로
	 * @param xmlFilePathName XML 결과 파일이 생성될 이름
	 * @param Ext DORM-EXT에 기록할 확장자
	 * @return 변환에 성공하면 true를 리턴
	 * @exception Exception
	 * 
	 */
	public static boolean txt2xml(String docFilePathName, 
			 			   String txtFilePathName, 
			 			   String xmlFilePathName, 
			 			   String Ext) throws Exception {
	
		File file_source = null;
		File file_target = null;
		BufferedReader in = null;
		OutputStreamWriter out = null;
		
		boolean ret = false;
		
		String line;
		int total_line = 0;
		
		try {
		
			// Document 파일 생성
			file_source = new File(txtFilePathName);
			file_target = new File(xmlFilePathName);
		
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file_source), "UTF8"));
			out = new OutputStreamWriter(new FileOutputStream(file_target), "UTF8");
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.write("\r\n");
			out.write("<DORM-DOCUMENT-BODY>");
			out.write("\r\n");
			// Ext is written without escaping, so it must not contain XML special characters.
			out.write("<DORM-EXT>" + Ext + "</DORM-EXT>");
			out.write("\r\n");
			out.write("<DORM-PATH>" + StrUtil.cvtToXMLString(docFilePathName) + "</DORM-PATH>");
			out.write("\r\n");
			
			// txt 문서에서 한 라인씩 읽어 처리. xml output에 <DORM-TEXT></DORM-TEXT> 하나가 한 라인이 됨.
			while (( line = in.readLine()) != null) {
				total_line++;
				
				line = FilterUtil.replace_invalid(line, ' ');
				line = line.trim(); // White space와 제어문자 제거
				line = FilterUtil.inner_trim(line); // 문자열 내의 invalid, space 제거 및 space 1개로 일치
				
				if (line.length() == 0) continue;
				if (FilterUtil.is_nonchar(line)) continue;
				// Escaping comes after trimming and filtering, so only kept lines are escaped.
				line = StrUtil.cvtToXMLString(line); // XML 특수 문자 변환
				
				out.write("<DORM-TEXT>" + total_line + " " + line + "</DORM-TEXT>");
				out.write("\r\n");
			} // while
			
			out.write("</DORM-DOCUMENT-BODY>");
			// Only set once the loop finishes; exceptions propagate after the finally block closes
			// the streams.
			ret = true;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) { ret = false; }
			in = null;
			out = null;
		} // finally
		return ret;
	}
	
	public static void main(String[] args) throws Exception 
	{
		File inputFile = new File(args[0]); // 디렉토리 or 단일 파일
		File[] files; // 파일 배열

		// inputFile이 디렉토리이면 디렉토리를 구성하는 파일을 가져온다.
		if (inputFile.isDirectory())
			files = inputFile.listFiles();
		else
			files = new File[] { inputFile };

		long time = System.currentTimeMillis();
		
		for (int i = 0; i < files.length; i++) {
			// Outputs sit next to the input with a suffix appended: "a.rtf" becomes "a.rtf.txt"
			// and "a.rtf.xml".
			if (rtf2txt(files[i].getAbsolutePath(), files[i] + ".txt")) {
				System.out.println("rtf => txt..........success");
			} else {
				System.out.println("rtf => txt..........fail");
			}
			// Runs even when rtf2txt failed, reading whatever text file exists.
			if (txt2xml(files[i].getAbsolutePath(), files[i] + ".txt", files[i] + ".xml")) {
				System.out.println("txt => xml..........success");
			} else {
				System.out.println("txt => xml..........fail");
			}
		}
		System.out.println("Running Time : " + ((System.currentTimeMillis()-time)/1000.0) );
		System.out.println("Num of File  : " + files.length);
		// 12000 ms over 4 files gives 3.0 seconds per file.
		System.out.println("Time / File  : " + (((double)(System.currentTimeMillis()-time)/files.length)/1000.0));
		System.exit(0);
	}
}
