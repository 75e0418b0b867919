/*
 * Converts a document file into an XML text file, or into an XML string, by choosing an extraction
 * path from the file's extension. The extension comes from the caller or from the text after the
 * last dot of the file name, and bIsDocument gates it, reading the file's OLE signature for xls
 * and ppt. parseToXML tries a filter registered in FilterProperties.ExternExt first, then
 * per-format branches where FilterProperties settings pick the DEHENKEN engine or a built-in
 * parser; some of these write an intermediate .txt in FilterProperties.TEMP_DIR. Failures leave
 * parseToXML as exceptions carrying a numeric code, optionally after the source and stack trace
 * are saved under PARSER_ERROR_DIR, and parseToString wraps it with a temporary XML file that it
 * reads back and deletes.
 */
package com.fentario.docfilter;

import com.syrovia.docfilter.eml.EMLParser;
import com.syrovia.docfilter.msg.MSGParser;
import com.syrovia.util.IN2ExceptionUtil;
import com.fentario.docfilter.External.ExternalFilter;
import com.fentario.docfilter.dehenken.dehenkenParser;
import com.fentario.docfilter.doc.WordParser;
import com.fentario.docfilter.hwp.HwpParser;
import com.fentario.docfilter.mht.MHTParser;
import com.fentario.docfilter.office2007.ExtractionFileName;
import com.fentario.docfilter.pdf.PdfParser;
import com.fentario.docfilter.ppt.PPTParser;
import com.fentario.docfilter.rtf.RTFParser;
import com.fentario.docfilter.txt.TxtParser;
import com.fentario.docfilter.util.FileUtil;
import com.fentario.docfilter.util.FilterUtil;
import com.fentario.docfilter.util.StrUtil;
import com.fentario.docfilter.xls.ExcelParser;
import com.fentario.docfilter.xml.XMLParser;
import com.fentario.htmlfilter.HtmlFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

public class DocToXML {	
	/**
	 * Prints progress to standard output; parseToXML calls it after each successful conversion.
	 */
	protected static void debugString(String msg){
		System.out.println(msg);
	}
	/**
	 * 파일명으로 해당파일 지원여부 판단
	 * 
	 * @param szFileName, 파일명
	 * @return boolean, true: 지원, false: 미지원
	 */
	public static boolean bIsDocumentFileName(String szFileName) {
		// A null name counts as unsupported, so callers need no null check of their own.
		if (szFileName == null)
			return false;
		
		String m_szExt;
		int extPos;
		// The extension is the text after the last dot, lowercased, so "Report.PDF" gives "pdf"; a
		// name without any dot is compared whole, lowercased, so "README" is tested as "readme".
		if ((extPos = szFileName.lastIndexOf(".")) < 0) 
			m_szExt = szFileName.toLowerCase();
		else
			m_szExt = szFileName.substring(extPos + 1).toLowerCase();
		
		// Unlike bIsDocument, this accepts xls and ppt from the name alone without opening the
		// file, so a true here does not guarantee that parseToXML accepts the file.
		if (m_szExt.equals("pdf"))
			return true;
		else if (m_szExt.equals("hwp"))
			return true;
		else if (m_szExt.equals("rtf"))
			return true;
		else if (m_szExt.equals("txt") || m_szExt.equals("text"))
			return true;
		else if (m_szExt.equals("xml") || m_szExt.equals("inx") || m_szExt.equals("mif"))
			return true;
		else if (m_szExt.equals("mht"))
			return true;
		else if (m_szExt.equals("doc"))
			return true;
		else if (m_szExt.equals("xls"))
			return true;
		else if (m_szExt.equals("ppt"))
			return true;		
		else if (m_szExt.equals("html") || m_szExt.equals("htm"))
			return true;
		else if (m_szExt.equals("docx"))
			return true;
		else if (m_szExt.equals("docm"))
			return true;
		else if (m_szExt.equals("dotx"))
			return true;
		else if (m_szExt.equals("pptx"))
			return true;
		else if (m_szExt.equals("xlsx"))
			return true;
		else if (m_szExt.equals("xlsm"))
			return true;
		else if (m_szExt.equals("xltx"))
			return true;
		else if (m_szExt.equals("jtd"))
			return true;
		else if (m_szExt.equals("eml"))
			return true;
		else if (m_szExt.equals("msg"))
			return true;	
		else if (FilterProperties.ExternExt.containsKey(m_szExt))
			return true;
		else
			return false;
	}
		
