package com.fentario.htmlfilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Parser;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * <b>HtmlFilter</b>
 * 
 * <ul>HTML 에서 태그 및 특수 문자들을 제거하여, 콘텐트 텍스트만 추출하는 클래스.</ul>
 * <ul>HTML 을 트리 구조로 표현하고, 트리 구조를 왼쪽 자식 노드부터 오른쪽 형제 노드로 깊이 우선 방식으로
 * 순회하면서 텍스트 노드만 스트링으로 저장한다.</ul>
 * <ul>[주의] 웹 페이지가 아주 크거나 복잡할 경우, Java Stack Overflow 를 발생시킬 수 있으므로, JVM 옵션처럼
 * 설정해야 함.</ul>
 * <ul>-Xss1024k  --- 쓰레드당 스택 사이즈</ul>
 * <ul>-Xmx512m     --- 최대 메모리 사이즈</ul>
 * 
 */
public class HtmlFilter {

	/**
	 * 
	 */
	public HtmlFilter() {
		
	}
	
	/**
	 * 
	 * @param properties
	 */
	public HtmlFilter(Properties properties) {
		// Without DEFAULT_ENCODING the field keeps "EUC-KR". A null properties object throws
		// NullPointerException.
		defaultEncoding = properties.getProperty("DEFAULT_ENCODING", defaultEncoding);
	}

	/**
	 * HTML 파일에서 콘텐트를 추출한다.
	 * 
	 * @param html
	 *            HTML 파일
	 * @return filterHtml() 호출 후, 에러가 없으면 추출된 콘텐트 스트링을 반환하고, 에러가 있으면 null 을 반환한다.
	 *         에러가 있는 경우, getLastErrorMessage() 로 에러메시지를 얻을 수 있다.
	 * @throws IOException
	 *             파일 리딩 관련한 예외
	 * @see #getLastErrorMessage()
	 */
	public String filterHtml(final File html) throws IOException {

		InputStream is = null;

		try {

			// Reset on every call, so a message left over from an earlier call is never reported.
			lastErrorMessage = msg_error_unknown;

			if (html == null) {
				lastErrorMessage = "null HTML file";
				return null;
			}

			// The cast below needs a length that fits in an int array. The IOException here
			// bypasses the RuntimeException catch, so the message is set first.
			if (html.length() > Integer.MAX_VALUE) { // 2GB 넘는 파일 처리 못하도록 방어
				lastErrorMessage = "file size too big";
				throw new IOException("file size too big");
			}

			byte[] buffer = new byte[(int) html.length()];

			is = new BufferedInputStream(new FileInputStream(html));
			// An empty file gives a zero-length buffer, and read returns 0, which passes the check
			// below.
			int read = is.read(buffer);

			// length() is read again, so a file that changed size since the buffer was sized is
			// rejected.
			if (read != html.length()) {
				lastErrorMessage = "file length and bytes read are different";
				throw new IOException("file length and bytes read are different");
			}

			// Real action!
			return filterHtml(buffer);

		} catch (RuntimeException re) {

			lastErrorMessage = re.getMessage();
			re.printStackTrace(System.err);

			return null;

		} finally {

			// A failing close throws IOException from the finally block, replacing the result.
			if (is != null) is.close();
		}
	}

	/**
	 * HTML byte array 에서 콘텐트를 추출한다.
	 * 
	 * @param html
	 *            HTML byte array
	 * @return filterHtml() 호출 후, 에러가 없으면 추출된 콘텐트 스트링을 반환하고, 에러가 있으면 null 을 반환한다.
	 *         에러가 있는 경우, getLastErrorMessage() 로 에러메시지를 얻을 수 있다.
	 * @see org.htmlparser.lexer.Page#getEncoding()
	 * @see HtmlEncodingFinder#findEncoding(byte[])
	 * @see #getLastErrorMessage()
	 * 
	 */
	public String filterHtml(final byte[] html) {

		String buffer = null;

		try {

			lastErrorMessage = msg_error_unknown;

			if (html == null) {
				lastErrorMessage = "null HTML byte array";
				return null;
			}
			
			// 문서에서 문자 인코딩을 찾고, 찾지 못하면 기본 인코딩을 사용한다.
			HtmlEncodingFinder encodingFinder = new HtmlEncodingFinder();
			String encoding = encodingFinder.findEncoding(html);
			
			// A null or empty result falls back to defaultEncoding.
			if (encoding == null || encoding.equals(""))
				encoding = defaultEncoding;
			

			// An unknown charset name throws UnsupportedEncodingException. Undecodable bytes
			// become replacement characters without an error.
			buffer = new String(html, encoding);

			// Real action!
			return filterHtml(buffer);

		} catch (UnsupportedEncodingException uee) {

			lastErrorMessage = uee.getMessage();
			return null;

		} catch (RuntimeException re) {

			lastErrorMessage = re.getMessage();
			re.printStackTrace(System.err);

			return null;
			
		}
	}
	
