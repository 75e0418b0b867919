/*
 * A Swing tool that loads an HTML document from a local file or over HTTP and shows several views
 * of it in tabs. Menu items and the URL field all report to actionPerformed, which routes a file
 * through testFilterFile or a URL through testFilterUrl. Both paths end in processByteArray, which
 * detects the encoding, decodes the bytes, and runs HtmlFilter, htmlparser text extraction and
 * HtmlArticleExtractor. The results fill the text areas, and for URLs processHeaders also fills
 * the Headers tab. All component fields are created in start() before any event can arrive, and
 * most failures are shown in message dialogs rather than thrown.
 */
package com.fentario.htmlfilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.methods.GetMethod;
import org.htmlparser.util.ParserException;

/**
 * HTML 필터를 GUI로 테스트한다.
 */
public class HtmlFilterGuiTester implements ActionListener {

	/**
	 * The path is relative, so the icons only load when the program runs from the directory that
	 * contains it.
	 */
	private static final String icon_path = "src/in2docfilter/com/fentario/htmlfilter/res/";
	
	/** 메인 함수 */
	public static void main(String[] args) {

		// Builds the UI on the event dispatch thread, as Swing requires for creating and changing
		// components.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}
	
	/** GUI 프로그램 시작 */
	private static void createAndShowGUI() {
		
		// 자신의 객체를 생성하고 실행시킨다.
		HtmlFilterGuiTester tester = new HtmlFilterGuiTester();
		// start() assigns every component field that actionPerformed and the processing methods
		// rely on.
		tester.start();
	}
	
	/** 이벤트를 핸들링한다. */
	public void actionPerformed( ActionEvent e ) {
		
		// The source is compared by identity with the fields created in initializeMenus and
		// initializePanel, and an event from any other source is ignored.
		if( e.getSource() == menuItemOpenFile )	onFileOpenFile(e);
		else if( e.getSource() == menuItemOpenUrl )	onFileOpenUrl(e);
		else if( e.getSource() == textField ) onTextField(e);
		else if( e.getSource() == menuItemExit ) System.exit(0);
	}
	
	/** 프로그램을 시작한다. */
	private void start() {
		
		// A failure anywhere in setup ends up in a dialog; if it happens before frame is assigned,
		// the dialog has a null parent and appears centered on the screen.
		try {
			// The look and feel is set before any component is created so that every component
			// picks it up.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());  
			JFrame.setDefaultLookAndFeelDecorated(true);
			
			ImageIcon imageIcon = new ImageIcon(icon_path + "star.png");
	        Image image = imageIcon.getImage(); 
				
			// UI 객체들을 초기화한다.
			frame = new JFrame("HtmlFilterGuiTester");
			// Closing the window ends the JVM, just as File > Exit does.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setIconImage(image);
			
			frame.getContentPane().setLayout(new BorderLayout());
			
			// These run after frame exists because each one attaches to it; the panel takes
			// PAGE_START and the tabs take PAGE_END of the BorderLayout.
			initializeMenus();
			initializePanel();
			initializeTabs();
			
			// pack sizes the window from preferred sizes, chiefly the 1024x768 scroll panes and
			// the 100-column text field.
			frame.pack();
			frame.setVisible(true);
						
		} catch ( Exception e ) {
			
			JOptionPane.showMessageDialog(frame, e.getMessage());
		}
	}
	
	/** 메뉴를 초기화한다. */
	private void initializeMenus() {
		
		JMenuBar menuBar = new JMenuBar();
		
		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
		
		menuItemOpenFile = new JMenuItem("Open File...");
		menuItemOpenFile.setMnemonic(KeyEvent.VK_O);
		// CTRL_MASK makes the shortcut Ctrl+O, alongside the Alt mnemonic.
		menuItemOpenFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		menuItemOpenFile.addActionListener(this);
		
		menuItemOpenUrl= new JMenuItem("Open URL...");
		menuItemOpenUrl.setMnemonic(KeyEvent.VK_U);
		menuItemOpenUrl.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
		menuItemOpenUrl.addActionListener(this);
		
		menuItemExit = new JMenuItem("Exit");
		menuItemExit.setMnemonic(KeyEvent.VK_X);
		// Ctrl+X reaches System.exit through actionPerformed, so it exits without asking.
		menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		menuItemExit.addActionListener(this);
		
		menu.add(menuItemOpenFile);
		menu.add(menuItemOpenUrl);
		menu.addSeparator();
		menu.add(menuItemExit);
		menuBar.add(menu);
	
		frame.setJMenuBar(menuBar);
	}
	
	/** 패널을 초기화한다. */
	private void initializePanel() {
		
		// 패널과 컴포넌트들을 생성한다.
		panel = new JPanel();
		
		// F6 키를 누르면 텍스트 필드를 전체 선택하고 포커스를 준다.
		Action focus = new AbstractAction() {
			public void actionPerformed( ActionEvent e ) {
				// The action is bound in the panel's own action map, so when F6 fires the source
				// is the panel; the check keeps the action from doing anything if it is invoked
				// from elsewhere.
				if( e.getSource() == panel ) {
					textField.selectAll();
					textField.requestFocusInWindow();
				}
			}
		};

		// WHEN_IN_FOCUSED_WINDOW lets F6 work wherever focus sits inside the frame, not only when
		// the panel itself has focus.
		panel.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "focus");
		panel.getActionMap().put("focus", focus);
		
		Icon icon = new ImageIcon(icon_path + "flystar.png");
		
		JLabel label = new JLabel("Enter URL:", icon, JLabel.LEADING);
		label.setPreferredSize(new Dimension(100, 32));
		
		// Pressing Enter in the field fires an action event, which actionPerformed sends to
		// onTextField.
		textField = new JTextField(100);
		textField.addActionListener(this);
		
		panel.add(label);
		panel.add(textField);
		frame.getContentPane().add(panel, BorderLayout.PAGE_START);
		
	}
	
