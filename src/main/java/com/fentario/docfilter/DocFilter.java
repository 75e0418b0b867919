/*
 * Converts document files into DOR XML or plain text, either through a remote RMI filter server or
 * locally through DocToXML and DORStringExtractor. setConfigFile(File) loads the properties file
 * and builds an RMI URL from SERVER_IP and SERVER_PORT, then tries a lookup. Only if no remote
 * stub is obtained does it run local setup, which fills FilterProperties fields, registers
 * per-format and external parsers, and sets the init flag. The init flag, RMI stub and URL are
 * static and shared by all callers; local conversion methods check the flag, file existence and
 * size limits before parsing. main and processDir/processFile add a command-line batch mode that
 * writes UTF-8 .txt or .xml output files.
 */
package com.fentario.docfilter;

import com.syrovia.util.EnvMapper;
import com.syrovia.util.IN2ExceptionUtil;
import com.fentario.docfilter.External.ExternalFilter;
import com.fentario.docfilter.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;

public final class DocFilter {
	/**
	 * Set only by a fully successful local setup or by setConfig; every local conversion path
	 * throws until it is true.
	 */
	private static boolean m_bInit = false;
	/**
	 * Non-null after a successful lookup; docToText(File) and the two no-extension docToDORXml
	 * overloads then go remote instead of parsing locally.
	 */
	private static RMIMnSFilter rmi_filter = null;

	private static boolean isInitiated() {
		return m_bInit;
	}

	/**
	 * Set either directly by setRMIServerInfo or by setConfigRMI; while it is null setServerInit
	 * reports false and no remote connection is tried.
	 */
	private static String RMI_URL_MNS_FILTER = null;

	/**
	 * 문서파일의 최대 사이즈 30M
	 */
	public static long MAX_FILE_SIZE = 30 * 1024 * 1024;// 30M
	
	/**
	 * 텍스트가 읽힐 수 있는 최대 사이즈
	 */
	public static long MAX_READ_TEXT_SIZE = 3 * 1024 * 1024;// 3M

	/**
	 * RMI 접속을 위한 기본정보 설정
	 * 
	 * @param ServerInfo
	 */
	public static void setRMIServerInfo(String ServerInfo) {
		// Takes effect at the next setServerInit call, and only while no stub is held yet.
		RMI_URL_MNS_FILTER = ServerInfo;
	}