	/**
	 * HTML String 에서 콘텐트를 추출한다.
	 * 
	 * @param html
	 *            HTML String
	 * @return filterHtml() 호출 후, 에러가 없으면 추출된 콘텐트 스트링을 반환하고, 에러가 있으면 null 을 반환한다.
	 *         에러가 있는 경우, getLastErrorMessage() 로 에러메시지를 얻을 수 있다.
	 * @see #getLastErrorMessage()
	 * 
	 */
	public String filterHtml(String html) {

		lastErrorMessage = msg_error_unknown;

		// if HTML is null, return null immediately.
		if (html == null) {
			lastErrorMessage = "null HTML string";
			return null;
		}

		try {

			NodeList rootNodeList;
			
			rootNodeList = makeTreeStructure(html);
			// makeTreeStructure has already set lastErrorMessage.
			if (rootNodeList == null) return null;

			StringBuffer buffer = new StringBuffer();
			filterTreeStructure(rootNodeList, buffer, 0);

			String output = null;
			output = buffer.toString();
			output = compressWhitespace(output);

			return output;

		} catch (StackOverflowError soe) {

			lastErrorMessage = "stack overflow";

			return null;

		} catch (RuntimeException re) {

			lastErrorMessage = re.getMessage();
			re.printStackTrace(System.err);

			return null;

		}
	}

	/**
	 * 가장 최근에 에러가 난 원인을 반환한다.
	 * 
	 * @return 에러 메시지
	 */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	/**
	 * HTML 문자열을 트리 구조로 표현한다. 트리 구조는 NodeList 객체의 계층화로서 표현된다.
	 * 
	 * @param html
	 *            HTML 문자열
	 * @return 트리 구조를 나타내는 NodeList 객체. 트리 구조를 표현하는 과정에서 에러가 있으면 null 을 반환한다.
	 *         에러가 있는 경우, getLastErrorMessage() 로 에러메시지를 얻을 수 있다.
	 * @see #filterHtml(String)
	 * @see #getLastErrorMessage()
	 */
	NodeList makeTreeStructure(String html) {

		NodeList nodeList = null;

		try {

			// Preprocessing runs inside the try, so a runtime failure in a regex also ends in
			// null.
			html = preprocess(html);

			Parser parser = new Parser();

			// Actual Parsing
			try {
				
				parser.setInputHTML(html);

				// With a null filter, the parser returns the whole top-level node list.
				nodeList = parser.parse(null);
				
			} catch (ParserException pe) {

				lastErrorMessage = pe.getMessage();

				return null;
			}

		} catch (RuntimeException re) {

			lastErrorMessage = re.getMessage();

			return null;
		}

		return nodeList;
	}