	/** 탭을 초기화한다. */
	private void initializeTabs() {
		
        JTabbedPane tabbedPane = new JTabbedPane();
		
        // Placeholder text that stays until the first document loads.
        textAreaFiltered = new JTextArea("안녕하세요? HTML 필터 GUI 테스트 프로그램입니다.");
        textAreaFiltered.setEditable(false);
        
        textAreaAnalyzed = new JTextArea("안녕하세요? HTML 필터 GUI 테스트 프로그램입니다.");
        textAreaAnalyzed.setEditable(false);
        
        textAreaOriginal = new JTextArea("안녕하세요? HTML 필터 GUI 테스트 프로그램입니다.");
        textAreaOriginal.setEditable(false);
        
        textAreaHeaders = new JTextArea("안녕하세요? HTML 필터 GUI 테스트 프로그램입니다.");
        textAreaHeaders.setEditable(false);
        
        // This area later shows the plain text collected by htmlparser's TextExtractingVisitor.
        textAreaTev = new JTextArea("임시");
        textAreaTev.setEditable(false);
        
        scrollPaneFiltered = new JScrollPane(textAreaFiltered);
        scrollPaneFiltered.setPreferredSize(new Dimension(1024, 768));
        
        scrollPaneAnalyzed = new JScrollPane(textAreaAnalyzed);
        scrollPaneAnalyzed.setPreferredSize(new Dimension(1024, 768));
        
        scrollPaneOriginal = new JScrollPane(textAreaOriginal);
        scrollPaneOriginal.setPreferredSize(new Dimension(1024, 768));
        
        scrollPaneHeaders = new JScrollPane(textAreaHeaders);
        scrollPaneHeaders.setPreferredSize(new Dimension(1024, 768));

        scrollPaneTev = new JScrollPane(textAreaTev);
        scrollPaneTev.setPreferredSize(new Dimension(1024, 768));

        Icon iconFiltered = new ImageIcon(icon_path + "sun.png");
        Icon iconAnalyzed = new ImageIcon(icon_path + "moon.png");
        Icon iconOriginal = new ImageIcon(icon_path + "planet.png");
        Icon iconHeaders = new ImageIcon(icon_path + "meiempty.png");
        
        tabbedPane.addTab("Filtered", iconFiltered, scrollPaneFiltered);
        tabbedPane.addTab("Analyzed", iconAnalyzed, scrollPaneAnalyzed);
        tabbedPane.addTab("Original", iconOriginal, scrollPaneOriginal);
        tabbedPane.addTab("Headers", iconHeaders, scrollPaneHeaders);
        tabbedPane.addTab("TEV", scrollPaneTev);
        
        // The tabs sit at PAGE_END below the URL panel, and the CENTER region stays empty.
        frame.getContentPane().add(tabbedPane, BorderLayout.PAGE_END);
		
	}
	
