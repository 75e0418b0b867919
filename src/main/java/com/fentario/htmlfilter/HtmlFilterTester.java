package com.fentario.htmlfilter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * HTML 필터를 테스트한다.
 */
public class HtmlFilterTester {

	/**
	 * Only test_filterHtml runs; the other tests must be called here by hand.
	 */
	public static void main(String[] args) throws Exception{

		HtmlFilterTester tester = new HtmlFilterTester();
		tester.test_filterHtml();
	}
	
	/** 엔코딩 탐색기 유니코드 파일 처리 테스트 */
	public void testEncodingFinderUnicode() {
		
		// 테스트에 사용할 3가지 유형의 유니코드 샘플 파일을 바이트 배열로 읽어온다.
		byte[] utf8 = convertFileToByteArray(new File("D:\\Products\\IN2_WC_1_7\\test_data\\UTF-8.txt"));
		// Absolute Windows paths; a missing file makes convertFileToByteArray return null.
		byte[] utf16le = convertFileToByteArray(new File("D:\\Products\\IN2_WC_1_7\\test_data\\UTF-16LE.txt"));
		byte[] utf16be = convertFileToByteArray(new File("D:\\Products\\IN2_WC_1_7\\test_data\\UTF-16BE.txt"));
		
		HtmlEncodingFinder finder = new HtmlEncodingFinder();
		
		String first = finder.findEncoding(utf8);
		String second = finder.findEncoding(utf16le);
		String third = finder.findEncoding(utf16be);
		
		System.out.println(first);
		System.out.println(second);
		System.out.println(third);
	}

	/** PRE 태그를 전처리하는 기능을 테스트한다. */
	public void testPreprocessPreTag() {
		
		String html = null;
		String filtered = null;

		HtmlFilter htmlFilter = new HtmlFilter();
		
		// 1. PRE 태그가 1개이며 줄바꿈이 없는 HTML
		html = "<html><pre>연탄재 함부로 차지 마라</pre></html>";
		filtered = htmlFilter.preprocessPreTag(html);
		System.out.println("ORIGINAL: " + html);
		System.out.println("FILTERED: " + filtered);
		
		// 2. PRE 태그가 1개이며 줄바꿈이 있는 HTML
		html = "<html><pre>연탄재\n 함부로 차지\n 마라</pre></html>";
		filtered = htmlFilter.preprocessPreTag(html);
		System.out.println("ORIGINAL: " + html);
		System.out.println("FILTERED: " + filtered);
		
		// 3. PRE 태그가 3개이며 줄바꿈이 있는 HTML
		html =
			"<html>\n" +
			"<pre>연탄재\n 함부로 차지\n 마라</pre>\n" +
			"<pre>연탄재 함부로\n 차지 마라</pre>\n" +
			"<pre>연탄재\n 함부로\n 차지\n 마라\n</pre>\n" +
			"</html>";
		filtered = htmlFilter.preprocessPreTag(html);
		System.out.println("ORIGINAL: " + html);
		System.out.println("FILTERED: " + filtered);
	}
	
	/** XHTML DOM Inline 태그 삭제 기능을 테스트한다. */
	public void test_peelInlineTags() {
		
		String html = null;
		String filtered = null;

		HtmlFilter htmlFilter = new HtmlFilter();
		
		// 1. PRE 태그가 없는 HTML
		html = "<html><a href=''>여기를 클릭하세요.</a></html>";
		filtered = htmlFilter.peelInlineTags(html);
		System.out.println("FILTERED: " + filtered);
	}

	/** HTML 필터 기능을 테스트한다. */
	public void test_filterHtml() throws Exception {
		
		// 테스트에 사용할 디렉토리와 파일 이름을 정한다.
		boolean prompt = true;
		File dir = new File("../temp");
		String filename = "sample.html";

		// 디버그 정보를 텍스트 파일 작성한다.
		HtmlFilter.debug = true;
		// The debug flag and output directory are set before initialization, and the writer is
		// fetched after it.
		HtmlFilter.debugSetOutputDirectory(dir);
		HtmlFilter.debugInitialize();
		
		// 테스트에 필요한 변수들을 선언한다.
		String filepath;
		String line;
		String filtered = null;

		// 시간 계산
		long start; 
		long end;
		double secs;
		
		// HTML 필터를 가져온다.
		HtmlFilter htmlFilter = new HtmlFilter();
		
		// 처리할 파일 경로를 설정한다.
		filepath = new File(dir, filename).getCanonicalPath();
		
		System.out.print("Enter file path (full or relative, empty for default): ");
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		line = reader.readLine();
		// Closing this reader also closes System.in, so standard input cannot be read again
		// afterwards.
		reader.close();
		// Null at end of input or an empty line keeps the default sample file.
		if ( line != null && !line.equals("") ) {
			filepath = line;
		}

		// 전체 경로는 그대로 쓰고, 상대 경로는 테스트 디렉토리 기준으로 해석한다.
		File file = new File(filepath);
		// A relative entry such as "sub/a.html" resolves to ../temp/sub/a.html; the default path
		// is already canonical and absolute.
		if ( !file.isAbsolute() ) {
			file = new File(dir, filepath);
		}
		
		// 출력기를 가져온다.
		PrintWriter debugOutputWriter = HtmlFilter.debugGetOutputWriter();
		
		// 필터를 실행한다.
		start = System.currentTimeMillis();
		filtered = htmlFilter.filterHtml(file);
		
		// 가능하면 오류 메시지를 출력하도록 한다.
		if ( filtered == null ) {
			// On failure the last error message is written, and the null result is then printed as
			// "null" below.
			debugOutputWriter.println(htmlFilter.getLastErrorMessage());
		}
		end = System.currentTimeMillis();
		// Milliseconds to seconds, e.g. 1500 ms gives 1.5.
		secs = (end - start) / 1000.0;
		debugOutputWriter.print("TIME ELAPSED(SECS): " + secs + "\n\n");
		
		// 여과된 문서를 파일에 기록한다.
		debugOutputWriter.print("FILTERED CONTENT:" + "\n\n");
		debugOutputWriter.println(filtered);
		// Closing flushes everything written to the debug file.
		debugOutputWriter.close();
	}
	
	/** 파일을 바이트 배열로 변환한다 */
	private byte[] convertFileToByteArray( File file ) {
		
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		
		try {
			
			byte[] byteArray = null;
			bis = new BufferedInputStream(new FileInputStream(file));
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read = -1;
			while ( (read = bis.read(buffer)) != -1 ) {
			    baos.write(buffer, 0, read);
			}
			byteArray = baos.toByteArray();
			
			return byteArray;
			
		} catch (IOException ioe) {
			// Failures return null silently, unlike the GUI version, which shows a dialog.
			return null;
		} catch (RuntimeException re) {
			return null;
		} finally {
			try {
				if( bis != null ) bis.close();
				if( baos != null ) baos.close();
			} catch( IOException e ) {}
		}			
	}	
}
