/*
 * Walks a directory tree and runs an external parser executable on every file whose extension maps
 * to a profile, collecting per-type statistics. searchDOCFile recurses through folders and hands
 * each file to doDOC2XML, which picks a profileInfo by extension and times executeDehenken. The
 * parser's output goes into one shared temp file, whose length is added to the statistics after
 * each success. Every 1000 profiled files, and again at the end, cumulative totals are appended to
 * a result log; the final totals are also printed to the console.
 */
package com.fentario.docfilter.profiler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

class profileDehenken
{
	// DEHEKEN_PARSER : 파서 실행 경로
	static String DEHEKEN_PARSER = "C:\\dehenken\\sample\\dtest.exe";
	/** 파서 assign 정보 (예외 메세지에 사용) */
	public static String m_szAssigned = null;
	/** 분석 성능 정보 */
	private class profileInfo
	{
		long m_totalCount = 0;
		long m_successCount = 0;
		/**
		 * Milliseconds summed over successful parser runs only; failed or timed-out runs add
		 * nothing here.
		 */
		long m_successTime = 0;
		long m_successSourceSize = 0;
		/**
		 * Sum of the temp output file's length read right after each successful run.
		 */
		long m_successXMLSize = 0;
	}
	
	/** XML Content */
	private static File xmlFile = new File("./profileFilter.tmp.txt");
	/** HWP Profile */
	private profileInfo m_hwpInfo = new profileInfo();
	/** PDF Profile */
	private profileInfo m_pdfInfo = new profileInfo();
	/** DOC Profile */
	private profileInfo m_docInfo = new profileInfo();
	/** XLS Profile */
	private profileInfo m_xlsInfo = new profileInfo();
	/** PPT Profile */
	private profileInfo m_pptInfo = new profileInfo();
	/** HTML Profile */
	private profileInfo m_htmlInfo = new profileInfo();
	
	/**
	 * Counts only files that had a matching profile, because doDOC2XML returns before incrementing
	 * for the others.
	 */
	private int m_count = 0;
	
	/**
	 * 성능 분석 결과
	 */
	private void outResult(String szFilter, profileInfo oProfile, PrintStream out)
	{
		try
		{
			out.println();
			out.println(szFilter + " : 분석 결과=====================");
			out.println("총 분석 갯수 : " + oProfile.m_totalCount);
			out.println("성공한 갯수  : " + oProfile.m_successCount);
			out.println("총 걸린 시간 : " + oProfile.m_successTime + "[milli second]");
			out.println("총 문서 크기 : " + oProfile.m_successSourceSize + "[byte]");
			out.println("총 XML 크기 : " + oProfile.m_successXMLSize + "[byte]");
			
			// Success rate as a percentage, e.g. 45 successes out of 50 attempts gives 90.0.
			double tmp = (double)oProfile.m_successCount / (double)oProfile.m_totalCount * 100.0f;
			out.println("성공율  : " + Double.toString(tmp) + "[%]");
			
			// Throughput from summed time, e.g. 50 successes in 25000 ms gives 50 / 25.0 = 2.0
			// count/sec.
			tmp = (double)oProfile.m_successCount / (oProfile.m_successTime / 1000.0);
			out.println("초당 분석 갯수  : " + Double.toString(tmp) + "[count/sec]");
			
			// Bytes per second converted to MB, e.g. 52428800 bytes over 25 s gives 2097152
			// bytes/s, then / 1024 / 1024 = 2.0.
			tmp = (double)oProfile.m_successSourceSize / (oProfile.m_successTime / 1000.0) / 1024.0 / 1024.0;
			out.println("초당 분석 크기 : " + Double.toString(tmp) + "[MB/sec]");
			
			tmp = (double)oProfile.m_successXMLSize / (double)oProfile.m_successSourceSize * 100.0f;
			out.println("XML크기/원본크기  : " + Double.toString(tmp) + "[%]");
		}
		catch (Exception e)
		{
		}
	}	
	private boolean outResultToFile(String szFilter, profileInfo oProfile)
	{
		try
		{
			// Opens the result log in append mode, so each interim and final dump adds a
			// timestamped block after earlier ones.
			PrintStream out = new PrintStream(new FileOutputStream("profileFilter_result.log", true), true);
			
			//형식부여하기
			String dateFormat = "yyyy/MM/dd HH:mm:ss";
			//현재날짜구하기
			Date dateTime = new Date();
			//SimpleDateFormat객체를 생성한다.
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			//사용자 정의 형식으로 출력하기
			out.println(formatter.format(dateTime));

			outResult(szFilter, oProfile, new PrintStream(out));
			out.flush();
			out.close();
		}
		catch (Exception e)
		{		
		}
		// Any failure in writing is swallowed, so the result is true whether or not the log was
		// written.
		return true;
	}
	/**
	 * 성능 분석 결과
	 */
	private void outResult()
	{
		// A type is printed only when its summed time is nonzero, which keeps the per-second
		// figures from dividing by zero; a type whose successes all took 0 ms is skipped as well.
		if (m_hwpInfo.m_successTime != 0) outResult("hwp", m_hwpInfo, System.out);
		if (m_pdfInfo.m_successTime != 0) outResult("pdf", m_pdfInfo, System.out);
		if (m_docInfo.m_successTime != 0) outResult("doc", m_docInfo, System.out);
		if (m_xlsInfo.m_successTime != 0) outResult("xls", m_xlsInfo, System.out);
		if (m_pptInfo.m_successTime != 0) outResult("ppt", m_pptInfo, System.out);
		if (m_htmlInfo.m_successTime != 0) outResult("HTML", m_htmlInfo, System.out);
	}
	private void outResultToFile()
	{
		if (m_hwpInfo.m_successTime != 0) outResultToFile("hwp", m_hwpInfo);
		if (m_pdfInfo.m_successTime != 0) outResultToFile("pdf", m_pdfInfo);
		if (m_docInfo.m_successTime != 0) outResultToFile("doc", m_docInfo);
		if (m_xlsInfo.m_successTime != 0) outResultToFile("xls", m_xlsInfo);
		if (m_pptInfo.m_successTime != 0) outResultToFile("ppt", m_pptInfo);
		if (m_htmlInfo.m_successTime != 0) outResultToFile("html", m_htmlInfo);
	}
	