	/** 일반 파일을 대상으로 문서 필터링을 테스트한다 */
	private void onFileOpenFile( ActionEvent e ) {
		
		FileDialog fileDialog = new FileDialog(frame, "Open File");
		// The dialog is modal, so this call blocks until the user picks a file or cancels.
		fileDialog.show();
		
		String directoryStr = fileDialog.getDirectory();
		String fileStr = fileDialog.getFile();
		
		// Cancelling leaves both values null, and the method returns without changing any tab.
		if( directoryStr == null || fileStr == null ) {
			return;
		}
		
		File directory = new File(directoryStr);
		File file = new File(directory, fileStr);
		
		// Rejects directories and names that do not exist.
		if( !file.isFile() ) {
			JOptionPane.showMessageDialog(frame, "file not found");
			return;
		}
		
		testFilterFile(file);
	}
	
	/** URL을 대상으로 문서 필터링을 테스트한다 */
	private void onFileOpenUrl( ActionEvent e ) {
		
		// Returns null on cancel and an empty string on OK with no input; both are ignored.
		String urlStr = JOptionPane.showInputDialog(frame, "Enter URL:");
		
		if( urlStr == null || urlStr.equals("") ) {
			return;
		}
	
		try {
			
			// The constructor checks only the syntax, so a string without a protocol such as
			// "http:" throws MalformedURLException, which is shown in a dialog.
			URL url = new URL(urlStr);
			testFilterUrl(url);
			
		} catch ( MalformedURLException mue ) {
			
			JOptionPane.showMessageDialog(frame, mue.getMessage());
		}
	}
	
	/** URL을 대상으로 문서 필터링을 테스트한다 */
	private void onTextField( ActionEvent e ) {
		
		// When no action command has been set, JTextField reports its current text, so this is the
		// typed URL.
		String urlStr = e.getActionCommand();
		
		if( urlStr == null || urlStr.equals("") ) {
			return;
		}
	
		try {
			
			URL url = new URL(urlStr);
			testFilterUrl(url);
			
		} catch ( MalformedURLException mue ) {
			
			JOptionPane.showMessageDialog(frame,  mue.getMessage());
		}
	}
	
	/** HTML 필터를 파일을 대상으로 테스트한다. */
	private void testFilterFile( File file ) {
		
		// null means the read failed and a dialog has already been shown.
		byte[] byteArr = convertFileToByteArray(file);
		if( byteArr == null ) return;
		
		processByteArray(byteArr);
	}
	