	/**
	 * 파일형식 지원여부를 판단
	 * 
	 * @param docFile, 문서파일
	 * @return boolean, true: 지원, false: 미지원
	 */
	public static boolean bIsDocument(File docFile) {
		// Passing null makes the overload take the extension from the file name.
		return bIsDocument(docFile, null);
	}
	
	/**
	 * 파일형식 지원여부를 판단
	 * 
	 * @param docFile, 문서파일
	 * @param szFileExt, 확장자
	 * @return boolean, true: 지원, false: 미지원
	 */
	public static boolean bIsDocument(File docFile, String szFileExt) {
		if (docFile == null)
			return false;
		
		String ext;
		// An explicit extension overrides the file name, so a file "upload.tmp" given "DOCX" is
		// judged as docx.
		if (szFileExt == null) {
			String srcName = docFile.getName();
			String m_szExt;
			int extPos;
			if ((extPos = srcName.lastIndexOf(".")) < 0) 
				m_szExt = srcName.toLowerCase();
			else
				m_szExt = srcName.substring(extPos + 1).toLowerCase();
			ext = m_szExt;
		} else {
			ext = szFileExt.toLowerCase();
		}
		
		// xls and ppt pass only when OleFormat confirms OLE content, while doc passes whatever its
		// content and is routed later by parseToXML; extensions registered in ExternExt are
		// accepted after every built-in name.
		if (ext.equals("pdf"))
			return true;
		else if (ext.equals("hwp"))
			return true;
		else if (ext.equals("rtf"))
			return true;
		else if (ext.equals("txt") || ext.equals("text"))
			return true;
		else if (ext.equals("xml") || ext.equals("inx") || ext.equals("mif"))
			return true;
		else if (ext.equals("mht"))
			return true;
		else if (ext.equals("html") || ext.equals("htm"))
			return true;
		else if (ext.equals("doc"))
			return true;
		else if (ext.equals("xls"))
			return OleFormat.bIsOleFormat(docFile);
		else if (ext.equals("ppt"))
			return OleFormat.bIsOleFormat(docFile);
		else if (ext.equals("docx"))
			return true;
		else if (ext.equals("docm"))
				return true;
		else if (ext.equals("dotx"))
				return true;
		else if (ext.equals("pptx"))
				return true;
		else if (ext.equals("xlsx"))
				return true;		
		else if (ext.equals("xlsm"))
			return true;
		else if (ext.equals("xltx"))
				return true;
		else if (ext.equals("jtd"))
			return true;
		else if (ext.equals("eml"))
			return true;
		else if (ext.equals("msg"))
			return true;
		else if (FilterProperties.ExternExt.containsKey(ext))
			return true;
		else
			return false;
	}
	
	
	/**
	 * 문서정보를 String으로 반환
	 * 
	 * @param docFile
	 * @return 변환된 XML 문자열, 변환 실패 시 null
	 * @throws Exception
	 */
	public static String parseToString(File docFile) throws Exception {
		// Same as the two-argument form with the extension taken from the file name.
		return parseToString(docFile, null);
	}
	
	/**
	 * 문서를 parsing해서 파일에 저장한다.
	 * 
	 * @param docFile
	 * @param xmlFile
	 * @return boolean, true: 성공, false: 실패
	 * @throws Exception
	 */
	public static boolean parseToXML(File docFile, File xmlFile) throws Exception {
		// Extension is taken from the file name; the XML is written to xmlFile.
		return parseToXML(docFile, null, xmlFile);
	}
	