	/**
	 * 주어진 input 파일경로에 맞는 profileInfo를 선택한다.
	 * @param szDocPath input 문서 전체 경로
	 * @return 선택된 profileInfo
	 */
	private profileInfo getProfile(String szDocPath)
	{
		int extPos;
		// Returns null when there is no dot, or when the only dot is the first character; such
		// files are not counted at all.
		if ((extPos = szDocPath.lastIndexOf(".")) <= 0) return null;
		String szExt = szDocPath.substring(extPos + 1).toLowerCase();
		if (szExt.equalsIgnoreCase("hwp")) return m_hwpInfo;
		if (szExt.equalsIgnoreCase("pdf")) return m_pdfInfo;
		if (szExt.equalsIgnoreCase("doc")) return m_docInfo;
		if (szExt.equalsIgnoreCase("xls")) return m_xlsInfo;
		if (szExt.equalsIgnoreCase("ppt")) return m_pptInfo;
		return null;
	}
	/**
	 * Profile정보에 분석 성공 정보를 추가한다.
	 * @param oProfile 분석 성능 정보
	 * @param srcSize 소스 파일 크기
	 * @param time 걸린 시간
	 */
	private void addSuccess(profileInfo oProfile, long srcSize, long time)
	{
		oProfile.m_successCount++;
		oProfile.m_successTime += time;
		oProfile.m_successSourceSize += srcSize;
		// The temp file is rewritten by each run's output redirection, so its length here reflects
		// only the document just parsed.
		oProfile.m_successXMLSize += xmlFile.length();
	}
	