	/**
	 * HTML 문자열 사전 처리
	 * 
	 * 주석 태그와 script 태그는 제거한다.
	 * @param html HTML 문자열
	 * @return 사전 처리된 HTML 문자열
	 * @see #makeTreeStructure(String)
	 */
	String preprocess(String html) {

		String preprocessed = html;
		
		// Comments go first, so a script tag inside a comment is removed with the comment and
		// comment text cannot start a script match.
		preprocessed = replaceAll(preprocessed, pattern_comment, "");
		preprocessed = replaceAll(preprocessed, pattern_script, "");
		
		// This must run before '\n' turns into a space below, or the line breaks inside pre are
		// lost.
		preprocessed = preprocessPreTag(preprocessed);
		// Inline tags are stripped from the string because every text node is later wrapped in
		// spaces. "ab<span>c</span>d" would otherwise give "ab c d" instead of "abcd".
		preprocessed = peelInlineTags(preprocessed);
		
		// Get rid of all '\r' chars.
		preprocessed = replaceAll(preprocessed, pattern_return, "");
		// Turn all '\n' chars into spaces, as a browser does.
		preprocessed = replaceAll(preprocessed, pattern_newline, " ");
		// Recover a '\n' char from a '<br>' tag.
		preprocessed = replaceAll(preprocessed, pattern_br, "\n");

		// title 태그는 발라낸다.
		preprocessed = replaceAll(preprocessed, pattern_title, "");

		// HTML 문서에 xml namespace 가 있으면 제거한다.
		// <?xml:namespace prefix = o /> 등을 발라낸다.
		preprocessed = replaceAll(preprocessed, pattern_xmlnamespace, "");
		
		return preprocessed;
	}

	/**
	 * pre 태그 사전 처리
	 * 
	 * pre 태그 안의 '\n' 문자들을 '<br>' 태그들로 대체한다.
	 * 그렇게 하면, '\n' 문자를 공백으로 바꾸고, '<br>' 태그로부터 '\n' 문자를 만드는 단계에서, pre 태그 처리를 따로 하지 않고도
	 * '\n' 이 추가된다.
	 * @param html HTML 문자열
	 * @return pre 태그가 사전 처리된 HTML 문자열
	 * @see #preprocess(String)
	 */
	String preprocessPreTag(String html) {
		
		Matcher m1 = null, m2 = null;
		
		m1 = pattern_pre.matcher(html);
		// m1 scans the unchanged input while html is rewritten. Each replacement drops its own pre
		// tags, so replaceFirst always hits the next unprocessed block, keeping the two in step.
		// Example: "<pre>a\nb</pre>" becomes "<br>a<br>b<br>".
		while (m1.find()) {
			
			String pre_content = m1.group(2); // '\n' 등이 포함되어 있는 텍스트 노드
			
			pre_content = replaceAll(pre_content, pattern_newline, "<br>");
			
			// pre 태그 안이 시작이면 <br> 붙인다.
			pre_content = "<br>" + pre_content;
			// pre 태그 안이 끝이면, <br> 붙인다. 
			pre_content = pre_content + "<br>";
			
			// 남아 있는 첫 번째 pre 태그를 처리된 내용으로 대체한다.
			m2= pattern_pre.matcher(html);
			// quoteReplacement keeps '$' and '\' in the pre text literal instead of being read as
			// group references.
			html = m2.replaceFirst(Matcher.quoteReplacement(pre_content));

		}
		
		return html;
	}

	/**
	 * 인라인 태그들을 발라내는 사전 처리
	 * 
	 * a, span, img 와 같은 인라인 태그들은 그 안에 '\r', '\n' 등과 같은 공백 문자들이 들어있을 수 있으므로
	 * 이 문자열 수준에서 처리한다. 따라서, 그들을 제거한다.
	 * @param html HTML 문자열
	 * @return 인라인 태그들이 발라내어진 HTML 문자열
	 * @see #preprocess(String)
	 */
	String peelInlineTags(String html) {
		
		// 인라인 태그 <a> 와 </a> 제거
		html = replaceAll(html, pattern_a_start, "");
		html = replaceAll(html, pattern_a_end, "");

		// 인라인 태그 <span ...> 와 </span> 제거
		html = replaceAll(html, pattern_span_start, "");
		html = replaceAll(html, pattern_span_end, "");
		
		// 인라인 태그 <img ...> 제거
		html = replaceAll(html, pattern_img, "");
		
		return html;
	}
	