	/**
	 * 문서정보를 String으로 반환<br>
	 * 
	 * @param docFile
	 * @param szFileExt, 확장자, Null인 경우 파일명에서 추출
	 * @return 변환된 XML 문자열, 변환 실패 시 null
	 * @throws Exception
	 */
	public static String parseToString(File docFile, String szFileExt) throws Exception {
		// XML파일을 임시폴더에 생성
		String szXMLPath = null;
		String xmlString = null;
		try {
			// The temporary XML is named after the source, so "/in/a.hwp" becomes "a.hwp.xml"
			// inside FilterProperties.TEMP_DIR.
			szXMLPath = new File(FilterProperties.TEMP_DIR, docFile.getName() + ".xml").getCanonicalPath();
		} catch (Exception ie) {
			// A path that cannot be resolved is reported with code 103.
			throw new Exception(IN2ExceptionUtil.makeIN2Exception("getCanonicalPath() ERROR : " + FilterProperties.TEMP_DIR+" "+docFile.getName() + ".xml",  103));
		}
		File xmlFile = new File(szXMLPath);
		//XML 파일을 생성
		if (parseToXML(docFile, szFileExt, xmlFile) == false) {
			return null;
		}
		try{
			// The XML is read back as UTF-8 with DocFilter.MAX_READ_TEXT_SIZE passed as the limit;
			// if reading fails the error is rethrown with code 103 and the temporary file stays on
			// disk.
			xmlString = FileUtil.File2String(szXMLPath,"UTF-8",DocFilter.MAX_READ_TEXT_SIZE);
		}
		catch(Exception e){
			throw new Exception(IN2ExceptionUtil.makeIN2Exception("File2String error : " + szXMLPath,  103));
		}
		// The temporary XML is removed only after a successful read.
		if (xmlFile.exists()) {
			System.gc();
			xmlFile.delete();
		}
		return xmlString;
	}
	
