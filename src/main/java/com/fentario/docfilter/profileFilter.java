/*
 * Benchmark tool that walks a directory tree and converts each non-empty file with a recognised
 * extension to XML through DocToXML.parseToXML. It keeps counts, elapsed time and byte sizes in
 * one profileInfo per extension. main stores the start path and the optional text-output path in
 * static fields, loads the configuration and runs the recursive searchDOCFile, then prints the
 * per-type summaries and appends them to a log. Every conversion writes to the one shared xmlFile,
 * which addSuccess and writeToTextFile read right after parsing, so files are handled one at a
 * time.
 */
package com.fentario.docfilter;

import com.fentario.docfilter.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/* 문서의 분석 성능 평가를 위한 테스트 프로그램 */

/* 테스트할 파일을 하위폴더까지 검색해서 테스트한다. */

public class profileFilter
{
	/**
	 * Totals for one document type: m_totalCount grows on every attempt, the other fields only on
	 * success.
	 */
	private class profileInfo
	{
		long m_totalCount;       /* 전체 파일의 개수         */
		long m_successCount;	 /* 성공한 파일의 개수       */
		long m_successTime;      /* 성공한 파일들의 총 시간  */
		long m_successSourceSize;/* 성공한 문서파일들의 size */
		long m_successXMLSize;   /* 성공한 XML파일들의 size  */
		
		profileInfo()
		{
			m_totalCount = 0;
			m_successCount = 0;
			m_successTime = 0;
			m_successSourceSize = 0;
			m_successXMLSize = 0;
		}
	};
	
	/**
	 * Shared output target, deleted before each parse and reread afterwards for its size and text.
	 */
	private static File xmlFile = new File("./profileFilter.tmp.xml");
	private profileInfo m_hwpInfo  = new profileInfo();
	private profileInfo m_pdfInfo = new profileInfo();
	private profileInfo m_docInfo  = new profileInfo();	
	private profileInfo m_xlsInfo  = new profileInfo();		
	private profileInfo m_pptInfo  = new profileInfo();
	private profileInfo m_docxInfo  = new profileInfo();	
	private profileInfo m_xlsxInfo  = new profileInfo();		
	private profileInfo m_pptxInfo  = new profileInfo();
	private profileInfo m_htmlInfo  = new profileInfo();
	private profileInfo m_msgInfo   = new profileInfo();	
	/**
	 * Recognised files attempted so far; drives the periodic log dump in doDOC2XML.
	 */
	private int m_count;
	private static String m_szStartPath = null;
	private static String m_szTargetPath = null;

 /**
  * Prints raw totals and four ratios. Example: 8 of 10 succeeded in 2000 ms, with 4194304 source
  * bytes and 1048576 XML bytes, giving 80.0 %, 4.0 count/sec, 2.0 MB/sec and 25.0 %. Callers skip
  * types whose m_successTime is 0, so both per-second rates have a non-zero divisor.
  */
 private void outResult(String szFilter, profileInfo oProfile, PrintStream out)
 {
		try
		{
			out.println();
			out.println(szFilter + " : 분석 결과=====================");
			out.println("총 분석 갯수 : " + oProfile.m_totalCount);
			out.println("성공한 갯수  : " + oProfile.m_successCount);
			out.println("총 걸린 시간 : " + oProfile.m_successTime + "[milli second]" );
			out.println("총 문서 크기 : " + oProfile.m_successSourceSize + "[byte]" );
			out.println("총 XML 크기 : " + oProfile.m_successXMLSize + "[byte]" );

			double numerator = (double)oProfile.m_successCount;
			double denominator = (double)(oProfile.m_totalCount);
			double result = (numerator / denominator)*100.0;
			
			out.println("성공율  : " + Double.toString(result) + "[%]" );			
			
			numerator = (double)oProfile.m_successCount;
			denominator = oProfile.m_successTime/1000.0;
			result = (numerator / denominator );

			out.println("초당 분석 갯수  : " + Double.toString(result) + "[count/sec]" );

			numerator = (double)oProfile.m_successSourceSize;
			denominator = oProfile.m_successTime/1000.0;
			result = (numerator / denominator / 1024.0/1024.0);
			out.println("초당 분석 크기 : " + Double.toString(result) + "[MB/sec]" );			

			numerator = (double)oProfile.m_successXMLSize;
			denominator = (double)(oProfile.m_successSourceSize);
			result = (numerator  / denominator)*100.0;
			out.println("XML크기/원본크기  : " + Double.toString(result) + "[%]" );			

			
		}
		catch (Exception e)
		{

		}
 }
 