	/**
	 * RMI 서버 접속 및 초기화 하는 함수
	 */
	public final static boolean setServerInit() {
		// Once a stub is held, this returns true without a new lookup; any lookup failure, such as
		// an unreachable registry, a bad URL or a bound object that does not implement
		// RMIMnSFilter, is swallowed and reported as false.
		if (rmi_filter == null) {
			try {
				if (RMI_URL_MNS_FILTER != null) {
					System.out.println(RMI_URL_MNS_FILTER);
					rmi_filter = (RMIMnSFilter) Naming
							.lookup(RMI_URL_MNS_FILTER);
					System.out.println("Connect to the Filter Server ! ");
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * RMI 접속 초기화를 위한 환경설정파일 로딩 함수
	 * 
	 * @throws IOException
	 */

	private final static void setConfigRMI() throws IOException {

		FilterProperties prop = FilterProperties.getInstance();

		FilterProperties.SERVER_IP = prop.getProperty("SERVER_IP", "");
		FilterProperties.SERVER_PORT = prop.getProperty("SERVER_PORT", "");

		if (!FilterProperties.SERVER_IP.equals("")
				&& !FilterProperties.SERVER_PORT.equals("")) {
			RMI_URL_MNS_FILTER = new StringBuilder().append("rmi://")
					.append(FilterProperties.SERVER_IP).append(":").append(

					FilterProperties.SERVER_PORT).append("/").append(
							RMIMnSFilterServer.SERVER_NAME).toString();
		}
	}

	/**
	 * 로컬에서 서비스를 위한 환경설정 파일 로딩 함수
	 * 
	 * @throws IOException
	 */

	private final static void setConfigFile() throws IOException {
		File dirPath = null;

		FilterProperties prop = FilterProperties.getInstance();
		try {
			String debugMode;
			boolean debugConsole = false;

			// Only a value equal to "true", ignoring case, turns console debugging on; a missing
			// or other value turns it off.
			debugMode = prop.getProperty("DEBUG_CONSOLE");
			if (debugMode != null && debugMode.equalsIgnoreCase("true")) {
				debugConsole = true;
			}
			FilterProperties.DEBUG_CONSOLE = debugConsole;

			// Defaults to "../temp" after EnvMapper mapping; the directory must already exist and
			// is stored as a canonical path, so createTempFile later gets an absolute location.
			FilterProperties.TEMP_DIR = EnvMapper.getMapValue(prop
					.getProperty("TEMP_DIR", "../temp"));
			if (FilterProperties.TEMP_DIR != null) {
				dirPath = new File(FilterProperties.TEMP_DIR);
				if (!dirPath.exists()) {
					throw new FileNotFoundException(
							"Can not found path! check TEMP_DIR in \"in2docfilter.ini\"\n"
									+ dirPath.getCanonicalPath());
				}
				FilterProperties.TEMP_DIR = dirPath.getCanonicalPath();
			}

			String parserErrorDir;
			// PARSER_ERROR_MODE is read only inside this branch, so it is ignored when
			// PARSER_ERROR_DIR is absent.
			if ((parserErrorDir = prop.getProperty("PARSER_ERROR_DIR")) != null) {
				FilterProperties.PARSER_ERROR_DIR = EnvMapper
						.getMapValue(parserErrorDir);
				if (FilterProperties.PARSER_ERROR_DIR != null) {
					dirPath = new File(FilterProperties.PARSER_ERROR_DIR);
					if (!dirPath.exists()) {
						throw new FileNotFoundException(
								"Can not found path! check PARSER_ERROR_DIR in \"in2docfilter.ini\"\n"
										+ dirPath.getCanonicalPath());
					}
					FilterProperties.PARSER_ERROR_DIR = dirPath
							.getCanonicalPath();
				}
				String value = null;
				if ((value = prop.getProperty("PARSER_ERROR_MODE")) != null) {
					// A non-numeric value throws NumberFormatException, which the catch below
					// wraps in an IOException; setup then stops before m_bInit is set.
					FilterProperties.PARSER_ERROR_MODE = Integer.parseInt(value
							.trim());
				}
			}

			String value = null;
			if ((value = prop.getProperty("PDF.LAST_PAGE")) != null) {
				FilterProperties.PDF_LAST_PAGE = Integer.parseInt(value.trim());
			}
			if ((value = prop.getProperty("DOC.LAST_PARAGRAPH")) != null) {
				FilterProperties.DOC_LAST_PARAGRAPH = Integer.parseInt(value
						.trim());
			}

			/**
			 * 개별 파일 파서 정의 / 환경파일 읽어와서 지원하는 api 호출
			 */

			FilterProperties.FILTER_PDF = prop.getProperty("SETFILTER.pdf",
					FilterProperties.DEFAULTFLITER);
			// The PDF and HWP parser paths are applied only when the format uses the default
			// filter, either explicitly or because its SETFILTER key is missing.
			if (FilterProperties.FILTER_PDF
					.equals(FilterProperties.DEFAULTFLITER)) {
				com.fentario.docfilter.pdf.PdfParser.setParser(EnvMapper
						.getMapValue(prop.getProperty("PDF_PARSER")));
			}

			FilterProperties.FILTER_HWP = prop.getProperty("SETFILTER.hwp",
					FilterProperties.DEFAULTFLITER);
			if (FilterProperties.FILTER_HWP
					.equals(FilterProperties.DEFAULTFLITER)) {
				com.fentario.docfilter.hwp.HwpParser.setParser(EnvMapper
						.getMapValue(prop.getProperty("HWP_PARSER")));
			}

			FilterProperties.FILTER_RTF = prop.getProperty("SETFILTER.rtf",
					FilterProperties.DEFAULTFLITER);
			FilterProperties.FILTER_TXT = prop.getProperty("SETFILTER.txt",
					FilterProperties.DEFAULTFLITER);
			FilterProperties.FILTER_XML = prop.getProperty("SETFILTER.xml",
					FilterProperties.DEFAULTFLITER);
			FilterProperties.FILTER_MHT = prop.getProperty("SETFILTER.mht",
					FilterProperties.DEFAULTFLITER);
			FilterProperties.FILTER_DOC = prop.getProperty("SETFILTER.doc",
					FilterProperties.DEFAULTFLITER);
			FilterProperties.FILTER_XLS = prop.getProperty("SETFILTER.xls",
					FilterProperties.DEFAULTFLITER);
			FilterProperties.FILTER_PPT = prop.getProperty("SETFILTER.ppt",
					FilterProperties.DEFAULTFLITER);
			FilterProperties.FILTER_HTML = prop.getProperty("SETFILTER.html",
					FilterProperties.DEFAULTFLITER);
			FilterProperties.FILTER_JTD = prop.getProperty("SETFILTER.jtd",
					FilterProperties.DEFAULTFLITER);
            FilterProperties.FILTER_EML = prop.getProperty("SETFILTER.eml",
                    FilterProperties.DEFAULTFLITER);            

			// Runs on every local setup, whatever the SETFILTER values are, using empty and
			// "../lib/dhklib/doccat.conf" as defaults.
			com.fentario.docfilter.dehenken.dehenkenParser.setParser(prop
					.getProperty("DEHENKEN_PARSER", ""), prop.getProperty(
					"DEHENKEN.CONF_FILE", "../lib/dhklib/doccat.conf"));

			/**
			 * 외부 파서 로딩 외부파서 : 예) mdb 파서 등
			 */

			String tString = null;
			String tParam[] = null;

			// Cleared first so that a reload through setConfig does not trip the duplicate check
			// on entries registered by the previous load.
			FilterProperties.ExternExt.clear();
			// Indices 1 to 99 are scanned and gaps are allowed; an entry is registered only when
			// EXTENTION, PATH, PARAM and ENCODING are all non-empty, otherwise it is skipped
			// without error.
			for (int i = 1; i < 100; i++) {

				tString = prop.getProperty("EXTERNAL_PARSER." + i
						+ ".EXTENTION");
				if (tString != null && tString.length() > 0) {
					// The whole value is trimmed but each part is not, so "mdb;accdb" gives keys
					// "mdb" and "accdb", while "mdb; accdb" gives " accdb".
					tParam = tString.trim().split(";");
				} else {
					continue;
				}

				tString = prop.getProperty("EXTERNAL_PARSER." + i + ".PATH");
				if (tString != null && tString.length() > 0) {
					tString = EnvMapper.getMapValue(tString.trim());
				} else {
					continue;
				}

				String param;
				param = prop.getProperty("EXTERNAL_PARSER." + i + ".PARAM");
				if (param == null || param.length() == 0) {
					continue;
				}

				String encode;
				encode = prop.getProperty("EXTERNAL_PARSER." + i + ".ENCODING");
				if (encode != null && encode.length() > 0) {
					encode = encode.trim();
				} else {
					continue;
				}

				for (int j = 0; j < tParam.length; j++) {
					// An extension claimed by two entries throws, and setup fails after the
					// earlier entries are already in the map; each extension gets its own
					// ExternalFilter with the same path, encoding and parameter.
					if (FilterProperties.ExternExt.containsKey(tParam[j])) {
						throw new Exception("Duplicated External Parser!:"
								+ tParam[j]);
					} else {
						FilterProperties.ExternExt.put(tParam[j],
								new ExternalFilter(tString, encode, param));

					}
				}
			}

			tString = prop.getProperty("EXCEL.SKIP.STOPWORD");
			if (tString != null) {
				// Boolean.parseBoolean gives true only for "true" ignoring case; any other present
				// value sets false.
				FilterProperties.bexcelSkipCell = Boolean.parseBoolean(tString);
			}

			tString = prop.getProperty("EXCEL.MAX.SHEET.SIZE");
			if (tString != null) {
				// The value is not trimmed here, so trailing spaces make parseInt throw and fail
				// the whole setup.
				FilterProperties.excelMaxSheetFileSize = Integer
						.parseInt(tString);
			}

			tString = prop.getProperty("EXCEL.MAX.RECORD.SIZE");
			if (tString != null) {
				FilterProperties.excelMaxRecordSize = Integer.parseInt(tString);
			}
			
			tString = prop.getProperty("EXCEL.MAX.FILE.SIZE");
			if (tString != null) {
				FilterProperties.excelMaxFileSize = Integer.parseInt(tString);
			}			
			

			// Reached only after every step above succeeded.
			m_bInit = true;

		} catch (Exception e) {
			e.printStackTrace();
			dirPath = null;
			// IOExceptions pass through unchanged; anything else, such as a NumberFormatException
			// or the duplicate-parser error, is wrapped.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		} finally {
			dirPath = null;
		}

	}

	public static String getRMIServer() {
		return RMI_URL_MNS_FILTER;
	}

	public static String getServerIp() {
		return FilterProperties.SERVER_IP;
	}

	public static int getServerPort() {
		// Throws NumberFormatException while SERVER_PORT is unset, empty or not numeric.
		return Integer.parseInt(FilterProperties.SERVER_PORT);
	}

	/**
	 * config 에서 RMI 서버 설정/접속 정보를 읽는 함수이다.
	 * 
	 * @param configFile
	 * @throws IOException
	 */

	public static void setConfigFile(File configFile) throws IOException {
		FilterProperties prop = FilterProperties.getInstance();
		// Opened before the try, so a missing config file escapes as FileNotFoundException with
		// nothing to close.
		FileInputStream fis = new FileInputStream(configFile);
		try {
			// Loads into the shared singleton, so keys from earlier loads remain unless this file
			// overrides them.
			prop.load(fis);
			setConfigRMI();
			// Local setup runs only when no remote stub is available; after a successful lookup
			// m_bInit stays false and the local-only methods throw until a RemoteException
			// triggers fallback.
			if (!setServerInit()) {
				setConfigFile();
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
			fis = null;
			prop = null;
		}
	}

	/**
	 * 환경설정을 값을 변경하기 위한 함수
	 * 
	 * @param key
	 * @param value
	 * @throws IOException
	 */
	public static void setConfig(String key, String value) throws IOException {
		FilterProperties prop = FilterProperties.getInstance();
		// HWP_PARSER and PDF_PARSER take the raw value immediately; the full reload that follows
		// may set them again from the stored property after EnvMapper mapping when the default
		// filter is in use.
		prop.setProperty(key, value);
		if (key.equalsIgnoreCase("HWP_PARSER")) {
			com.fentario.docfilter.hwp.HwpParser.setParser(value);
		} else if (key.equalsIgnoreCase("PDF_PARSER")) {
			com.fentario.docfilter.pdf.PdfParser.setParser(value);
		}
		setConfigFile();
		m_bInit = true;
	}

	public void objectFilterWriteToDisk(File docFile, File xmlFile)
			throws Exception {
		// The instance methods keep the same init and existence checks as the static ones but skip
		// the size limits.
		if (!isInitiated())
			throw new Exception(
					"Initiates first using setConfigFile() function.");

		if (!docFile.exists())
			throw new FileNotFoundException(docFile.getCanonicalPath());

		DocToXML.parseToXML(docFile, xmlFile);
	}

	public String objectFilter(File srcFile) throws Exception {
		String ret = null;

		if (!isInitiated())
			throw new Exception(
					"Initiates first using setConfigFile() function.");

		if (!srcFile.exists())
			throw new FileNotFoundException(srcFile.getCanonicalPath());

		ret = DocToXML.parseToString(srcFile);
		return ret;
	}

	/**
	 * 문서파일을 텍스트로 변환하기 위한 함수 DOR XML 을 거쳐 텍스트를 실제 추출한다.
	 * 
	 * @param srcFile
	 * @throws Exception
	 */
	public String stringFilter(File srcFile) throws Exception {
		if (!isInitiated())
			throw new Exception(
					"Initiates first using setConfigFile() function.");

		if (!srcFile.exists())
			throw new FileNotFoundException(srcFile.getCanonicalPath());

		// Unlike docToText, this keeps DORStringExtractor's default separator.
		String result = DocToXML.parseToString(srcFile);
		if (result == null)
			return null;

		DORStringExtractor extractor = new DORStringExtractor();

		return extractor.parseDORXML(result);
	}

	public String xmlExtract(String xmlString) throws Exception {
		if (!isInitiated())
			throw new Exception(
					"Initiates first using setConfigFile() function.");
		DORStringExtractor extractor = new DORStringExtractor();

		return extractor.parseDORXML(xmlString);
	}

	public static File createTempFile(String prefix, String suffix)
			throws IOException {
		// Needs TEMP_DIR from local setup; with it still null, new File((String) null) throws
		// NullPointerException.
		return File.createTempFile(prefix, suffix, new File(
				FilterProperties.TEMP_DIR));
	}

	public static boolean bIsDocument(File docFile) {
		return DocToXML.bIsDocument(docFile);
	}

	public static boolean bIsDocumentFileName(String szFileName) {
		return DocToXML.bIsDocumentFileName(szFileName);
	}

	public static String docToText(File srcFile) throws Exception {
		// With a stub held, the DOR XML comes from the server and only the tag stripping happens
		// here; otherwise the extension is taken from the file name.
		if (rmi_filter != null) {
			return getTextFromDORXml(docToDORXml(srcFile));
		}
		return docToText(srcFile, null);
	}

	public static String docToText(File srcFile, String szFileExt)
			throws Exception {

		if (!isInitiated()) {
			throw new Exception(
					"Initiates first using setConfigFile() function.");
		}

		if (!srcFile.exists()) {
			throw new FileNotFoundException(srcFile.getCanonicalPath());
		}

		// Size is checked before parsing, and a too-big file is reported with code 108.
		if (!CheckFileSize(srcFile, szFileExt)) {
			throw new Exception(IN2ExceptionUtil.makeIN2Exception("FILE TOO BIG : FILE_SIZE ="+srcFile.length(),
					108));
		}
		

		String result = DocToXML.parseToString(srcFile, szFileExt);
		if (result == null) {
			return null;
		}

		DORStringExtractor extractor = new DORStringExtractor();

		// Text pieces are joined with newlines.
		extractor.m_seperator = "\n";
		return extractor.parseDORXML(result);
	}

	public static boolean docToDORXml(File docFile, File xmlFile)
			throws Exception {
		if (rmi_filter != null) {
			try {
				// On RemoteException the local config is reloaded, the stub is dropped and the
				// call is retried locally; if the reload throws, the stub stays set. Other
				// exceptions are rethrown unchanged.
				return rmi_filter.docToDORXml_RMI(docFile, null, xmlFile);
			} catch (RemoteException e) {
				try {
					setConfigFile();
					rmi_filter = null;
					return docToDORXml(docFile, null, xmlFile);
				} catch (Exception ee) {
					throw ee;
				}
			} catch (Exception e) {
				throw e;
			}
		} else {
			return docToDORXml(docFile, null, xmlFile);

		}

	}
	
	
	private static boolean  CheckFileSize(File DocFile,String szFileExt){
		
		// The general limit is 31,457,280 bytes; Excel files also face excelMaxFileSize. Example:
		// with no extension given, "report.XLSX" yields "xlsx" after lowercasing, so both limits
		// apply; a name without a dot is checked only against the general limit.
		if(DocFile.length() > MAX_FILE_SIZE){
			return false;
		}
		
		if(szFileExt == null){
			int l= DocFile.getName().lastIndexOf(".");
			if(l != -1){
				szFileExt = DocFile.getName().substring(l+1);
			}
		}
		
		if(szFileExt != null){
			szFileExt = szFileExt.toLowerCase();
		}
		
		if(szFileExt != null){
			if(szFileExt.equals("xls") || szFileExt.equals("xlsx")){
				if(DocFile.length() >FilterProperties.excelMaxFileSize){
					return false;
				}
			}
		}
		
		return true;
	}
	

	public static boolean docToDORXml(File docFile, String szFileExt,
			File xmlFile) throws Exception {
		if (!isInitiated()) {
			throw new Exception(
					"Initiates first using setConfigFile() function.");
		}

		if (!docFile.exists()) {
			throw new FileNotFoundException(docFile.getCanonicalPath());
		}

		if (!CheckFileSize(docFile, szFileExt)) {
			throw new Exception(IN2ExceptionUtil.makeIN2Exception("FILE TOO BIG : FILE_SIZE ="+docFile.length(),
					108));
		}
		
		return DocToXML.parseToXML(docFile, xmlFile);
	}

	public static String docToDORXml(File srcFile) throws Exception {
		if (rmi_filter != null) {
			try {
				return rmi_filter.docToDORXml_RMI(srcFile, null);
			} catch (RemoteException e) {
				try {
					setConfigFile();
					rmi_filter = null;
					
					return docToDORXml(srcFile, (String) null);
				} catch (Exception ee) {
					throw ee;
				}
			} catch (Exception e) {
				throw e;
			}
		} else {
			return docToDORXml(srcFile, (String) null);
		}
	}

	public static String docToDORXml(File srcFile, String szFileExt)
			throws Exception {
		if (!isInitiated())
			throw new Exception(
					"Initiates first using setConfigFile() function.");

		// Unlike the other overloads, this one reports a missing file as an IN2 exception with
		// code 100 instead of FileNotFoundException.
		if (!srcFile.exists())
			throw new Exception(IN2ExceptionUtil.makeIN2Exception("FILE NOT FOUNT :"+srcFile.getCanonicalPath(),
					100));

		if (!CheckFileSize(srcFile, szFileExt)) {
			throw new Exception(IN2ExceptionUtil.makeIN2Exception("FILE TOO BIG : FILE_SIZE ="+srcFile.length(),
					108));
		}

		return DocToXML.parseToString(srcFile, szFileExt);
	}

	public static String getTextFromDORXml(String szDORXml) throws Exception {

		DORStringExtractor extractor = new DORStringExtractor();
		// Uses the same newline separator as docToText, so remote and local text output match.
		extractor.m_seperator = "\n";
		return extractor.parseDORXML(szDORXml);
	}

	/**
	 * DOR Text 추출을 위해 TAG 가 제거된 텍스트로 출력하는 함수 별도의 TAG 가 제거된 파일 출력을 위한 API 함수
	 */
	public static String docToDORText(File srcFile) throws Exception {
		return docToDORText(srcFile, null);
	}

	public static String docToDORText(File srcFile, String szFileExt)
			throws Exception {
		if (!isInitiated())
			throw new Exception(
					"Initiates first using setConfigFile() function.");

		if (!srcFile.exists())
			throw new FileNotFoundException(srcFile.getCanonicalPath());

		String result = DocToXML.parseToString(srcFile, szFileExt);

		if (result == null)
			return null;

		DORStringExtractor extractor = new DORStringExtractor();

		return extractor.parseDORXML(result);
	}

	/**
	 * Keeps the extractor's default separator, like docToDORText.
	 */
	public static String getDORTextFromDORXml(String xmlString) throws Exception {
		DORStringExtractor extractor = new DORStringExtractor();

		return extractor.parseDORXML(xmlString);
	}

	/**
	 * DIR 을 읽어서 하위 폴더까지 DIR 안에 있는 파일들을 처리하는 함수
	 */

	public void processDir(File directoryNews, File directoryTaget) {
		// listFiles returns null for a non-directory or on an I/O error; the walk then ends
		// quietly for that branch.
		File filesOrDir[] = directoryNews.listFiles();
		if (filesOrDir == null)
			return;
		for (int i = 0; i < filesOrDir.length; i++) {
			File fileOrDir = filesOrDir[i];
			if (fileOrDir.isDirectory()) {
				processDir(fileOrDir, directoryTaget);
			} else {
				processFile(fileOrDir, directoryTaget);
			}
			// A collection is requested after each entry, whether it is a file or a subdirectory.
			System.gc();
		}
	}

	
	public void processFile(File file, File taget) {
		try {
			// After 20000 successful conversions the whole JVM exits with status 0, ending any
			// walk still in progress.
			if (totaldoc >= 20000) {
				System.exit(0);
			}
			String m_srcName = file.getName();
			String m_szSrcPath = file.getParent();
			String targetFile=null;
			
			if(taget!=null){
				// The source parent path, relative or absolute as given, is appended under the
				// target, so the tree is mirrored. Example: target "/out" and parent "docs/a" give
				// "/out/docs/a". With no target, output goes beside the source file and no
				// directories are created.
				targetFile = taget.getCanonicalPath()+"/"+m_szSrcPath;
			}else{
				targetFile = m_szSrcPath;
			}
			
			
			File targetPath = new File(targetFile);
			if(taget!=null){
				targetPath.mkdirs();
			}

			File target = new File(targetFile, m_srcName + ".txt");

			System.out.println("[" + totaldoc + "]File Convert "
					+ target.getCanonicalPath());
			// Goes remote when a stub is held; the extension is taken from the file name either
			// way.
			String result = docToDORXml(file);
			 result = getTextFromDORXml(result);
			
			FileUtil.String2File(result, target,"UTF-8");
			// Counts only files written successfully; a failure prints its trace and the walk
			// moves on to the next file.
			totaldoc++;

		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
		}
	}

	// 변환된 문서 수
	public static int totaldoc = 0;
	public static void main(String[] args) throws Exception {
		// The config path is resolved against the working directory.
		String szConfPath = "../conf/in2docfilter.ini";
		if (args.length < 1) {
			System.out.println("Useage : java com.fentario.docfilter.DocFilter filename [xml]");
			return;
		}

		try {
			DocFilter df= new DocFilter();
	 		setConfigFile(new File(szConfPath));
			File oFile = new File(args[0]);
			if (!oFile.exists()) {
				System.out.println("not found file or Directory --" + args[0]);
				System.exit(-1);
			}

			if (oFile.isFile()) {
				// For a single file the second argument selects XML output; for a directory it
				// names the target root, and more than two arguments make the directory branch do
				// nothing.
				if (args.length == 2 && "xml".equalsIgnoreCase(args[1])) {
					FileUtil.String2File(docToDORXml(oFile), new File(oFile
						.getCanonicalPath()
						+ ".xml"), "UTF-8");
				} else {
					FileUtil.String2File(docToText(oFile), new File(oFile
							.getCanonicalPath()
							+ ".txt"), "UTF-8");
				}
			}else{
				if(args.length == 1){
					 df.processDir(oFile,null);	
				}else if(args.length == 2){
					 df.processDir(oFile,new File(args[1]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