	/**
	 * 문서정보를 XMl파일로 저장
	 * 
	 * @param docFile, 문서파일
	 * @param szFileExt, 확장자, Null인 경우 파일명에서 추출
	 * @param xmlFile, 저장할 XML파일
	 * @return boolean, true: 성공, false: 실패
	 */
	public static boolean parseToXML(File docFile, String szFileExt, File xmlFile) throws Exception {
		// xml을 저장할 위치를 구한다.
		String m_szTxtPath = null;
		String m_szXMLPath = null;
		String m_srcName = docFile.getName();
		String m_szSrcPath;
		try {
			// Backslashes become forward slashes, so every parser and every error message receives
			// a '/'-separated canonical path.
			m_szSrcPath = StrUtil.replaceStr(docFile.getCanonicalPath(), "\\", "/");
		} catch (IOException e) {
			throw new Exception(IN2ExceptionUtil.makeIN2Exception("getCanonicalPath() error", 103));
		}
		
		// 확장자를 구한다.
		String m_szExt;
		// Same extension rule as bIsDocument: a given extension wins, else the text after the last
		// dot.
		if (szFileExt != null) {
			m_szExt = szFileExt.toLowerCase();
		} else {
			int extPos;
			if ((extPos = m_srcName.lastIndexOf(".")) < 0) 
				m_szExt = m_srcName.toLowerCase();
			else
				m_szExt = m_srcName.substring(extPos + 1).toLowerCase();
		}
		
		// 지원하는 파일인지 확인 
		if (bIsDocument(docFile, m_szExt) == false) {
			// Only xls and ppt can reach this branch, rejected for lacking OLE content, because
			// bIsDocument accepts doc regardless; code 101 marks an unsupported format.
			if (m_szExt.equals("doc") || m_szExt.equals("ppt") || m_szExt.equals("xls")) {
				throw new Exception(IN2ExceptionUtil.makeIN2Exception("Unknown File Format!(Check OLE FORMAT) : " + m_szSrcPath, 101));
			} else {
				throw new Exception(IN2ExceptionUtil.makeIN2Exception("Unknown File Format! : " + m_szSrcPath, 101));
			}
		}
		
		// Set by whichever branch runs; stays false when none matches, as for a msg file without
		// OLE content, which then ends in the failure exception below.
		boolean m_xmlResult = false;
		
		/**************************************************************************************************/
		/*								           여기부터 변환실패 처리										  */
		/**************************************************************************************************/
		try {
		// xml파일명과 txt파일명을 얻음	
		m_szXMLPath = xmlFile.getCanonicalPath();		
		// Intermediate text path used by the two-step parsers (RTF, MHT, OLE doc), named source
		// name plus ".txt" in TEMP_DIR; it is computed for every format.
		m_szTxtPath = new File(FilterProperties.TEMP_DIR, m_srcName + ".txt").getCanonicalPath();

		//1: 외부모듈이 등록된 파일인지 확인 
		if (FilterProperties.ExternExt.containsKey(m_szExt)){
			ExternalFilter filter = FilterProperties.ExternExt.get(m_szExt);
			m_xmlResult = filter.ExternFilter2xml(m_szSrcPath, m_szXMLPath, m_szExt);
		} 
		//2: pdf인지 확인
		else if( m_szExt.equals("pdf") ) {
			//2-1 pdf 디헨젠 엔진을 사용할 경우
			if(FilterProperties.FILTER_PDF.equals("DEHENKEN")){
				m_xmlResult = dehenkenParser.pdf2xml(m_szSrcPath, m_szXMLPath);
			 
			//2-2 pdf 기본 파서를 사용할 경우
			} else {
				m_xmlResult = PdfParser.parse_pdf(m_szSrcPath, m_szXMLPath);
			}
		} 
		//3: hwp인지 확인
		else if( m_szExt.equals("hwp") ) {
			//3-1 hwp 디헨젠 엔진을 사용할 경우
			if(FilterProperties.FILTER_HWP.equals("DEHENKEN")){
				// For hwp, mht, OLE doc, xls and ppt, choosing DEHENKEN throws code 108 because no
				// DEHENKEN call exists for them here; jtd, by contrast, works only with DEHENKEN.
				throw new Exception(IN2ExceptionUtil.makeIN2Exception("Filter not found " + FilterProperties.FILTER_HWP + " to hwp", 108));
			//3-2 hwp 기본 파서를 사용할 경우
			} else {	
				m_xmlResult = HwpParser.hwp2xml(m_szSrcPath, m_szXMLPath);
			}
		} 
		//4: rtf인지 확인
		else if( m_szExt.equals("rtf") ) {
			//4-1 rtf 디헨젠 엔진을 사용할 경우
			if(FilterProperties.FILTER_RTF.equals("DEHENKEN"))
				m_xmlResult = dehenkenParser.rtf2xml(m_szSrcPath, m_szXMLPath);
			//4-2 rtf 기본 파서를 사용할 경우
			else {	
				// Two steps: source to text, then text to XML; the second runs only if the first
				// returned true.
				m_xmlResult = RTFParser.rtf2txt(m_szSrcPath, m_szTxtPath);
				if(m_xmlResult == true)
					m_xmlResult = RTFParser.txt2xml(m_szSrcPath, m_szTxtPath, m_szXMLPath);
			}
		}
		//5: text인지 확인				
		else if( m_szExt.equals("txt") || m_szExt.equals("text")) {
			//5-1 text 디헨젠 엔진을 사용할 경우  
			if(FilterProperties.FILTER_TXT.equals("DEHENKEN")){
				m_xmlResult = dehenkenParser.txt2xml(m_szSrcPath, m_szXMLPath, m_szExt);			
			//5-2 text 기본 파서를 사용할 경우
			} else {
				m_xmlResult = TxtParser.txt_txt2xml(m_szSrcPath, m_szXMLPath);
			}
		}
		//6: eml인지 확인					
		else if( m_szExt.equals("eml") ) {
			if(FilterProperties.FILTER_EML.equals("DEHENKEN")){
				m_xmlResult = dehenkenParser.eml2xml(m_szSrcPath, m_szXMLPath);
			} else {
				m_xmlResult = EMLParser.eml2xml(m_szSrcPath, m_szXMLPath);
			}
		}
		//7: html인지 확인					
		else if( m_szExt.equals("html") || m_szExt.equals("htm")) {
			if(FilterProperties.FILTER_HTML.equals("DEHENKEN")){
				m_xmlResult = dehenkenParser.htm2xml(m_szSrcPath, m_szXMLPath, m_szExt);
			}else {	
				HtmlFilter htmlFilter = new HtmlFilter();
				String filtered = null;
				// HTML is filtered in memory and written by the local txt2xml; a null result from
				// the filter counts as failure.
				filtered = htmlFilter.filterHtml(new File(m_szSrcPath));
				if(filtered != null){
					m_xmlResult = true;
					m_xmlResult = txt2xml(m_szSrcPath, m_szExt, filtered, m_szXMLPath);
					filtered = null;
				}
				else m_xmlResult = false;
			}
		}
		//8: xml인지 확인
		else if( m_szExt.equals("xml")  || m_szExt.equals("inx") || m_szExt.equals("mif")){
			if(FilterProperties.FILTER_XML.equals("DEHENKEN")){
				m_xmlResult = dehenkenParser.xml2xml(m_szSrcPath, m_szXMLPath);
			}else {	
				m_xmlResult = XMLParser.parse_xml(m_szSrcPath, m_szXMLPath);
			}
		}
		//9: mht인지 확인
		else if(m_szExt.equals("mht")) {
			if(FilterProperties.FILTER_MHT.equals("DEHENKEN")){
				throw new Exception(IN2ExceptionUtil.makeIN2Exception("Filter not found " + FilterProperties.FILTER_MHT + " to mht", 108));
			} else { 
				// If mht2txt fails, the flag stays false and the conversion is reported as failed.
				if(MHTParser.mht2txt(m_szSrcPath, m_szTxtPath) == true)
					m_xmlResult = MHTParser.txt2xml(m_szTxtPath, m_szXMLPath);
			}
		}
		//10: jtd 포멧인지 확인 
		else if(m_szExt.equals("jtd")) {
			if(FilterProperties.FILTER_JTD.equals("DEHENKEN"))
				m_xmlResult = dehenkenParser.jtd2xml(m_szSrcPath, m_szXMLPath);
			else {
				throw new Exception(IN2ExceptionUtil.makeIN2Exception("Filter not found " + FilterProperties.FILTER_JTD + " to jtd", 108));	
			}
		}
		//11: ole 포멧인지 확인
		else if(OleFormat.bIsOleFormat(docFile)) {
			// doc 파일인 경우
			if( m_szExt.equals("doc") ) {
				// doc 디헨젠 엔진을 사용할 경우
				if(FilterProperties.FILTER_DOC.equals("DEHENKEN")) {
					throw new Exception(IN2ExceptionUtil.makeIN2Exception("Filter not found " + FilterProperties.FILTER_DOC + " to doc", 108));	
				
				// doc 기본 파서를 사용할 경우
				} else {	
					// The OLE branch is entered only when OleFormat recognises the content; an OLE
					// file carrying a docx-family extension matches none of the inner cases and
					// stays false.
					WordParser word_parser = new WordParser();
					if(word_parser.parse_doc(m_szSrcPath, m_szTxtPath) == true)
						m_xmlResult = word_parser.doc_txt2xml(m_szTxtPath, m_szXMLPath);
					word_parser = null;
				}
			} 
			// xls 파일인 경우
			else if( m_szExt.equals("xls") ) {
				// xls 디헨젠 엔진을 사용할 경우
				if(FilterProperties.FILTER_XLS.equals("DEHENKEN")) {
					throw new Exception(IN2ExceptionUtil.makeIN2Exception("Filter not found " + FilterProperties.FILTER_XLS + " to xls", 108));	
				// xls 기본 파서를 사용할 경우
				} else {		
					ExcelParser excelParser = new ExcelParser();
					// The skip-cell option from FilterProperties.bexcelSkipCell must be set before
					// xls2xml runs.
					excelParser.setUseSkipCell(FilterProperties.bexcelSkipCell);
					m_xmlResult = excelParser.xls2xml(m_szSrcPath, m_szXMLPath);
					excelParser = null;
				}
			} 
			// ppt 파일인 경우
			else if( m_szExt.equals("ppt") ) {
				// ppt 디헨젠 엔진을 사용할 경우
				if(FilterProperties.FILTER_PPT.equals("DEHENKEN"))
					throw new Exception(IN2ExceptionUtil.makeIN2Exception("Filter not found " + FilterProperties.FILTER_PPT + " to ppt", 108));	
				// ppt 기본 파서를 사용할 경우
				else {	
					m_xmlResult = PPTParser.ppt2xml(m_szSrcPath, m_szXMLPath);
					
				}
			}
			// msg 파일인 경우
			else if( m_szExt.equals("msg")) {
				// msg is handled only inside the OLE branch, so a msg file must have OLE content
				// to convert.
				m_xmlResult = MSGParser.msg2xml(m_szSrcPath, m_szXMLPath);
			}
		}
		//12: 비ole인 doc 포멧인지 확인
		else if(m_szExt.equals("doc")) {
			// A doc without OLE content goes through the RTF engine chosen by FILTER_RTF, with the
			// extension passed on to both the DEHENKEN and built-in calls.
			if(FilterProperties.FILTER_RTF.equals("DEHENKEN"))
				m_xmlResult = dehenkenParser.rtf2xml(m_szSrcPath, m_szXMLPath, m_szExt);
			else {
				m_xmlResult = RTFParser.rtf2txt(m_szSrcPath, m_szTxtPath);
				if(m_xmlResult == true)
					m_xmlResult = RTFParser.txt2xml(m_szSrcPath, m_szTxtPath, m_szXMLPath, m_szExt);
			}
		}
		//13: 비ole인 docx 포멧인지 확인
		else if(m_szExt.equals("docx") || m_szExt.equals("docm") || m_szExt.equals("dotx") || 
				m_szExt.equals("pptx") || m_szExt.equals("xlsx") || m_szExt.equals("xlsm") || 
				m_szExt.equals("xltx")) {
			
			// Any one of the three settings blocks the whole group, so FILTER_PPT set to DEHENKEN
			// also rejects a .docx with code 108.
			if(FilterProperties.FILTER_DOC.equals("DEHENKEN") ||
			   FilterProperties.FILTER_XLS.equals("DEHENKEN") ||
			   FilterProperties.FILTER_PPT.equals("DEHENKEN"))	
				throw new Exception(IN2ExceptionUtil.makeIN2Exception("Filter not found to " + m_szExt , 108));	
				
			ExtractionFileName extractionFileName = new ExtractionFileName(); 
			m_xmlResult = extractionFileName.extractionPath(m_szSrcPath, m_szXMLPath, m_srcName);
		}
		
		// 성공으로 반환되었어도 xml파일이 없으면 실패로 처리
		if(m_xmlResult&& !xmlFile.exists()){
			m_xmlResult = false;
		}
		
		// No output file gives code 104 ("size 0"); a file that exists while the flag is false
		// gives code 102.
		if(m_xmlResult == false){
			if(!xmlFile.exists()){
				// 변환결과 xml파일이 없는 경우 
				throw new Exception(IN2ExceptionUtil.makeIN2Exception(m_szExt + " => xml fail! :" + m_szSrcPath + " (size 0)", 104));
			} else{
				// 변환결과 xml파일에 변환오류 발견한 경우 
				throw new Exception(IN2ExceptionUtil.makeIN2Exception(m_szExt + " => xml fail! :" + m_szSrcPath + " (filter error)"  , 102)); 
			}
		} else {
			debugString(m_szExt + " => xml success! : " + m_srcName);			
		}
	} catch(Exception e) {		
		//개발용 로그 관련, 에러가 난 문서를 파일로 남기는 코드		
		if( FilterProperties.PARSER_ERROR_DIR!= null){
			// The failing source and stack trace are kept only when PARSER_ERROR_DIR is
			// configured.
			storeFailDocument(e, m_szSrcPath, m_srcName, docFile);
		}
		// 위에서 코드를 붙여 던진 예외는 그 코드 그대로 전한다
		if (e.getMessage() != null && e.getMessage().indexOf(IN2ExceptionUtil.seperator) > 0)
			throw e;
		// A message holding IN2ExceptionUtil.seperator after its first character passes unchanged,
		// keeping codes such as 108, 104 or 102; any other exception becomes code 103.
		throw new Exception(IN2ExceptionUtil.makeIN2Exception(m_szExt + " => xml fail(Filter get Exception) :" + m_szSrcPath, 103));
	} catch(OutOfMemoryError e) {
		// For memory exhaustion a collection is requested before the failing document is stored,
		// then code 103 is raised.
		System.gc();
		if( FilterProperties.PARSER_ERROR_DIR!= null){
			storeFailDocument(e, m_szSrcPath, m_srcName, docFile);
		}
		throw new Exception(IN2ExceptionUtil.makeIN2Exception(m_szExt + " => xml fail(OutOfMemory Error) :" + m_szSrcPath, 103));
	} catch(Error je) {	
		if( FilterProperties.PARSER_ERROR_DIR!= null){
			storeFailDocument(je, m_szSrcPath, m_srcName, docFile);
		}
		// Other Errors are reported with code -99.
		throw new Exception(IN2ExceptionUtil.makeIN2Exception(m_szExt + " => xml fail(Filter get Exception) :" + m_szSrcPath, -99));
	}
	finally {
		// Clearing these locals does not touch m_xmlResult, so the returned value is unaffected.
		m_szSrcPath = null;
		m_szExt = null;
		m_srcName = null;
		m_szTxtPath = null;
		m_szXMLPath = null;
		docFile = null;
		xmlFile = null;
	}
		
	// 결과 반환
	return m_xmlResult;	
	}

