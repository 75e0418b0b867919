/*
 * Writes the text extracted from an unpacked .docx folder as a flat XML file. docxTOxml opens the
 * target as UTF-8 and writes the header from xmlHeader. It then parses word/document.xml and each
 * footerN.xml with one ParserFromDocx, so all entries collect in a single list. Each entry goes
 * through writeContentLine before the root element is closed. The image-aware overload passes the
 * image folder and flag for the main document and keeps the parser's image count.
 */
package com.fentario.docfilter.office2007.docx;

import com.fentario.docfilter.util.FileUtil;
import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class DocxToXML {
	private int imageCount;
	/**
	 * Leaves DORM-DOCUMENT-BODY open for the caller to close, and DORM-EXT is always "docx", even
	 * for docm or dotx input. Backslashes in the absolute path become slashes before XML
	 * conversion, e.g. C:\a\b.docx becomes C:/a/b.docx.
	 */
	private String xmlHeader(String docFilePathName) {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");buffer.append("\r\n");
		buffer.append("<DORM-DOCUMENT-BODY>");buffer.append("\r\n");
		buffer.append("	<DORM-EXT>");
		buffer.append("docx");
		buffer.append("</DORM-EXT>");buffer.append("\r\n");
		
		// 원본 문서의 절대 경로
		buffer.append("	<DORM-PATH>");
		File docFile = new File(docFilePathName); 
		String strAbsolutePath = docFile.getAbsolutePath();
		strAbsolutePath = strAbsolutePath.replace('\\', '/');
		strAbsolutePath = StrUtil.cvtToXMLString(strAbsolutePath);
		strAbsolutePath =strAbsolutePath.trim();
		buffer.append(strAbsolutePath);
		buffer.append("</DORM-PATH>");
		
		buffer.append("\r\n");
		
		return buffer.toString();
	}
	/**
	 * Entries with null or blank text are skipped, and types other than IMG, OBJ, CELL and IMGPH
	 * fall back to DORM-TEXT. The body starts with cellpoint, point and object point joined by
	 * commas, e.g. entry 3 with point 5 and object point 0 gives "3,5,0 text". A gid attribute is
	 * added only when writeGID is set and the gid is non-zero.
	 */
	private void writeContentLine(OutputStreamWriter xmlWriter, DocxData docData, String cellpoint, boolean writeGID) throws IOException {
	
		String type = docData.getType();
		String  sztext = docData.getText();
		if (sztext == null || sztext.trim().equals("")) return;
		
		sztext = StrUtil.cvtToXMLString(sztext);
		sztext = sztext.trim();
		
		String dormtype = "DORM-TEXT";
		if(type.equals(DocxData.IMG)){
			dormtype = "DORM-IMAGE";
		}else if(type.equals(DocxData.OBJ)){
			dormtype = "DORM-OBJECT";		
		}else if(type.equals(DocxData.CELL)){
			dormtype = "DORM-CELL";		
		}else if(type.equals(DocxData.IMGPH)){
			dormtype = "DORM-IMAGE-PATH";		
		}
		int ipoint = docData.getPoint();
		int objExtPoint  = docData.getObjExpoint();
		String point = cellpoint + "," + Integer.toString(ipoint) +"," + Integer.toString(objExtPoint);

		if (docData.getGID() != 0 && writeGID) {
			xmlWriter.write("	<" + dormtype + " gid=" + "\"" + docData.getGID() + "\"" + ">");
		}else{
			xmlWriter.write("	<" + dormtype + ">");
		}

		xmlWriter.write(point);xmlWriter.write(" ");xmlWriter.write(sztext);
		xmlWriter.write("</" + dormtype + ">");xmlWriter.write("\r\n");
		
	}
	public boolean docxTOxml(String source, String target, String outFoldername) {
		
		File file_target = null;

		OutputStreamWriter xmlWriter = null;
		boolean result = false;
		
		try {
			file_target = new File(target);
			xmlWriter = new OutputStreamWriter(new FileOutputStream(
					file_target), "UTF8");

			xmlWriter.write(xmlHeader(source));
			
			ParserFromDocx pfd = new ParserFromDocx();
			
			String xmlfilepath = outFoldername + "/word/document.xml";

			// Parsing xml file
			pfd.processSAX(xmlfilepath);
			
			// Footers are parsed after the body into the same parser, so their entries follow the
			// document's, in the order the helper returns the matching paths.
			List<String> xmlfilenameList = FileUtil.getFilePathListSorted(
		       			outFoldername + "/word", "footer[0-9]+.xml");
			for (String xmlfilename : xmlfilenameList) {
				
				pfd.processSAX(xmlfilename);
			}
			
			ArrayList<DocxData> alDocdata = pfd.getDocData();
	       		// The counter advances for every entry, including ones skipped for null or blank
	       		// text, so sequence numbers follow list position and can have gaps.
	       		int i = 0;
       			for(DocxData docData : alDocdata) {
   		    		    i++;
       				if (docData.getText() != null) //Exception 방지
       					writeContentLine(xmlWriter, docData, Integer.toString(i),false);
       			}
       			
			xmlWriter.write("</DORM-DOCUMENT-BODY>");
			
			xmlWriter.flush();

			// Reached only if every write succeeded; on any exception the method returns false and
			// leaves the partly written target file in place.
			result = true;
		} catch (IOException e) {

			e.printStackTrace();
			
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			try {
				if (xmlWriter != null) xmlWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public boolean docxTOxml(String source, String target, String outFoldername, String imgPath, boolean makeImage) {
		
		File file_target = null;

		OutputStreamWriter xmlWriter = null;
		boolean result = false;
		
		try {
			file_target = new File(target);
			xmlWriter = new OutputStreamWriter(new FileOutputStream(
					file_target), "UTF8");

			xmlWriter.write(xmlHeader(source));
			
			ParserFromDocx pfd = new ParserFromDocx();
			
			String xmlfilepath = outFoldername + "/word/document.xml";

			// Parsing xml file
			pfd.processSAX(xmlfilepath, imgPath, makeImage);
			
			List<String> xmlfilenameList = FileUtil.getFilePathListSorted(
		       			outFoldername + "/word", "footer[0-9]+.xml");
			for (String xmlfilename : xmlfilenameList) {
				
				// Footers get the plain parse call, without imgPath or makeImage.
				pfd.processSAX(xmlfilename);
			}
			
			ArrayList<DocxData> alDocdata = pfd.getDocData();
			// Taken after all parsing, so it covers whatever the parser counted across body and
			// footers.
			imageCount = pfd.getImageCount();
       		int i = 0;
       			for(DocxData docData : alDocdata) {
   		    		    i++;
       				if (docData.getText() != null) //Exception 방지
       					writeContentLine(xmlWriter, docData, Integer.toString(i),true);
       			}
       			
			xmlWriter.write("</DORM-DOCUMENT-BODY>");
			
			xmlWriter.flush();

			result = true;
		} catch (IOException e) {

			e.printStackTrace();
			
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			try {
				if (xmlWriter != null) xmlWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public int getImageCount()
	{
		return imageCount;
	}
	
}