	/**
	 * 트리 구조에서 텍스트를 추출한다.
	 * 
	 * @param nodeList
	 *            트리 구조. 그 안에 모든 텍스트 노드들이 포함되어 있다.
	 * @param filteredNodes
	 *            텍스트 추출 버퍼
	 * @param level
	 *            Recursive 레벨
	 * @see #filterHtml(String)
	 */
	void filterTreeStructure(final NodeList nodeList,
			StringBuffer filteredNodes, int level) {

		for (int i = 0; i <= nodeList.size() - 1; i++) {

			try {

				org.htmlparser.Node node = nodeList.elementAt(i);

				if (node instanceof org.htmlparser.nodes.TextNode) {

					boolean prefix_eol = false; // '\n' for prefix
					boolean postfix_eol = false; // '\n' for postfix

					org.htmlparser.Node parent_node = node.getParent();

					// In the case that the given text node should be enclosed
					// with newlines
					if (shouldBeEnclosedWithNewlines(parent_node)) {

						// Need to add '\n' before this node
						if (i == 0) prefix_eol = true;

						// Need to add '\n' after this node
						if (i == nodeList.size() - 1) postfix_eol = true;
					}

					String raw_content = ((org.htmlparser.nodes.TextNode) node)
							.getText();

					// Decode HTML character reference
					raw_content = decodeCharacterReferences(raw_content);

					// If '\n' is needed, add '\n' char before this raw node.
					if (prefix_eol) filteredNodes.append("\n");

					// Append a space char in order to enclose this node
					// content with spaces.
					// In the case of no spaces between two raw words or
					// tags...
					//
					// Ex: A'\n'B --> A B
					// Ex: A<br>B --> A B
					filteredNodes.append(" " + raw_content + " ");

					// If '\n' was needed, add '\n' char after this raw node.
					if (postfix_eol) filteredNodes.append("\n");

				} else {

					// If the tag is a HTML style tag, ignore it.
					if (node instanceof org.htmlparser.tags.StyleTag) continue;

					boolean prefix_eol = false; // '\n' for prefix
					boolean postfix_eol = false; // '\n' for postfix

					org.htmlparser.Node parent_node = node.getParent();

					// In the case that the given node should be enclosed
					// with newlines
					if (shouldBeEnclosedWithNewlines(parent_node)) {

						// Need to add '\n' before this node
						if (i == 0) prefix_eol = true;

						// Need to add '\n' after this node
						if (i == nodeList.size() - 1) postfix_eol = true;
					}

					// If '\n' is needed, add '\n' char before this raw node.
					if (prefix_eol) filteredNodes.append("\n");

					// Leaf tags have no children, and getChildren returns null for them.
					if (node.getChildren() != null) {
						filterTreeStructure(node.getChildren(), filteredNodes,
								level + 1);
					}

					// If '\n' was needed, add '\n' char after this node and its children.
					if (postfix_eol) filteredNodes.append("\n");
				}

			} catch (RuntimeException re) {

				// A failing node is skipped and the loop goes on. lastErrorMessage is not set, so
				// the caller still gets text without that node.
				re.printStackTrace(System.err);
			}
		}
	}

	/**
	 * parentNode 에 따라 태그들을 발라낼 때 자식 노드를 '\n' 로 둘러싸야 할 것과 그렇지 않은 것을 구분한다.
	 * 
	 * @param parentNode
	 *            부모 노드 객체
	 * @return 부모 노드가 TITLE 태그, P 태그, H(1, 2, 3, 4, 5, 6) 태그, UL/DL/OL/LI 류 태그, DIV 태그,
	 *         FORM 태그, TD 태그 중 하나면 true 를 반환하고, 그렇지 않으면 false 를 반환한다.
	 */
	boolean shouldBeEnclosedWithNewlines(
			final org.htmlparser.Node parentNode) {

		// A null parent fails every instanceof, so top-level nodes never get newlines.
		if (parentNode instanceof org.htmlparser.tags.TitleTag
				|| parentNode instanceof org.htmlparser.tags.ParagraphTag
				|| parentNode instanceof org.htmlparser.tags.HeadingTag

				|| parentNode instanceof org.htmlparser.tags.Bullet
				|| parentNode instanceof org.htmlparser.tags.DefinitionListBullet

				|| parentNode instanceof org.htmlparser.tags.Div
				|| parentNode instanceof org.htmlparser.tags.FormTag

				|| parentNode instanceof org.htmlparser.tags.TableColumn) {

			return true;
		}

		return false;
	}