	/**
	 * With PARSER_ERROR_MODE 1 the source file is copied into PARSER_ERROR_DIR, then the stack
	 * trace is written to the source name plus ".err"; I/O failures in either step are swallowed
	 * so the caller's reporting continues.
	 */
	private static void storeFailDocument(Throwable e, String m_szSrcPath, String m_srcName ,  File docFile) {
		PrintStream errorOut = null;
		String szTargetPath = null;
		try {
			if(FilterProperties.PARSER_ERROR_MODE == 1){
				szTargetPath = FilterProperties.PARSER_ERROR_DIR + File.separator + m_srcName;
				try{
					FilterUtil.copyFile(m_szSrcPath, szTargetPath);
				}catch(IOException ioE){}
			}
			
			// docFile.getName() equals m_srcName, so the copy and its .err file sit side by side,
			// e.g. "a.hwp" and "a.hwp.err".
			szTargetPath = FilterProperties.PARSER_ERROR_DIR + File.separator + docFile.getName() + ".err";
			try {
				errorOut = new PrintStream(new FileOutputStream(szTargetPath));
				e.printStackTrace(errorOut);
			} catch(Exception rawE){}
			
		} finally {
			docFile = null;
			// The trace stream is closed here so it is released even when printing fails.
			if (errorOut != null) try {errorOut.close();} catch (Exception e1) {}
			errorOut = null;
			szTargetPath =null;
		}		
	}