	/** HTML 필터를 URL을 대상으로 테스트한다. */
	private void testFilterUrl( URL url ) {
		
		// A new client is created for each request, so no connection is reused between loads.
		HttpClient client = new HttpClient();
        HttpMethod method = new GetMethod(url.toString());
 
		try {
			// HTTP Get Method 호출
	        int statusCode = client.executeMethod(method);
	        
	        // A non-200 status only produces a warning; processing continues, so an error page's
	        // body still fills the tabs.
	        if( statusCode != HttpStatus.SC_OK ) {
	        	JOptionPane.showMessageDialog(frame, "method failed: " + method.getStatusLine());
	        }
	
	        // HTTP Header 정보 읽기
	        Header[] requestHeaders = method.getRequestHeaders();
	        // Headers are read after executeMethod has returned, when the response has arrived.
	        Header[] responseHeaders = method.getResponseHeaders();
	        StatusLine statusLine = method.getStatusLine();
	        
	        // HTTP Header 처리
			processHeaders(requestHeaders, responseHeaders, statusLine);
	        
			// HTTP Body 읽기 - 바이트 배열 형태
	        byte[] responseBody = method.getResponseBody();
	        
	        // HTTP Body 처리
	        processByteArray(responseBody);
	        
		} catch ( Exception e ) {
		
			// Network errors and runtime exceptions from processing are reported here, and the
			// tabs keep their previous content.
			JOptionPane.showMessageDialog(frame, e.getMessage());
			
		} finally {
	        // 꼭 꼭 꼭 Http Method 해지
	        method.releaseConnection();
		}
	}	
	
	/** HTTP 헤더를 처리한다. */
	private void processHeaders( Header[] requests, Header[] responses, StatusLine statusLine ) {
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Request Headers:\n\n");
	
		// i <= length - 1 is the same bound as i < length, and an empty array appends nothing.
		for( int i = 0 ; i <= requests.length - 1 ; i++ ) {
			buffer.append("\t" + requests[i]);
		}
		
		buffer.append("\n\n");
		buffer.append("Status Line:\n\n");
		buffer.append("\t" + statusLine);
		buffer.append("\n\n");
		buffer.append("Response Headers:\n\n");
		
		for( int i = 0 ; i <= responses.length - 1 ; i++ ) {
			buffer.append("\t" + responses[i]);
		}
				
		textAreaHeaders.setText(buffer.toString());
		// Moving the caret to 0 scrolls the view back to the top of the text.
		textAreaHeaders.getCaret().setDot(0);
	}
	
	/** 바이트 배열을 처리한다. */
	private void processByteArray( byte[] byteArr ) {
		
		HtmlEncodingFinder encodingFinder;
		HtmlArticleExtractor articleExtractor;
		HtmlFilter htmlFilter;
		String encoding;
		String original;
		String filtered;
		String extract;
		String textInPage;
		
		try {
			
			encodingFinder = new HtmlEncodingFinder();
			// The encoding is guessed from the raw bytes, because the bytes cannot be decoded
			// until it is known.
			encoding = encodingFinder.findEncoding(byteArr);

			if ( encoding == null || encoding.equals("") ) {
				// ISO-8859-1 maps every byte to one character, so this fallback always decodes; an
				// unsupported name returned by the finder raises UnsupportedEncodingException
				// instead.
				encoding = "ISO-8859-1";
			}
			
			original = new String(byteArr, encoding);
			
			htmlFilter = new HtmlFilter();
			filtered = htmlFilter.filterHtml(original);
			
			if ( filtered == null ) {
				// The literal "NULL" makes a filter result of null visible in the tab instead of
				// leaving it blank.
				filtered = "NULL";
			}

			// htmlparser parses the decoded original separately, so the TEV tab does not depend on
			// HtmlFilter's output.
			org.htmlparser.Parser parser = new org.htmlparser.Parser();
			parser.setInputHTML(original);
			
			org.htmlparser.visitors.TextExtractingVisitor visitor = 
			                      new org.htmlparser.visitors.TextExtractingVisitor();
			
			parser.visitAllNodesWith(visitor);
			
			textInPage = visitor.getExtractedText();
			
			articleExtractor = new HtmlArticleExtractor();
			// The raw Map is read by key; a missing TITLE or BODY shows up as "null" through
			// string concatenation.
			Map map = articleExtractor.analyzeContent(original);
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("TITLE:\n\n");
			buffer.append(map.get(HtmlArticleExtractor.TITLE) + "\n\n");
			buffer.append("BODY:\n\n");
			buffer.append(map.get(HtmlArticleExtractor.BODY) + "\n\n");
			extract = buffer.toString();
			
			// The text areas are set only after every step has succeeded, so an exception above
			// leaves all tabs unchanged; the Headers tab is not touched here, so a file load keeps
			// the last URL's headers.
			textAreaFiltered.setText(filtered);
			textAreaFiltered.getCaret().setDot(0);
			textAreaAnalyzed.setText(extract);
			textAreaAnalyzed.getCaret().setDot(0);
			textAreaOriginal.setText(original);
			textAreaOriginal.getCaret().setDot(0);	
			textAreaTev.setText(textInPage);
			textAreaTev.getCaret().setDot(0);
			textAreaFiltered.requestFocusInWindow();
							
		} catch (UnsupportedEncodingException uee) {
			JOptionPane.showMessageDialog(frame, uee.getMessage());
		} catch (ParserException pe) {
			JOptionPane.showMessageDialog(frame, pe.getMessage());
		}
	}
	
