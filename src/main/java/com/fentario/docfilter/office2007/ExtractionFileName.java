/*
 * Routes an Office Open XML file to the converter that matches its extension, after unpacking it
 * into a temporary folder. Each extractionPath overload takes a lowercase extension from srcName,
 * unzips srcPath into TEMP_DIR/<srcName>.unzip and hands that folder to the Word, spreadsheet or
 * presentation converter. It then deletes the folder in finally, whatever the outcome. The
 * image-aware overloads also copy the converter's image count into a field, so getImageCount means
 * something only after one of them has run on the same instance.
 */
package com.fentario.docfilter.office2007;

import com.fentario.docfilter.FilterProperties;
import com.fentario.docfilter.office2007.docx.DocxToXML;
import com.fentario.docfilter.office2007.pptx.PptxToXML;
import com.fentario.docfilter.office2007.xlsx.XlsxToXML;

public class ExtractionFileName {

	/**
	 * Set only by the image-aware overloads and never reset. After the three-argument overload or
	 * an unrecognized extension, it still holds the count from the last call that reached a
	 * converter.
	 */
	private int imageCount = 0 ; 
	
	/**
	 * docx, xlsx, pptx 등 office 2007파일들의 XML추출 클래스로 연계한다.
	 * @param srcPath 원본파일 경로명 
	 * @param xmlPath 추출된 XML파일 경로명 
	 * @param srcName 원본파일 이름
	 * @return 
	 */
	public boolean extractionPath(String srcPath, String xmlPath, String srcName) {
		String ext = null;
		int extPos;
		boolean rec = false;
		
		// check paramter validation
		if (srcName == null || srcName.length() <= 0)
			return false;
		// With no dot, the whole name becomes the extension, so a bare "docx" still routes as a
		// Word file; "Report.DOCX" yields "docx" from the text after the last dot.
		if ((extPos = srcName.lastIndexOf(".")) < 0) {
			ext = srcName.toLowerCase();
		}else {
			ext = srcName.substring(extPos + 1).toLowerCase();
		}
		
		// The temp folder is named from srcName alone, e.g. "report.docx" unpacks into
		// TEMP_DIR/report.docx.unzip.
		String outFoldername = FilterProperties.TEMP_DIR + "/" + srcName + ".unzip";

		// Returning false from inside this try after a failed unzip still runs the finally block,
		// so a partly unpacked folder is removed as well.
		try {
			// 압축 파일을 임시 폴더에 푼다.
			if (!Unzip.upzipFile(srcPath, outFoldername))
				return false;

			// Only docx, docm and dotx go to the Word converter, xlsx, xlsm and xltx to the
			// spreadsheet one, and pptx to the presentation one. Any other extension leaves rec
			// false even though the file was already unpacked.
			if (ext.toLowerCase().equals("docx") 
			|| ext.toLowerCase().equals("docm")
			|| ext.toLowerCase().equals("dotx")) {
				DocxToXML docxXML = new DocxToXML();
				rec = docxXML.docxTOxml(srcPath, xmlPath, outFoldername);
	
				docxXML = null;
			}else if (ext.toLowerCase().equals("xlsx")
				   || ext.toLowerCase().equals("xlsm")
				   || ext.toLowerCase().equals("xltx")) { 
				XlsxToXML xlsxXML = new XlsxToXML();
				rec = xlsxXML.xlsxTOxml(srcPath , xmlPath ,outFoldername);
				
				xlsxXML = null;
			}else if (ext.toLowerCase().equals("pptx")) {
				PptxToXML ptx = new PptxToXML();
				rec = ptx.pptxTOxml(srcPath , xmlPath,outFoldername);
				
				ptx = null;
			}
		}catch(OutOfMemoryError e) {
			e.printStackTrace();
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			// Runs on every way out of the try, including the early return, so the unpacked folder
			// is removed each time.
			Unzip.deleteDirectory(outFoldername);
			
			System.gc();
		}
		return rec;
	}
	
	/**
	 * docx, xlsx, pptx 등 office 2007파일들의 XML추출 클래스로 연계한다.
	 * @param srcPath 원본파일 경로명 
	 * @param xmlPath 추출된 XML파일 경로명 
	 * @param srcName 원본파일 이름
	 * @param imgPath the path for saving image files
	 * @return 
	 */
	public boolean extractionPath(String srcPath, String xmlPath, String srcName, String imgPath) {
		String ext = null;
		int extPos;
		boolean rec = false;
		
		// check paramter validation
		if (srcName == null || srcName.length() <= 0)
			return false;
		if ((extPos = srcName.lastIndexOf(".")) < 0) {
			ext = srcName.toLowerCase();
		}else {
			ext = srcName.substring(extPos + 1).toLowerCase();
		}
		
		String outFoldername = FilterProperties.TEMP_DIR + "/" + srcName + ".unzip";

		try {
			// 압축 파일을 임시 폴더에 푼다.
			if (!Unzip.upzipFile(srcPath, outFoldername))
				return false;

			if (ext.toLowerCase().equals("docx") 
			|| ext.toLowerCase().equals("docm")
			|| ext.toLowerCase().equals("dotx")) {
				DocxToXML docxXML = new DocxToXML();
				// This overload always asks for images; the five-argument one passes the caller's
				// makeImage flag instead.
				rec = docxXML.docxTOxml(srcPath, xmlPath, outFoldername, imgPath, true);
				// Read right after conversion so getImageCount reflects this file; it is skipped
				// if the converter throws.
				imageCount = docxXML.getImageCount();
	
				docxXML = null;
			}else if (ext.toLowerCase().equals("xlsx")
				   || ext.toLowerCase().equals("xlsm")
				   || ext.toLowerCase().equals("xltx")) { 
				XlsxToXML xlsxXML = new XlsxToXML();
				rec = xlsxXML.xlsxTOxml(srcPath , xmlPath ,outFoldername, imgPath, true);
				imageCount = xlsxXML.getImageCount();
				
				xlsxXML = null;
			}else if (ext.toLowerCase().equals("pptx")) {
				PptxToXML ptx = new PptxToXML();
				rec = ptx.pptxTOxml(srcPath , xmlPath,outFoldername, imgPath, true);
				imageCount = ptx.getImageCount();
				
				ptx = null;
			}
		}catch(OutOfMemoryError e) {
			e.printStackTrace();
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			Unzip.deleteDirectory(outFoldername);
			
			System.gc();
		}
		return rec;
	}
	