 /**
  * Opens profileFilter_result.log in the working directory in append mode on each call, then
  * writes a timestamp and the outResult report. Errors are swallowed, and true is returned either
  * way.
  */
 private boolean outResultToFile(String szFilter, profileInfo oProfile)
 {
		try
		{
			PrintStream out = new PrintStream(new FileOutputStream("profileFilter_result.log", true), true);

			String dateFormat = "yyyy/MM/dd HH:mm:ss";
			Date dateTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			out.println(formatter.format(dateTime));

			outResult(szFilter, oProfile, new PrintStream(out));

			out.flush();
			out.close();
		} catch (Exception e) {}
		
		return(true);
 }

 /**
  * Reports only types with a non-zero success time, so a type whose successes all took 0 ms is
  * left out.
  */
 private void outResult()
 {
	 if ( m_hwpInfo.m_successTime != 0 )
	 {
	 	outResult("hwp", m_hwpInfo, System.out);
	 }
	 
	 if ( m_pdfInfo.m_successTime != 0 )
	 {
	 	outResult("pdf", m_pdfInfo, System.out);
	 }

	 if ( m_docInfo.m_successTime != 0 )
	 {
	 	outResult("doc", m_docInfo, System.out);
	 }

	 if ( m_xlsInfo.m_successTime != 0 )
	 {
	 	outResult("xls", m_xlsInfo, System.out);
	 }
	 
	 if ( m_pptInfo.m_successTime != 0 )
	 {
	 	outResult("ppt", m_pptInfo, System.out);
	 }
	 
	 if ( m_docxInfo.m_successTime != 0 )
	 {
	 	outResult("docx", m_docxInfo, System.out);
	 }

	 if ( m_xlsxInfo.m_successTime != 0 )
	 {
	 	outResult("xlsx", m_xlsxInfo, System.out);
	 }
	 
	 if ( m_pptxInfo.m_successTime != 0 )
	 {
	 	outResult("pptx", m_pptxInfo, System.out);
	 }
	 
	 if ( m_htmlInfo.m_successTime != 0 )
	 {
	 	outResult("HTML", m_htmlInfo, System.out);
	 }
	 
     if ( m_msgInfo.m_successTime != 0 )
     {
        outResult("msg", m_msgInfo, System.out);
     }
	}

	/**
	 * Same selection as the console report; each type gets its own timestamp line in the log.
	 */
	private void outResultToFile()
	{
		if ( m_hwpInfo.m_successTime != 0 )
		{
			outResultToFile("hwp", m_hwpInfo);
		}
		 
		if ( m_pdfInfo.m_successTime != 0 )
		{
			outResultToFile("pdf", m_pdfInfo);
		}

		if ( m_docInfo.m_successTime != 0 )
		{
			outResultToFile("doc", m_docInfo);
		}

		if ( m_xlsInfo.m_successTime != 0 )
		{
			outResultToFile("xls", m_xlsInfo);
		}
		 
		if ( m_pptInfo.m_successTime != 0 )
		{
			outResultToFile("ppt", m_pptInfo);
		}

		if ( m_docxInfo.m_successTime != 0 )
		{
			outResultToFile("docx", m_docxInfo);
		}

		if ( m_xlsxInfo.m_successTime != 0 )
		{
			outResultToFile("xlsx", m_xlsxInfo);
		}
		 
		if ( m_pptxInfo.m_successTime != 0 )
		{
			outResultToFile("pptx", m_pptxInfo);
		}
		 
		if ( m_htmlInfo.m_successTime != 0 )
		{
			outResultToFile("html", m_htmlInfo);
		}

		if ( m_msgInfo.m_successTime != 0)
		{
			outResultToFile("msg", m_msgInfo);
		}
	}
 

