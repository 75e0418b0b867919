/*
 * Converts a PDF to text by running an external parser program whose path is held in static fields
 * shared by all callers. setParser must be called first; it keeps the path in PDF_PARSER, in
 * canonical form, only if the file exists. parse_pdf then runs the program from the program's own
 * directory and reports success only when the target file exists and is non-empty.
 */
package com.fentario.docfilter.pdf;

import com.fentario.docfilter.FilterProperties;
import com.fentario.docfilter.util.SafeRuntimeExec;

import java.io.File;

/**
 *
 * PDF to Text Filter 
 */

public class PdfParser {
	
	public static String m_szAssigned = null;
	public static String PDF_PARSER = null;
	
	public static boolean setParser(String szParser)
	{
		// Kept even when the file is missing, so parse_pdf can name the bad path in its error.
		m_szAssigned = szParser;
		File parserFile = new File(szParser);
		if (! parserFile.exists()) 
		{
			PDF_PARSER = null; 
			return false;
		}
				
		try {
			PDF_PARSER = parserFile.getCanonicalPath();
		} catch (Exception e) {
			PDF_PARSER = szParser;
		}
		
		return true;
	}
	
	 public static boolean parse_pdf(String source, String target) throws Exception {		
		
		if (PDF_PARSER == null) 
		{
			if (m_szAssigned == null)
				throw new Exception("Parser File does not assigned!\n" +
						"Call HwpParser.setParser(...) first.");
			else
				throw new Exception(m_szAssigned + " : Parser File does not exist!\n" +
						"Checks conf/in2docfilter.ini file first.");
		}
	
		File file_source = new File(source);
		
		if ( !file_source.exists())  
			return false;
		
		String [] exe_para = null;
		
		// A positive value adds -l with that page, so 5 gives the command parser -q -l 5 source
		// target.
		if (FilterProperties.PDF_LAST_PAGE > 0)
		{
			exe_para =
				new String[] { 
					PDF_PARSER, 
					"-q", "-l",
					Integer.toString(FilterProperties.PDF_LAST_PAGE),
					source, 
					target 
			    };
		}
		else
		{
			exe_para =
				new String[] { 
					PDF_PARSER, 
					"-q", 
					source, 
					target 
			   };			
		}

		SafeRuntimeExec.executeProgram(exe_para, null, 
				new File(PDF_PARSER).getParentFile().getCanonicalFile(), 600);
		
		File file_target = new File (target);
		if ( file_target.exists() && file_target.length() > 0 )  
			return true;
		else 
			return false;
	 }	
}