	/**
	 * docx, xlsx, pptx 등 office 2007파일들의 XML추출 클래스로 연계한다.
	 * @param srcPath 원본파일 경로명 
	 * @param xmlPath 추출된 XML파일 경로명 
	 * @param srcName 원본파일 이름
	 * @param imgPath the path for saving image files
	 * @param makeImage whether image files are made
	 * @return 
	 */
	public boolean extractionPath(String srcPath, String xmlPath, String srcName, String imgPath, boolean makeImage) {		String ext = null;
		int extPos;
		boolean rec = false;
		
		// check paramter validation
		if (srcName == null || srcName.length() <= 0)
			return false;
		if ((extPos = srcName.lastIndexOf(".")) < 0) {
			ext = srcName.toLowerCase();
		}else {
			ext = srcName.substring(extPos + 1).toLowerCase();
		}
		
		String outFoldername = FilterProperties.TEMP_DIR + "/" + srcName + ".unzip";

		try {
			// 압축 파일을 임시 폴더에 푼다.
			if (!Unzip.upzipFile(srcPath, outFoldername))
				return false;

			if (ext.toLowerCase().equals("docx") 
			|| ext.toLowerCase().equals("docm")
			|| ext.toLowerCase().equals("dotx")) {
				DocxToXML docxXML = new DocxToXML();
				rec = docxXML.docxTOxml(srcPath, xmlPath, outFoldername, imgPath, makeImage);
				imageCount = docxXML.getImageCount();
	
				docxXML = null;
			}else if (ext.toLowerCase().equals("xlsx")
				   || ext.toLowerCase().equals("xlsm")
				   || ext.toLowerCase().equals("xltx")) { 
				XlsxToXML xlsxXML = new XlsxToXML();
				rec = xlsxXML.xlsxTOxml(srcPath , xmlPath ,outFoldername, imgPath, makeImage);
				imageCount = xlsxXML.getImageCount();
				
				xlsxXML = null;
			}else if (ext.toLowerCase().equals("pptx")) {
				PptxToXML ptx = new PptxToXML();
				rec = ptx.pptxTOxml(srcPath , xmlPath,outFoldername, imgPath, makeImage);
				imageCount = ptx.getImageCount();
				
				ptx = null;
			}
		}catch(OutOfMemoryError e) {
			e.printStackTrace();
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			Unzip.deleteDirectory(outFoldername);
			
			System.gc();
		}
		return rec;
	}
	
	
	/**
	 * Returns the count stored by the most recent image-aware call on this instance, or 0 if none
	 * has set it.
	 */
	public int getImageCount()
	{
		return imageCount;
	}
	
	/**
	 * 실행 예제
	 */
	public static void main(String args[]) {
		// Sample run: only the last filename assignment takes effect, and because xmlfile is
		// non-null the output is written as aa.xml in the sampleimage folder.
		ExtractionFileName efn = new ExtractionFileName();
		String filename = null ;
		String xmlfile = null ;
		
		filename = "2007.docx" ;
		filename = "20082009.houseofficermanual.docx";
		filename = "An Introduction to Recycling .docx";
		filename = "Exam 1 SOP 2772 Student Copy.docx";
		filename = "KCM Numeracy Conference Program.docx";
		filename = "Pack 3177 Parent guide r4.docx";
		
		xmlfile = "aa";
		
		String  srcPath = null ;
		String  xmlPath = null ;
		String  srcName = null ;
		String  imgPath = null ;
		
		srcPath = "D:\\03.Development\\2008\\[IN2] DIscovery\\IN2_DOC_FILTER\\sample\\" + filename;
		if (xmlfile == null)
			xmlPath = "D:\\03.Development\\2008\\[IN2] DIscovery\\IN2_DOC_FILTER\\sampleimage\\" + filename + ".xml";
		else 
			xmlPath = "D:\\03.Development\\2008\\[IN2] DIscovery\\IN2_DOC_FILTER\\sampleimage\\" + xmlfile + ".xml";
		srcName = filename;
		imgPath = "D:\\mnt\\" + filename;

		// Uses the five-argument overload with images enabled; the boolean result is ignored.
		boolean makeImage = true;
		efn.extractionPath(srcPath, xmlPath, srcName, imgPath, makeImage);
	}
}