	 /**
	  * Matches the text after the last dot of the full path, ignoring case. With no dot, or a dot
	  * at index 0, it returns null. A dot in a folder name also counts: /data/v1.2/report gives
	  * "2/report", which matches nothing, so that file is skipped.
	  */
	 private profileInfo getProfile(String szDocPath)
	 {
	 	int extPos = 0;
	 
	 	extPos = szDocPath.lastIndexOf(".");
		 
	 	if (0>=extPos)
			{
				return(null);
			}
			
	 	String szExt = szDocPath.substring(extPos+1).toLowerCase();
	 	if ( szExt.equalsIgnoreCase("hwp") == true )
	 	{
				return(m_hwpInfo);
		 }
	 	if ( szExt.equalsIgnoreCase("pdf") == true )
	 	{
				return(m_pdfInfo);
		 }
	 	if ( szExt.equalsIgnoreCase("doc") == true )
	 	{
				return(m_docInfo);
		 }
	 	if ( szExt.equalsIgnoreCase("xls") == true )
	 	{
				return(m_xlsInfo);
		 }

	 	if ( szExt.equalsIgnoreCase("ppt") == true )
	 	{
				return(m_pptInfo);
		 }
	 	if ( szExt.equalsIgnoreCase("docx") == true )
	 	{
				return(m_docxInfo);
		 }
	 	if ( szExt.equalsIgnoreCase("xlsx") == true )
	 	{
				return(m_xlsxInfo);
		 }

	 	if ( szExt.equalsIgnoreCase("pptx") == true )
	 	{
				return(m_pptxInfo);
		 }
		 
	 	if ( szExt.equalsIgnoreCase("msg") == true )
		{
			return(m_msgInfo);
		}		 
	 
			return(null);
	 }

	 /**
	  * The XML size is read from xmlFile, so this must run right after the parse that wrote it and
	  * before the next parse deletes it.
	  */
	 private void addSuccess(profileInfo oProfile, long srcSize, long time)
	 {
	 
			oProfile.m_successCount += 1;
			oProfile.m_successTime += time;
			oProfile.m_successSourceSize += srcSize;
			oProfile.m_successXMLSize += xmlFile.length() ;
	 }

	 private boolean doFilter(File sourceFile, File targetFile) throws Exception
	 {
			//XML 문서 생성
			if ( DocToXML.parseToXML(sourceFile, targetFile) == false)
			{
      return(false);
	  }
			//XML 문서 생성
			if ( DocFilter.docToDORXml(sourceFile, targetFile) == false)
			{
      return(false);
	  	}

		return(true);
	}

  /**
   * Mirrors the source folders under m_szTargetPath by cutting the m_szStartPath prefix from
   * szBasePath. Example: start /in, base /in/a/b and target /out give /out/a/b/name.txt. Any read,
   * extraction or write failure is ignored.
   */
  private void writeToTextFile(String szBasePath, String fileName)
  {
   File targetPath = new File(m_szTargetPath, 
      szBasePath.substring(m_szStartPath.length()));
   targetPath.mkdirs(); 
   File targetFile = new File(targetPath, fileName+".txt");
   
   try
   {
    String xmlString = FileUtil.File2String(xmlFile, "UTF-8");
    DORStringExtractor m_extractor = new DORStringExtractor();
    m_extractor.m_seperator = "\n";
    String textString = m_extractor.parseDORXML(xmlString);
    FileUtil.String2File(textString, targetFile, "UTF-8");
   }
   catch(Exception e)
   {
    ;
   }    
  }

