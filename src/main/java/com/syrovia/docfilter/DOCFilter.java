/*
 * Static facade over the DocFilter library, where most methods forward directly to DocFilter or
 * DocToXML. The DOR-XML-to-text conversion differs: it builds its own DORStringExtractor with a
 * newline separator. The main method loads configuration from a fixed relative path before any
 * conversion. It then either processes a directory, optionally into a second directory, or
 * converts one file to a sibling .txt file, or to .xml when the second argument is "xml".
 */
package com.syrovia.docfilter;

import com.fentario.docfilter.DORStringExtractor;
import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.DocToXML;
import com.fentario.docfilter.util.FileUtil;

import java.io.File;
import java.io.IOException;

public final class DOCFilter {

	public static void setConfigFile(File iFile) throws IOException
	{
		DocFilter.setConfigFile(iFile);
	}
	
	public static boolean bIsDocument(File iFile)
	{
		return DocToXML.bIsDocument(iFile);
	}
		
	public static boolean bIsDocument(String szFileNameOrExt)
	{
		return DocToXML.bIsDocumentFileName(szFileNameOrExt);
	}
	
	
	public static String docToText(File srcFile) throws Exception
	{
		return docToText(srcFile, null);
	}
	
	public static String docToText(File srcFile, String srcFileExt) throws Exception
	{
		return DocFilter.docToText(srcFile, srcFileExt);
	}
	
	public static boolean docToDORXml(File srcFile, File xmlFile) throws Exception
	{
		return DocFilter.docToDORXml(srcFile, xmlFile);
	}
	
	public static boolean docToDORXml(File srcFile, String srcFileExt, File xmlFile) throws Exception
	{
		return DocFilter.docToDORXml(srcFile, srcFileExt, xmlFile);
	}
	
	public static String docToDORXml(File srcFile) throws Exception
	{
		return DocFilter.docToDORXml(srcFile);
	}
	
	public static String docToDORXml(File srcFile, String srcFileExt)  throws Exception
	{
		return DocFilter.docToDORXml(srcFile, srcFileExt);
	}
	
	public static String converDORXmlToText(String szDORXml)  throws Exception
	{
		DORStringExtractor iDORStringExtractor = new DORStringExtractor();
		// The separator field is assigned before parseDORXML runs, so that parse uses a newline.
		iDORStringExtractor.m_seperator = "\n";
		return iDORStringExtractor.parseDORXML(szDORXml);
	}
	
	public static void main(String[] args) 
	{
		// A relative path resolves against the process working directory, so the config is only
		// found when the program is launched from a directory that has conf as a sibling.
		String szConfPath = "../conf/in2docfilter.ini";
		
		if (args.length < 1) 
		{
			System.out.println("Useage : java com.fentario.docfilter.DocFilter filename [xml]");
			return;
		} 

		try 
		{
			DocFilter df = new DocFilter();
			setConfigFile(new File(szConfPath));

			File oFile = new File(args[0]);	
			
			if( !oFile.exists() )
			{
				System.out.println("not found file or Directory --"+args[0]);
				System.exit(-1);
			}
			
			// Anything that exists but is not a regular file takes the directory branch; with
			// three or more arguments neither processDir call runs.
			if( !oFile.isFile() )
			{
				if(args.length==1)
				{
					df.processDir(oFile, null);	
				}
				else if(args.length==2)
				{
					df.processDir(oFile, new File(args[1]));
				}
				
			}
			else
			{
				// Only a second argument equal to "xml", ignoring case, selects XML output; any
				// other second argument still produces text.
				if (args.length == 2 && "xml".equalsIgnoreCase(args[1]))
				{
					// Output sits beside the input, named with its canonical path plus a suffix;
					// for example /a/b.doc becomes /a/b.doc.xml, written as UTF-8.
					FileUtil.String2File( docToDORXml(oFile) , new File(oFile.getCanonicalPath()+".xml"), "UTF-8");
				} 
				else 
				{
					FileUtil.String2File( DocFilter.docToText(oFile) , new File(oFile.getCanonicalPath()+".txt"), "UTF-8");
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