	/**
	 * 문자 참조를 문자로 대체한다.
	 * 
	 * The ampersand can also be followed by the international scientific
	 * symbol, pound (#). Together with decimal digits, this represents the
	 * Decimal Unicode model for characters. The decimal unicode model, allows
	 * any character in the Unicode character set to be represented by a number.
	 * The ampersand, the number symbol, a decimal number, and a semicolon
	 * sequence form character entity.
	 * 
	 * @param html
	 *            HTML String
	 * @return 특수 문자가 대체된 HTML String
	 */
	String decodeCharacterReferences(String html) {

		String result_html = html;

		result_html = replaceAll(result_html, pattern_nbsp, " ");
		result_html = replaceAll(result_html, pattern_lt, "<");
		result_html = replaceAll(result_html, pattern_gt, ">");
		result_html = replaceAll(result_html, pattern_apos, "'");
		result_html = replaceAll(result_html, pattern_quot, "\"");

		// 그 이외 숫자로 된 문자 참조는 제거한다.
		Matcher m = pattern_ncr.matcher(result_html);
		// Numeric references are removed, not decoded, e.g. "&#8217;" becomes "". Hex forms like
		// "&#x41;" do not match and stay as text.
		result_html = m.replaceAll("");

		// '&amp;' goes last, so that an escaped '&amp;lt;' stays '&lt;'.
		result_html = replaceAll(result_html, pattern_amp, "&");

		return result_html;
	}

	/**
	 * 연속된 whitespace 들을 하나로 줄이고, \n 를 capture 한다.
	 * 
	 * @see java.util.regex.Pattern#DOTALL
	 * @see java.util.regex.Pattern#MULTILINE
	 */
	String compressWhitespace(String rawText) {

		String compressedText = rawText;

		// Compress Whitespace
		// Replace tabs with a single space, remove spaces around newlines,
		// and roll up 2 or more newlines to 1.

		// Ex: A'\t'B --> A(space)B
		// Ex: A(space)(space)B --> A(space)B
		compressedText = replaceAll(compressedText, pattern_tab, " ");

		// 중복된 '\n' 을 없애기 전에 먼저 공백이 남아 있는 상태에서 줄 처리를 한다.
		compressedText = replaceAll(compressedText, pattern_spacednewline,
				"\n");
		compressedText = replaceAll(compressedText, pattern_multinewline, "\n");
		compressedText = replaceAll(compressedText, pattern_multispace, " ");

		// Remove beginning whitespace (trim whitespace from beginning and end
		// of content)
		compressedText = compressedText.trim();

		// Put '\n' back at the end
		compressedText += "\n";

		return compressedText;
	}

	/**
	 * Java.util.regex.Pattern 을 그대로 사용하기 위해 만든 재정의 함수
	 * 
	 * @param html
	 *            대상 HTML 스트링
	 * @param p
	 *            Pattern 객체
	 * @param replaceWith
	 *            대체 스트링
	 * @return 타겟 tag/text 가 모두 대체된 HTML 스트링
	 */
	String replaceAll(String html, Pattern p, String replaceWith) {

		String result_html = null;

		Matcher m = p.matcher(html);
		// replaceWith is a replacement string, so '$' and '\' would be special. Every caller here
		// passes plain text without them.
		result_html = m.replaceAll(replaceWith);

		return result_html;
	}
	
	/**
	 * 디버깅을 위한 초기화 
	 */
	static void debugInitialize () {
		
		try {
			
			// Nothing is opened unless debug is set before this call. debugGetOutputWriter returns
			// null otherwise.
			if (debug) {
				debugOutputWriter = new PrintWriter(new OutputStreamWriter(
						new FileOutputStream(debugOutputFile),
						Charset.forName("UTF-8"))); 
			}

		} catch (FileNotFoundException fnfe) {

			if (debug) {

				fnfe.printStackTrace(System.err);
			}
		}
	}

	/**
	 * 디버깅 출력을 위한 파일 writer 를 반환한다.
	 */
	static PrintWriter debugGetOutputWriter() {
		
		return debugOutputWriter;
	}

