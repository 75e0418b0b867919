/*
 * Converts an e-mail file into a DOR XML target. EMLFilter saves attachments into a fresh
 * temporary folder and the body text goes through HtmlFilter. The text of each saved file is
 * extracted through DocToXML and DocFilter and appended to that body. Text2DORXML then writes the
 * combined result.
 */
package com.syrovia.docfilter.eml;

import com.syrovia.docfilter.util.Text2DORXML;
import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.DocToXML;
import com.fentario.docfilter.FilterProperties;
import com.fentario.docfilter.util.FileUtil;
import com.fentario.htmlfilter.HtmlFilter;

import java.io.File;
import java.util.Random;

public class EMLParser {
	/**
	 * Synchronized on the class, so only one conversion runs at a time; returns false without
	 * writing when EMLFilter.parse fails.
	 */
	public static synchronized boolean eml2xml(String source, String target) throws Exception {
		StringBuffer xmlString = new StringBuffer();
		Random rand = new Random();
		
		// Two random ints name a fresh folder under the temporary directory for this run's
		// attachments.
		String tempdir = new File(FilterProperties.TEMP_DIR, "" + Math.abs(rand.nextInt()) + "_" + Math.abs(rand.nextInt())).getCanonicalPath();
		File tempPath = new File(tempdir);
		if(!tempPath.exists()){
			tempPath.mkdirs();
		}

		
		try {
		EMLFilter oFilter = new EMLFilter();
	
		boolean rv = oFilter.parse(source, tempdir);
		
		if (rv) { // parsed ok
			if (oFilter.getContents() != null) {
	        	HtmlFilter htmlFilter = new HtmlFilter();
	        	xmlString.append(htmlFilter.filterHtml(oFilter.getContents()) + "\n");
	    	}
			
			File tFile = new File(tempdir);
			File filesOrDir[] = tFile.listFiles();

			for (int i = 0; i < filesOrDir.length; i++) { // for files
				File fileOrDir = filesOrDir[i];
				if (fileOrDir.isFile()) {
					String dorXML = null;
			
					// A file that fails to convert is printed and skipped, so the other
					// attachments still contribute text.
					try {
						dorXML = DocToXML.parseToString(fileOrDir);
						if (dorXML != null) {
							xmlString.append(DocFilter.getTextFromDORXml(dorXML));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} 
			}

			return Text2DORXML.toDORXML(source, "eml", xmlString.toString(), target);
		} else {
			return false;
		}
		} finally {
			// Runs on every exit, including thrown exceptions, so the temporary folder and the
			// saved attachments do not remain.
			FileUtil.deleteTree(tempdir);
		}
	}
}
