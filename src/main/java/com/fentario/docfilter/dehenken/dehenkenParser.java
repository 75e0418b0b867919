package com.fentario.docfilter.dehenken;

import com.fentario.docfilter.External.ExternalFilter;
import com.fentario.docfilter.util.FileUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 디헨켄 필터 엔진(외부 프로그램)으로 문서의 텍스트를 얻어 DOR XML 로 저장한다.
 * 엔진 실행 : <engine> -A<engine lib folder> -o8 <source>  (UTF-8 텍스트를 출력)
 * 압축 해제 : <engine> -A<engine lib folder> -x<folder> <archive>
 */
public class dehenkenParser {
	/** 파서 assign 정보 (예외 메세지에 사용) */
	public static String m_szAssigned = null;
	public static String DEHENKEN_PARSER = null;
	/** 엔진 라이브러리 폴더 (설정파일이 있는 폴더) */
	public static String DEHENKEN_LIB = null;

	public static boolean setParser(String szParser, String szConfFile) {
		m_szAssigned = szParser;
		DEHENKEN_LIB = new File(szConfFile).getAbsoluteFile().getParent();
		File parserFile = new File(szParser);
		if (!parserFile.exists()) {
			DEHENKEN_PARSER = null;
			return false;
		}
		try {
			DEHENKEN_PARSER = parserFile.getCanonicalPath();
		} catch (Exception e) {
			DEHENKEN_PARSER = szParser;
		}
		return true;
	}

	public static boolean pdf2xml(String source, String target) throws Exception {
		return doc2xml(source, target, "pdf");
	}

	public static boolean rtf2xml(String source, String target) throws Exception {
		return doc2xml(source, target, "rtf");
	}

	public static boolean rtf2xml(String source, String target, String ext) throws Exception {
		return doc2xml(source, target, ext);
	}

	public static boolean txt2xml(String source, String target, String ext) throws Exception {
		return doc2xml(source, target, ext);
	}

	public static boolean eml2xml(String source, String target) throws Exception {
		return doc2xml(source, target, "eml");
	}

	public static boolean htm2xml(String source, String target, String ext) throws Exception {
		return doc2xml(source, target, ext);
	}

	public static boolean xml2xml(String source, String target) throws Exception {
		return doc2xml(source, target, "xml");
	}

	public static boolean jtd2xml(String source, String target) throws Exception {
		return doc2xml(source, target, "jtd");
	}

	/** 엔진으로 압축파일을 folder 에 푼다. */
	public static void ExtractZip(String archive, String folder) throws Exception {
		execute(new String[] { getParser(), "-A" + DEHENKEN_LIB, "-x" + folder, archive }, null);
	}

	/** ExtractZip 으로 푼 폴더를 지운다. */
	public static void clearTempFile(String folder) throws Exception {
		FileUtil.deleteTree(folder);
	}

	private static String getParser() throws Exception {
		if (DEHENKEN_PARSER == null) {
			if (m_szAssigned == null)
				throw new Exception("Parser File does not assigned!\nCall dehenkenParser.setParser(...) first.");
			else
				throw new Exception(m_szAssigned + " : Parser File does not exist!\nChecks conf/in2docfilter.ini file first.");
		}
		return DEHENKEN_PARSER;
	}

	/** 엔진을 실행한다. 출력은 out 파일로 (null 이면 버림), 600초 제한. */
	private static int execute(String[] exe_para, File out) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(exe_para).directory(new File(exe_para[0]).getParentFile());
		pb.redirectOutput(out == null ? ProcessBuilder.Redirect.DISCARD : ProcessBuilder.Redirect.to(out));
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process p = pb.start();
		if (!p.waitFor(600, TimeUnit.SECONDS)) {
			p.destroy();
			return -1;
		}
		return p.exitValue();
	}

	/** 엔진이 출력한 UTF-8 텍스트를 DOR XML 로 저장한다. */
	private static boolean doc2xml(String source, String target, String ext) throws Exception {
		String parser = getParser();
		if (!new File(source).exists())
			return false;

		File file_txt = new File(target + ".txt");
		try {
			if (execute(new String[] { parser, "-A" + DEHENKEN_LIB, "-o8", source }, file_txt) != 0)
				return false;
			return ExternalFilter.txt2xml(source, ext, FileUtil.File2String(file_txt, "UTF-8"), target);
		} finally {
			file_txt.delete();
		}
	}
}