	/**
	 * Unrecognised extensions return before any counter changes. A recognised file always raises
	 * m_totalCount, but only a true result from parseToXML adds to the success totals.
	 */
	private void doDOC2XML(String szBasePath, String szDOCPath)
	{
    profileInfo oProfile = getProfile(szDOCPath);
		
		if (oProfile == null)
		{
			return;
		}

		oProfile.m_totalCount += 1;

		File sourceFile = null;
		

		try
		{
      sourceFile = new File(szDOCPath);
			
			// The timer starts before the old xmlFile is deleted, so the delete is part of the
			// measured time.
			long time = System.currentTimeMillis();
			
			  // Removes the previous output so xmlFile holds only this file's result.
			  if ( xmlFile.exists() == true )
			  {
				xmlFile.delete();
			  }
				
			  if ( DocToXML.parseToXML(sourceFile, null, xmlFile) == true )
			  {
				time = System.currentTimeMillis()-time;
				addSuccess(oProfile, sourceFile.length(), time );

    // Text export runs after the time is recorded, so it does not inflate the measurement.
    if ( m_szTargetPath != null )
    {
      writeToTextFile(szBasePath, sourceFile.getName());
    }
			  }
      oProfile = null;
			sourceFile = null;

		} catch (Exception e)
		{
			// A thrown exception leaves the file counted as attempted but not successful.
			printErrorLog("----------------------------------");
			printErrorLog("분석 실패: " + szDOCPath     + "\n" + e.toString());
		}
		finally
		{
			oProfile = null;
			sourceFile = null;
		}
		
		// Counted even after an exception; at 1000, 2000 and so on, the running totals are
		// appended to the result log.
		m_count++;
		if ( (m_count%1000) == 0 )
		{
			outResultToFile();
		}
	}


	/**
	 * Depth-first walk that descends into each subfolder as soon as listFiles yields it and skips
	 * zero-length files without counting them. szPath is passed on as the base path so
	 * writeToTextFile can rebuild the relative folder.
	 */
	private void searchDOCFile(String szPath) throws Exception
	{
		File f = new File(szPath);
		File[] dir = f.listFiles();
		f = null;
		
   // listFiles gives null when the path is not a readable directory; the walk then just returns.
   if ( dir == null )
   {
    return;
   }

		for (int i=0; i<dir.length; i++)
		{
			System.out.println(i + " : " + dir[i].getCanonicalPath());
		
			if (dir[i].isDirectory())
			{
				searchDOCFile(dir[i].getCanonicalPath());
			}
			else
			{
				if ( dir[i].length() > 0 )
				{
					doDOC2XML(szPath, dir[i].getCanonicalPath());
				}
			}
			dir[i] = null;
		}
		dir = null;		

		System.gc();
	}



	private static boolean printErrorLog(String szMsg)
	{
		try
		{
			PrintWriter out = new PrintWriter(new FileWriter("profileFilter.log", true), true);

			String dateFormat = "yyyy/MM/dd HH:mm:ss";
			Date dateTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			out.println(formatter.format(dateTime) + " | "  + szMsg);
			out.flush();
			out.close();
		} catch (Exception e) {}
		
		return(true);		
	}

	/**
	 * Argument one is made canonical so its length matches the prefix of the canonical paths met
	 * during the walk; argument two, if present, turns on text export.
	 */
	public static void main(String args[]) throws Exception
	{
		if ( args.length < 1 )
		{
			System.out.println("Useage : java com.fentario.docfilter.profileFilter start_path [target_text_path]");
			return;
		}

		if ( args.length >= 1 )
		{
			m_szStartPath = new File(args[0]).getCanonicalPath();
		}

		if ( args.length >= 2 )
		{
			m_szTargetPath = args[1];
		}
    
		try
		{
  	  // Resolved against the working directory, unlike the server, which builds the path from
  	  // IN2_HOME.
  	  DocFilter.setConfigFile(new File("../conf/in2docfilter.ini"));

			profileFilter oProfiler = new profileFilter();

			long time = System.currentTimeMillis();
			oProfiler.searchDOCFile(m_szStartPath);
			
			time = System.currentTimeMillis()-time;

			// Integer division, so the total is printed in whole seconds.
			System.out.println("총 수행 시간 : " + time/1000);
			oProfiler.outResult();
			oProfiler.outResultToFile();
		} catch(Exception e) { System.out.println(e.toString()); }
	}
}