	/** 파일을 바이트 배열로 변환한다 */
	private byte[] convertFileToByteArray( File file ) {
		
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		
		try {
			
			byte[] byteArray = null;
			bis = new BufferedInputStream(new FileInputStream(file));
			baos = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks while the ByteArrayOutputStream grows as needed, so the
			// whole file ends up in memory.
			byte[] buffer = new byte[1024];
			int read = -1;
			// read returns -1 at end of stream; an empty file yields a zero-length array, not
			// null.
			while ( (read = bis.read(buffer)) != -1 ) {
			    baos.write(buffer, 0, read);
			}
			byteArray = baos.toByteArray();
			
			return byteArray;
			
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(frame, ioe.getMessage());
			return null;
		} catch (RuntimeException re) {
			JOptionPane.showMessageDialog(frame, re.getMessage());
			return null;
		} finally {
			// Errors while closing are ignored because the bytes have already been copied out.
			try {
				if( bis != null ) bis.close();
				if( baos != null ) baos.close();
			} catch( IOException e ) {}
		}			
	}
	
	// UI 객체들
	private JFrame		frame			= null;		// 메인 창
	/**
	 * These three fields are set in initializeMenus and matched by identity in actionPerformed.
	 */
	private JMenuItem	menuItemOpenFile= null;		// File > Open File ...
	private JMenuItem	menuItemOpenUrl	= null;		// File > Open URL...
	private JMenuItem	menuItemExit	= null;		// File > Exit

	private JPanel		panel			= null;		// URL 입력 패널
	private JTextField  textField		= null;		// URL 입력 텍스트 필드
	
	private JScrollPane scrollPaneFiltered = null;	// 필터링된 결과를 보여 주는 탭
	private JScrollPane scrollPaneAnalyzed = null; 	// 분석된 결과를 보여주는 탭
	private JScrollPane scrollPaneOriginal = null;	// 원본 문서 탭
	private JScrollPane scrollPaneHeaders = null;	// HTTP 헤더 정보 탭
	private JScrollPane scrollPaneTev = null;	// 페이지에서 추출한 텍스트 탭
	
	/**
	 * processByteArray rewrites these areas on each load, and processHeaders rewrites
	 * textAreaHeaders.
	 */
	private JTextArea   textAreaFiltered = null;	// 필터링된 결과를 보여 주는 텍스트 에어리어
	private JTextArea   textAreaAnalyzed = null;	// 분석된 결과를 보여주는 텍스트 에어리어
	private JTextArea	textAreaOriginal = null;	// 원본 문서  텍스트 에어리어
	private JTextArea	textAreaHeaders	 = null;	// HTTP 헤더  텍스트 에어리어
	private JTextArea	textAreaTev	 = null;	// 추출한 텍스트  텍스트 에어리어
}