	/**
	 * Writes UTF-8 XML: a header, DORM-EXT fixed to "html", the escaped source path, then one
	 * DORM-TEXT per non-empty line prefixed with its source line number.
	 */
	private static boolean txt2xml(String szDocPathName,String ext, String szSourceText, String target) throws Exception {	
		File file_target = null;	
		OutputStreamWriter out = null;
		boolean ret = false;
		try {
			file_target = new File(target);
			out = new OutputStreamWriter(new FileOutputStream(file_target), "UTF8");
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.write("\r\n");
			out.write("<DORM-DOCUMENT-BODY>");
			out.write("\r\n");
			out.write("<DORM-EXT>html</DORM-EXT>");
			out.write("\r\n");
			out.write("<DORM-PATH>" + StrUtil.cvtToXMLString(szDocPathName) + "</DORM-PATH>");
			out.write("\r\n");
			
			String line = null;
			boolean bEndOfLine = false;
			// Line numbers count every source line, blank ones included: "a\n\nb" yields "1 a" and
			// "3 b", so numbers match positions in the filtered text.
			int total_line = 1;
			
			int end = 0, start = 0;
			while (bEndOfLine == false) {
				end = szSourceText.indexOf('\n', start);
				// Without a further newline the remaining text is the last line, and the loop ends
				// after it.
				if (end < 0) {
					bEndOfLine = true;
					line = szSourceText.substring(start).trim();
				} else { 
					// trim also strips the '\r' of CRLF endings, so Windows line breaks leave no
					// stray characters.
					line = szSourceText.substring(start, end).trim();
					start = end + 1;
				}
				
				// Lines that are empty after replace_invalid and inner_trim are skipped but still
				// counted.
				line = FilterUtil.replace_invalid(line, ' ');
				line = FilterUtil.inner_trim(line);
				if (line.length() != 0) {
					line = StrUtil.cvtToXMLString(line);
					out.write("<DORM-TEXT>" + total_line + " " + line + "</DORM-TEXT>");
					out.write("\r\n");
				}
				total_line++;
			}
			out.write("</DORM-DOCUMENT-BODY>");

			ret = true;
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception ex) {
				// A failure while flushing or closing turns the result false; an exception from
				// the body still propagates after the stream is closed.
				ret = false;
			}
		}	
		return ret;
	}		
}