	/**
	 * 디버깅 출력 파일이 놓일 디렉터리를 설정한다.
	 */
	static void debugSetOutputDirectory(File directory) {
		
		debugOutputDirectory = directory;
		// Only the directory changes and the file name is kept. Call this before debugInitialize,
		// or the writer opens the old path.
		debugOutputFile = new File(debugOutputDirectory, debugOutputFile.getName());
	}
	
	private final static String msg_error_unknown = "unknown error";

	private final static Pattern pattern_nbsp = Pattern.compile("&nbsp;");
	private final static Pattern pattern_amp = Pattern.compile("&amp;");
	private final static Pattern pattern_lt = Pattern.compile("&lt;");
	private final static Pattern pattern_gt = Pattern.compile("&gt;");
	private final static Pattern pattern_apos = Pattern.compile("&apos;");
	private final static Pattern pattern_quot = Pattern.compile("&quot;");
	private final static Pattern pattern_ncr = Pattern.compile("&#[0-9]+?;");

	private final static Pattern pattern_tab = Pattern.compile("\\t");
	private final static Pattern pattern_return = Pattern.compile("\\r");
	private final static Pattern pattern_newline = Pattern.compile("\\n");
	private final static Pattern pattern_spacednewline = Pattern
			.compile(" *\n *");
	/**
	 * Matches two or more newlines. A single '\n' is left as is.
	 */
	private final static Pattern pattern_multinewline = Pattern
			.compile("\n\n\n*");
	/**
	 * Two spaces followed by any number more, so only runs of two or more are touched.
	 */
	private final static Pattern pattern_multispace = Pattern.compile("   *");

	private final static Pattern pattern_comment = Pattern.compile(
			"<\\!\\-\\-.*?\\-\\->", Pattern.DOTALL);
	private final static Pattern pattern_script = Pattern.compile(
			"<[sS][cC][rR][iI][pP][tT].*?</[sS][cC][rR][iI][pP][tT]>",
			Pattern.DOTALL);
	private final static Pattern pattern_pre = Pattern.compile(
			"(<[pP][rR][eE]>)(.*?)(</[pP][rR][eE]>)", Pattern.DOTALL);
	/**
	 * Only "<br>", "<br/>" and "<br />" become '\n'. A br tag with attributes stays a tag.
	 */
	private final static Pattern pattern_br = Pattern.compile("<[bB][rR]>|<[bB][rR]\\s*?/>", Pattern.DOTALL);
	
	private final static Pattern pattern_a_start = Pattern.compile("<[aA]>|<[aA]\\s+?.*?>", Pattern.DOTALL);
	private final static Pattern pattern_a_end = Pattern.compile("</[aA]>");
	
	private final static Pattern pattern_span_start = Pattern.compile("<[sS][pP][aA][nN]>|<[sS][pP][aA][nN]\\s+?.*?>", Pattern.DOTALL);
	private final static Pattern pattern_span_end = Pattern.compile("</[sS][pP][aA][nN]>");
	
	/**
	 * Whitespace is required after "img", so a bare "<img>" is left for the parser.
	 */
	private final static Pattern pattern_img = Pattern.compile("<[iI][mM][gG]\\s+?.*?>", Pattern.DOTALL);

	private final static Pattern pattern_title = Pattern.compile(
			"<[tT][iI][tT][lL][eE].*?</[tT][iI][tT][lL][eE]>", Pattern.DOTALL);

	// HTML 문서 안의 xml namespace 선언 (<?xml:... />)
	private final static Pattern pattern_xmlnamespace = Pattern.compile("<\\?xml\\:.*?/>", Pattern.DOTALL);



	/**
	 * 디버깅을 위한 지역 변수 및 함수 
	 */
	static boolean debug = false;
	private static File debugOutputDirectory = new File("test_data");
	/**
	 * The file name is "debug_htmlfilter.txt".
	 */
	private static File debugOutputFile = new File(debugOutputDirectory, "debug_" + HtmlFilter.class.getSimpleName().toLowerCase() +".txt");
	private static PrintWriter debugOutputWriter = null;
	
	// 기본 문자 인코딩 값 
	private String defaultEncoding = "EUC-KR";
	
	/**
	 * This holds "unknown error" until a filterHtml call sets something else.
	 */
	private String lastErrorMessage = msg_error_unknown;
	
}