	private static boolean executeDehenken(String source, String target) throws Exception // source->target 
	{ 
		// m_szAssigned only chooses the wording of the exception: not assigned at all, or assigned
		// but missing.
		if(DEHEKEN_PARSER == null){
			if(m_szAssigned == null){
				throw new Exception("Parser File does not assigned!\nCall HwpParser.setParser(...) first.");
			}else{
				throw new Exception(m_szAssigned+" : Parser File does not exist!\nChecks conf/in2docfilter.ini file first.");
			}
		}
		
		File file_source = new File(source); 
		
		// A missing source file is reported as a plain failure rather than an exception, so the
		// caller counts it as attempted but not successful.
		if(!file_source.exists()) return false; 
		String[] exe_para = new String[4]; 
		exe_para[0] = DEHEKEN_PARSER;
		exe_para[1] = "-AC:\\dehenken\\dhklib\\bin\\"; 
		exe_para[2] = "-o8";
		exe_para[3] = source;
		File target_file = new File(target);
		// 엔진이 출력하는 텍스트를 target 에 저장한다 (600초 제한)
		Process p = new ProcessBuilder(exe_para).directory(new File(DEHEKEN_PARSER).getParentFile().getCanonicalFile())
				.redirectOutput(target_file).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The run gets at most 600 seconds; after that the process is asked to stop and the call
		// returns without waiting again.
		if (!p.waitFor(600, TimeUnit.SECONDS)) p.destroy();
		// A process still alive after destroy yields -1, so only an exit code of 0 from a finished
		// process counts as success.
		int retVal = p.isAlive() ? -1 : p.exitValue();
		
		if(retVal == 0) {
			return true;
		}
		return false;
	} 	
	/**
	 * DOC->XML 변환 및 성능 정보 추가
	 */
	private void doDOC2XML(String szPath)
	{
		// 적절한 profile을 가져온다.
		profileInfo oProfile = getProfile(szPath);
		if (oProfile == null) return;
		
		// Incremented before the attempt, so exceptions and failed runs still raise the total used
		// for the success rate.
		oProfile.m_totalCount++;
		// DOC파일 분석
		File sourceFile = null;
		try
		{
			sourceFile = new File(szPath);
			// The measured time covers process start-up as well as parsing, since it brackets the
			// whole executeDehenken call.
			long time = System.currentTimeMillis();
			if (executeDehenken(sourceFile.getCanonicalPath(), xmlFile.getCanonicalPath()) == true)
			{
				time = System.currentTimeMillis() - time;
				addSuccess(oProfile, sourceFile.length(), time);
			}
			oProfile = null;
			sourceFile = null;
		}
		catch (Exception e)
		{
			printErrorLog("----------------------------------");
			printErrorLog("분석 실패: " + szPath + "\n" + e.toString());
			oProfile = null;
			sourceFile = null;
		}
		finally
		{
			oProfile = null;
			sourceFile = null;
		}
		m_count++;
		// Interim totals are cumulative, so each 1000th file appends the running figures so far,
		// not the figures for the last batch.
		if (m_count % 1000 == 0) 
		{
			outResultToFile();
		}
	}
	
	/**
	 * 주어진 경로의 모든(하부 디렉토리 포함) DOC파일에 대한 분석 실시
	 */
	private void searchDOCFile(String szPath)throws Exception
	{
		File f = new File(szPath);
		File[] dir = f.listFiles();
		f = null;
		
		// listFiles gives null for a path that is not a directory or cannot be read, so such paths
		// end the recursion quietly.
		if(dir == null) return; //directory 처럼 열거되는 별다른 파일이 없는경우 에러 발생하지 않도록 한다.
		
		for (int i = 0; i < dir.length; i++) 
		{
			// The printed index counts entries within the current directory only and restarts at 0
			// in each subfolder.
			System.out.println(i + " : " + dir[i].getCanonicalPath());
			if (dir[i].isDirectory())
			{
				searchDOCFile(dir[i].getCanonicalPath());
			}
			else
			{
				doDOC2XML(dir[i].getCanonicalPath());
			}
			dir[i] = null;
		}
		dir = null;
		
		System.gc();
	}
	
	/**
	 * 넘어온 스트링값을 이력 용도의 로그 파일에 쓴다.
	 * @param szMsg 로그에 쓸 스트링 메세지
	 * @return 항상 true
	 */
	private static boolean printErrorLog(String szMsg)
	{
		try {
			// Opens the error log in append mode on every call; a failure to write is ignored and
			// the method still returns true.
			PrintWriter out = new PrintWriter(
			new FileWriter("profileFilter.log", true), true);
		
			//형식부여하기
			String dateFormat = "yyyy/MM/dd HH:mm:ss";
			//현재날짜구하기
			Date dateTime = new Date();
			//SimpleDateFormat객체를 생성한다.
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			//사용자 정의 형식으로 출력하기
			out.println(formatter.format(dateTime) + " | " + szMsg);
		
			out.flush();
			out.close();
		} catch (Exception e){			
			
		}
		return true;
	}	
	
	/**
	 * Expects the root path of the tree to profile as the first argument; with no argument it
	 * prints usage and exits.
	 */
	public static void main(String[] args)throws Exception
	{
		// 매개변수 갯수 체크
		if (args.length < 1)
		{
			System.out.println("Useage : java com.fentario.docfilter.profiler.profileDehenkens start_path");
			return;
		}
		
		try
		{
			profileDehenken oProfiler = new profileDehenken();
			long time = System.currentTimeMillis();
			oProfiler.searchDOCFile(args[0]);
			time = System.currentTimeMillis() - time;
			// 결과 출력하기
			System.out.println("총 수행 시간 : " + (time / 1000));
			oProfiler.outResult();
			oProfiler.outResultToFile();
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
	}
}
