package com.fentario.docfilter.ppt;

import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Notes;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.SlideShow;

/** convert from PPT TO XML Format <br>
 *  using {@link org.apache.poi.hslf.HSLFSlideShow}<br>
 *  
 */
public class PPTParser {

	/**
	 * for debug 
	 */
	private static boolean DEBUG_CONSOLE = false;
	
	/**
	 * PPT XML Header Create
	 * 
	 * @param docFilePathName (String) Absolute path for PPT file
	 * @return String ppt xml file header
	 */
	private static String xmlHeader(String docFilePathName) {
		// Leaves DORM-DOCUMENT-BODY open; ppt2xml writes the closing tag after all slide text.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("\r\n");
		
		buffer.append("<DORM-DOCUMENT-BODY>");
		buffer.append("\r\n");
		
		buffer.append("\t<DORM-EXT>");
		buffer.append("ppt");
		buffer.append("</DORM-EXT>");
		buffer.append("\r\n");
		
		buffer.append("\t<DORM-PATH>");
		File docFile = new File(docFilePathName);
		// Forward slashes keep the path the same on every platform, e.g. "C:\docs\a.ppt" becomes
		// "C:/docs/a.ppt"; the result is XML-escaped.
		buffer.append(StrUtil.cvtToXMLString(docFile.getAbsolutePath().replace('\\', '/')));
		docFile = null;
		buffer.append("</DORM-PATH>");
		buffer.append("\r\n");
		
		return buffer.toString();
	}
	
	/**
	 * Write to edit slide shape text to xml writer 
	 * 
	 * @param xmlWriter
	 *            (OutputStreamWriter) xml writer 
	 * @param nSlide
	 *            (int) slide index (1..)
	 * @param szText
	 *            (String) slide shape text            
	 */
	private static void writeToXML(OutputStreamWriter xmlWriter, int nSlide, String szText) throws Exception {
		try
		{
			// Escapes before trimming, so text that is only whitespace is dropped and writes no
			// element.
			szText = StrUtil.cvtToXMLString(szText).trim();
			if (szText.length() <= 0) return;
			
			xmlWriter.write("\t<DORM-TEXT>");
			// Each element starts with the 1-based slide number, e.g. "<DORM-TEXT>3
			// Agenda</DORM-TEXT>" for the third slide.
			xmlWriter.write(Integer.toString(nSlide));
			xmlWriter.write(" ");
			xmlWriter.write(szText);
			xmlWriter.write("</DORM-TEXT>");
			xmlWriter.write("\r\n");
		}
		catch (Exception e) { throw e; }
		
	}
	
	/**
	 * ppt to xml format <br>
	 * 
	 * @param docFilePathName
	 *            (String) ppt Absolute path
	 * @param xmlFilePathName
	 *            (String) xml Absolute path
	 * @return true if successful, false otherwise
	 * @throws Exception
	 */
	public static boolean ppt2xml(String docFilePathName, String xmlFilePathName) throws Exception {
		
		boolean result = false;
		
		File xmlFile = null;
		OutputStreamWriter xmlWriter = null;
		
		SlideShow _show = null;
		Slide[] _slides = null;
		HSLFSlideShow _hslfshow = null;
		
		try {
			xmlFile = new File(xmlFilePathName);
			// The output file is created and its header written before the PPT is read, so a
			// failed read leaves a partial file behind and the exception reaches the caller.
			xmlWriter = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF8");
				
			xmlWriter.write(xmlHeader(docFilePathName));

			_hslfshow = new HSLFSlideShow (docFilePathName);
			_show = new SlideShow(_hslfshow);
			
			// extract slides
			_slides = _show.getSlides();

			TextRun[] runs = null;
			for (int i=0; i < _slides.length; i++) {

				// extract the context for each slide
				Slide slide = _slides[i];
				
				runs = slide.getTextRuns();

				for (int j=0; j < runs.length; j++) {
					TextRun run = runs[j];
					if(run != null) {
						if (DEBUG_CONSOLE) System.out.println(String.valueOf(i)+":"+run.getText());
						// Slide text is written as i+1 so numbering starts at 1.
						writeToXML(xmlWriter,i+1, run.getText());
					}
				}

				Notes notes = slide.getNotesSheet();
				if (notes != null) {
					// extract the context for each slide's Note
					runs = notes.getTextRuns();

					if (runs != null && runs.length > 0)
						for (int j=0; j < runs.length; j++) {
							TextRun run = runs[j];
							if(run != null) {
								if(DEBUG_CONSOLE) System.out.println(String.valueOf(i)+":"+run.getText());
								// Note text carries the same number as its slide, so it cannot be
								// told apart from slide text in the output.
								writeToXML(xmlWriter, i+1, run.getText());
							}
						}
				}
			}
			
			xmlWriter.write("</DORM-DOCUMENT-BODY>");
			xmlWriter.flush();
			xmlWriter.close();
		
			result = true;
		} finally {
			try {
				// Closes the writer on the failure path too; errors from closing are ignored so
				// they do not hide the original exception.
				if (xmlWriter != null) xmlWriter.close();
			} catch (Exception e) { }
			xmlFile = null;
			xmlWriter = null;			
			_show = null;
			_slides = null;
			_hslfshow = null;
		}
		
		return result;
	}
}
