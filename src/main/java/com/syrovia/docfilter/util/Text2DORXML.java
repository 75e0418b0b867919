package com.syrovia.docfilter.util;

import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Text2DORXML {
	/** 텍스트파일을 DORXML로 변환시키는 기능을 제공한다.
	 * 
	 * @param srcPathName 텍스트파일의 경로를 지정한다. 
	 * @param srcFileExt 텍스트 파일의 추출하고자하는 확장자를 지정한다. 
	 * @param srcText 실제 텍스트 문자열을 입력한다. 
	 * @param xmlPathName 텍스트문자열을 DORXML 형태로 변환한 내용을 저장할 경로를 명시한다. 
	 * @return 처리 결과를 리턴한다. true, false
	 * @throws IOException 처리도중 시스템 예외가 발생하면 IOException이 발생한다. 
	 */
	public static boolean toDORXML(String srcPathName, String srcFileExt, String srcText, String xmlPathName) throws IOException {
		File targetFile=null;
		OutputStreamWriter writer = null;
		boolean result = false;
		try {

			targetFile = new File(xmlPathName);
			writer = new OutputStreamWriter(new FileOutputStream(targetFile), "UTF8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.write("\r\n");
			writer.write("<DORM-DOCUMENT-BODY>");
			writer.write("\r\n");
			writer.write("<DORM-EXT>"+srcFileExt+"</DORM-EXT>");
			writer.write("\r\n");
			writer.write("<DORM-PATH>"+StrUtil.cvtToXMLString(srcPathName)+"</DORM-PATH>");
			writer.write("\r\n");
			boolean endOfLine =false;
			int offset =0;
			int endPos =0;
			int lineCount =1;
			String tmpLine=null;
			while(!endOfLine) {
				endPos = srcText.indexOf('\n', offset);
				if(endPos <0){
					endOfLine=true;
					tmpLine =srcText.substring(offset);
					
				}else {
					tmpLine = srcText.substring(offset, endPos);
					offset = endPos+1;
				}
				// 빈 줄은 출력하지 않지만 줄 번호는 증가시킨다.
				if(tmpLine.length() != 0 ) {
					tmpLine = StrUtil.cvtToXMLString(tmpLine);
					writer.write( "<DORM-TEXT>"+lineCount+" "+ tmpLine+"</DORM-TEXT>");
					writer.write("\r\n");
				}
				lineCount++;
				
			}
			writer.write("</DORM-DOCUMENT-BODY>");
			result = true;
		}finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			}catch(Exception igonre) {
				result = false;
			}
		}
		return result;
	}
}
