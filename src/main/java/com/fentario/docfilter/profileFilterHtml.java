/*
 * Profiles an HTML filter by walking a directory tree, running the filter on each file whose path
 * contains a web-page extension, and summing counts, times and sizes. main sets the config file
 * and calls searchDOCFile, which recurses and calls doDOC2XML for each matching file. doDOC2XML
 * writes each result into one shared scratch XML file, and addSuccess reads that file's length, so
 * the write must come before addSuccess. Totals go to a result log every 1000 files and to the
 * console and the log at the end. Failures go to a separate error log.
 */
package com.fentario.docfilter;

import com.fentario.docfilter.util.FileUtil;
import com.fentario.htmlfilter.HtmlFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class profileFilterHtml 
{
	/**
	 * Per-type accumulator. m_totalCount counts every attempt, while the remaining fields grow
	 * only on successful conversions.
	 */
	private class profileInfo
	{
		long m_totalCount = 0;
		long m_successCount = 0;
		long m_successTime = 0;
		long m_successSourceSize = 0;
		long m_successXMLSize = 0;
	}

	/**
	 * Shared scratch output, relative to the working directory and overwritten for each document,
	 * so its length always reflects the latest successful conversion.
	 */
	private static File xmlFile = new File( "./profileFilter.tmp.xml");
	
	private profileInfo m_hwpInfo = new profileInfo();
	private profileInfo m_pdfInfo = new profileInfo();
	private profileInfo m_docInfo = new profileInfo();
	private profileInfo m_xlsInfo = new profileInfo();
	private profileInfo m_pptInfo = new profileInfo();
	/**
	 * The bucket getProfile returns for every path.
	 */
	private profileInfo m_htmlInfo = new profileInfo();

	private int m_count = 0;

	//---------------------------------------------------------
	// 프로파일 결과를 출력한다.
	//---------------------------------------------------------
	private void outResult( String szFilter, profileInfo oProfile, PrintStream out )
	{
		try
		{		
			
			//---------------------------------------------------------
			// 전체 결과 값들을 출력한다.
			//---------------------------------------------------------
			out.println();
			out.println(szFilter+" : 분석 결과=====================");
			out.println("총 분석 갯수 : " + oProfile.m_totalCount);
			out.println("성공한 갯수  : " + oProfile.m_successCount);
			out.println("총 걸린 시간 : " + oProfile.m_successTime + "[milli second]");
			out.println("총 문서 크기 : " + oProfile.m_successSourceSize + "[byte]");
			out.println("총 XML 크기 : " + oProfile.m_successXMLSize + "[byte]");
			// Derived rates. For example, 50 successes out of 100 gives 50.0%, and 200 successes
			// in 4000 ms gives 50.0 count/sec.
			out.println("성공율  : " + Double.toString( (double)oProfile.m_successCount / (double)oProfile.m_totalCount * (double)100 ) + "[%]");
			out.println("초당 분석 갯수  : " + Double.toString( (double)oProfile.m_successCount / (oProfile.m_successTime/1000.0) ) + "[count/sec]");
			// Bytes per second divided by 1024 twice. For example, 10485760 bytes over 2000 ms
			// gives 5.0 MB/sec.
			out.println("초당 분석 크기 : " + Double.toString( (double)oProfile.m_successSourceSize / (oProfile.m_successTime/1000.0) / (double)1024 / (double)1024 ) + "[MB/sec]");
			
			out.println("XML크기/원본크기  : " + Double.toString( (double)oProfile.m_successXMLSize / (double)oProfile.m_successSourceSize * (double)100 ) + "[%]");

		}
		catch( Exception e )
		{
		}
	}
	
	//---------------------------------------------------------
	// 프로파일 결과를 화일로 출력한다.
	//---------------------------------------------------------
	private boolean outResultToFile( String szFilter, profileInfo oProfile )
	{
		try
		{
			// Appends to profileFilter_result.log in the working directory with autoflush. Each
			// call writes a timestamp line, then the result block.
			PrintStream out = new PrintStream(
					new FileOutputStream("profileFilter_result.log", true), true
				);

			//---------------------------------------------------------
			// 현재 시간을 출력한다.
			//---------------------------------------------------------
			String dateFormat = "yyyy/MM/dd HH:mm:ss";
			Date dateTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat( dateFormat );
			out.println( formatter.format( dateTime ) );

			outResult(szFilter, oProfile, new PrintStream(out));
			out.flush();
			out.close();
		}
		catch ( Exception e )
		{
		}
		// Reports true whether or not the write succeeded, since all exceptions are swallowed.
		return true;
		
	}
	
	//---------------------------------------------------------
	// 프로파일 결과를 출력한다.
	//---------------------------------------------------------
	private void outResult()
	{
		
			// A bucket is printed only when its summed success time is nonzero, which also keeps
			// the per-second rates off a zero divisor.
			if( m_hwpInfo.m_successTime != 0 ) outResult("hwp", m_hwpInfo, System.out);
			if( m_pdfInfo.m_successTime != 0 ) outResult("pdf", m_pdfInfo, System.out);
			if( m_docInfo.m_successTime != 0 ) outResult("doc", m_docInfo, System.out);
			if( m_xlsInfo.m_successTime != 0 ) outResult("xls", m_xlsInfo, System.out);
			if( m_pptInfo.m_successTime != 0 ) outResult("ppt", m_pptInfo, System.out);
			if( m_htmlInfo.m_successTime != 0 ) outResult("HTML", m_htmlInfo, System.out);
	}
	
	//---------------------------------------------------------
	// 프로파일 결과를 화일로 출력한다.
	//---------------------------------------------------------
	private void outResultToFile()
	{
			if( m_hwpInfo.m_successTime != 0 ) outResultToFile("hwp", m_hwpInfo);
			if( m_pdfInfo.m_successTime != 0 ) outResultToFile("pdf", m_pdfInfo);
			if( m_docInfo.m_successTime != 0 ) outResultToFile("doc", m_docInfo);
			if( m_xlsInfo.m_successTime != 0 ) outResultToFile("xls", m_xlsInfo);
			if( m_pptInfo.m_successTime != 0 ) outResultToFile("ppt", m_pptInfo);
			if( m_htmlInfo.m_successTime != 0 ) outResultToFile("html", m_htmlInfo);
	}

	
	//---------------------------------------------------------
	// 해당 파일에 맞는 프로파일 정보를 리턴한다. (HTML 만)
	//---------------------------------------------------------
	private profileInfo getProfile( String szDocPath )
	{
		// Every path maps to the HTML bucket, whatever its extension.
		return m_htmlInfo;
	}
	
	//---------------------------------------------------------
	// 성공값을 증가시킨다.
	//---------------------------------------------------------
	private void addSuccess( profileInfo oProfile, long srcSize, long time )
	{
		oProfile.m_successCount++;
		oProfile.m_successTime += time;
		oProfile.m_successSourceSize += srcSize;
		// The size is taken from the scratch file just written, i.e. this document's XML output.
		oProfile.m_successXMLSize += xmlFile.length();
	}
	
	//---------------------------------------------------------
	// 문서화일 하나를 XML로 만든다.
	//---------------------------------------------------------
	private void doDOC2XML( String szPath )
	{
		profileInfo oProfile = getProfile( szPath );
		if( oProfile == null )
			return;

		// Counted before conversion, so failures and exceptions also count toward the total used
		// for the success rate.
		oProfile.m_totalCount++;

		File oSource = null;
		try
		{
			oSource = new File( szPath );
			// The measured time covers both filtering and writing the scratch file, and it is
			// recorded only for successful runs.
			long time = System.currentTimeMillis();

			//----------------------------------------------------------
			// HtmlFilter를 이용하여 XML로 변환
			//----------------------------------------------------------
			HtmlFilter htmlFilter = new HtmlFilter();
			String filtered = htmlFilter.filterHtml( oSource );

			//----------------------------------------------------------
			// 성공/실패 로그 출력
			//----------------------------------------------------------
			if( filtered != null )
			{
				FileUtil.String2File( filtered, xmlFile, "UTF-8" );
				time = System.currentTimeMillis() - time ;
				addSuccess( oProfile, oSource.length(), time);
			}
			else
			{
				// A null result is logged with the path and the filter's last error message, and
				// nothing is added to the success totals.
				printErrorLog( oSource.getCanonicalPath() );
				printErrorLog("\t"+htmlFilter.getLastErrorMessage() );
			}
		}
		catch( Exception e )
		{
			printErrorLog("----------------------------------" );
			printErrorLog("분석 실패: "+szPath+"\n"+e.toString() );
		}
		finally
		{
			oProfile = null;
			oSource = null;
		}

		
		//----------------------------------------------------------
		// 1000개에 한번씩 결과 출력
		//----------------------------------------------------------
		m_count++;
		// m_count grows for every attempted file, successful or not. Every 1000th file appends a
		// snapshot of the cumulative totals, e.g. after the 1000th and 2000th files.
		if( m_count % 1000 == 0 )
		{
			
			outResultToFile();
		}
	}

	//---------------------------------------------------------
	// 입력한 경로를 검색한다.
	//---------------------------------------------------------
	private void searchDOCFile( String szPath ) throws Exception
	{
		File f = new File( szPath );
		// listFiles returns null for a non-directory or unreadable path, so such a start path
		// simply ends the search.
		File[] dir = f.listFiles();
		f = null;
		if( dir == null )
			return;

		for( int i =0 ; i < dir.length ; i++ )
		{
			// i is the position within the current directory and restarts at 0 in each
			// subdirectory.
			System.out.println(i + " : " + dir[i].getCanonicalPath());
			if( dir[i].isDirectory() )
			{
				searchDOCFile( dir[i].getCanonicalPath() );
			}
			else
			{
				String path = dir[i].getCanonicalPath();
				// This is a substring match anywhere in the canonical path, so ".htm" also matches
				// ".html", and a file under a directory named like "x.php" also matches.
				if(	   path.indexOf(".htm") >= 0 || path.indexOf(".jsp") >= 0 || path.indexOf(".asp") >= 0
					|| path.indexOf(".php") >= 0 || path.indexOf(".ascx")>= 0)
					doDOC2XML( path );
			}
			// Clears references to the listed File objects before the explicit garbage-collection
			// request made once per directory.
			dir[i] = null;
		}

		dir = null;

		System.gc();
	}
	
	//---------------------------------------------------------
	// 로그를 프린트한다.
	//---------------------------------------------------------
	private static boolean printErrorLog( String szMsg )
	{
		try
		{
			// The log file is opened, appended to and closed for each message. Errors are
			// swallowed, and the method always returns true.
			PrintWriter out = new PrintWriter(
					new FileWriter("profileFilter.log", true), true
			);

			//---------------------------------------------------------
			// 현재 시간을 출력한다.
			//---------------------------------------------------------
			String dateFormat = "yyyy/MM/dd HH:mm:ss";
			Date dateTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat( dateFormat );
			out.println( formatter.format( dateTime ) + " | " + szMsg );

			out.flush();
			out.close();
		}
		catch ( Exception e )
		{
		}
		return true;
	}
	

	public static void main(String[] args) throws Exception
	{
		if( args.length < 1 )
		{
			System.out.println("Useage : java com.fentario.docfilter.profileFilter start_path");
			return ;
		}

		try
		{
			// The config path is relative to the working directory and is set before any filtering
			// starts.
			DocFilter.setConfigFile( new File("../conf/in2docfilter.ini") );
			
			profileFilterHtml oProfiler = new profileFilterHtml();
			
			long time = System.currentTimeMillis();
		
			oProfiler.searchDOCFile( args[0] );
		
			time = System.currentTimeMillis() - time;
			// Prints whole seconds by integer division, so 2500 ms prints 2.
			System.out.println("총 수행 시간 : " + (time/1000));

 		
			// Runs only after the whole tree has been walked, printing to the console first and
			// then appending the final totals to the result log.
			oProfiler.outResult();
			oProfiler.outResultToFile();
		}
		catch( Exception e )
		{
			System.out.println(e.toString());
		}
	}
}
