/*
 * Extracts slide text from a binary PowerPoint file into XML by listening to the records read from
 * its "PowerPoint Document" stream. ppt2xml opens the file and hands that stream to an
 * EventRecordFactory with this object as listener. It closes the PPTXMLMaker when the stream is
 * done. processRecord keeps a running slide number in instance fields, driven by record ids. It
 * passes each cleaned text line, tagged with that number, to PPTXMLMaker. Because this state lives
 * on the instance, a parser works on one file at a time, and initialize resets it before each
 * file.
 */
package com.fentario.docfilter.ppt_old;

import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Example program that shows ppt read example
 * 
 */

public class PPTParser implements ERFListener {
	
	private File srcFile = null;
	private File trgFile = null;
	
	private PPTXMLMaker pptXMLMaker;
	private int m_noSlide;
	private short parentRecId;
	/**
	 * Record ids that processRecord stores in parentRecId whenever one of them is read.
	 */
	private static final short[] PARENT_REC_ID = {
		0x03E8, // DOC
		0x03EE, // SLIDE
		0x03F0, // NOTES
		0x03F2, //
		0x03F8, //
		0x03FA, //
		0x03FF, // 
		0x0407, //
		0x0409, //
		0x0413, //
		0x0414, // 
		0x07D0, // LIST
		0x07D5, //
		0x0FC8, //
		0x0FF0, //
		0x0FF5, // 
		0x1772,	//
	};
	
	
	/**
	 * Exact strings that isTrash drops: template prompts and outline level labels in Korean and
	 * English, plus asterisks. The leading empty string also drops tokens that trim to nothing.
	 */
	private static final String[] trashWords = { "",
		"마스터 제목 스타일 편집",
		"마스터 부제목 스타일 편집",
		"마스터 제목 유형 편집",
		"마스터 부제목 유형 편집<",
		"마스터 부제목 유형 편집",
		". 마스터 제목 유형을 편집하려면 누르십시오",
		"마스터 제목 유형을 편집하려면 누르십시오.",
		"마스터 문자열 유형 편집",
		"마스터 문자열 유형을 편집하려면 누르십시오.",
		"마스터 문자열 유형 편집 둘째 수준 셋째 수준 넷째 수준 다섯째 수준",
		"마스터 문자열 유형을 편집하려면 누르십시오. 둘째 수준 세째 수준 네째 수준 다섯째 수준",
		"마스터 텍스트 스타일을 편집합니다",
		"마스터 텍스트 스타일을 편집합니다 둘째 수준 셋째 수준 넷째 수준 다섯째 수준",
		"제목 유형을 지정하십시오",
		"문자열 유형을 지정하십시오",
		"둘째 수준",
		"세째 수준",
		"네째 수준",
		"다섯째 수준",
		"셋째 수준",
		"넷째 수준",
		
		"*",
		"**",
		
		"Click to edit Master title style",
		"Click to edit Master text styles Second level Third level Fourth level Fifth level",
		"Click to edit Master subtitle style",
		"Click to edit Master text styles",
		"Click to edit Master notes styles",
		"Click to edit chapter subtitle",
		"Click to edit chapter title",
		"Slide Title",
		"Body Text",
		"Second level",
		"Third level",
		"Fourth level",
		"Fifth level",
		"Second Level",
		"Third Level",
		"Fourth Level",
		"Fifth Level"
		};
	
	/**
	 * 멤버 변수를 초기화한다
	 */
	private void initialize() {
		// Reset per file so a reused parser, as in main, starts counting slides from zero.
		m_noSlide = 0;
		parentRecId = 0;
	}
	
	private static void DebugConsole (String szMsg )
	{
		System.out.println(szMsg);
	}
	
	/**
	 * ppt 2 xml로 변환한다
	 * @param source
	 * @param target
	 * @return true if successful, false otherwise
	 */
	public boolean ppt2xml(String source, String target)
	{
		FileInputStream fin = null;
		POIFSFileSystem poifs = null;
		InputStream din = null;
		boolean result = true;
		try {
			initialize();
			srcFile = new File(source);
			trgFile = new File(target);
			
			fin = new FileInputStream(srcFile);
			poifs = new POIFSFileSystem(fin);
			// Only this stream of the compound file is read; a file without it throws and ends in
			// the failure branch.
			din = poifs.createDocumentInputStream("PowerPoint Document");
			pptXMLMaker = new PPTXMLMaker(srcFile, trgFile);

			EventRecordFactory recordFactory = new EventRecordFactory();
			// Every record goes to processRecord, which always returns true, so the whole stream
			// is read.
			recordFactory.registerListener(this);
			recordFactory.processRecords(din);
			
			pptXMLMaker.close();
		} catch (Exception e) {
			PrintStream errorOut = null;
			try {
				// The stack trace goes to a file beside the source, for example deck.ppt.err. A
				// failure to write it is ignored, and the method still returns false.
				errorOut = new PrintStream(new FileOutputStream(srcFile + ".err"));
				e.printStackTrace(errorOut);
			} catch (Exception e2) {
			} finally {
				if (errorOut != null) {
					try {errorOut.close();}
					catch  (Exception fe) {}
				}
			}
			result = false;
		} finally {
			if (din != null) {
				try {din.close();din = null;} catch (IOException e) {din = null;} finally {din = null;}
			}
			if (fin != null) {
				try {fin.close();fin = null;}catch (IOException e) {fin = null;} finally {fin = null;}
			}
		}
		return result;
	}

	boolean bCount = false;
	
	public boolean processRecord(Record record) {
		short recid = record.getSid();

		if (isParent (recid)) 
			parentRecId = recid;

		// Slide numbering works like this: id 1000 resets the number to 0, and ids 2000 and 0xFD9
		// turn counting on. Id 1035 turns counting off, and each 1011 adds one only while counting
		// is on. For example, the sequence 2000, 1011, 1011 tags the text that follows with slide
		// 2.
		switch (recid) {
		
			case 4000:

				// Id 4000 is read as a TextCharsAtom; its text is written one line at a time.
				TextCharsAtom rec = (TextCharsAtom) record;
				String text = rec.getText();
				// Splits on carriage returns. StringTokenizer skips the empty pieces between
				// consecutive returns, so each token is one line before cleaning.
				StringTokenizer st = new StringTokenizer(text, new String (new char[] {'\r'}));
				while(st.hasMoreTokens())
				{
					String token = st.nextToken();
					token = pptTrim(token);
					if (isTrash(token))
						continue;
					
					DebugConsole ("type=4000, slide=" + m_noSlide +",text=" +token);
					
					pptXMLMaker.writeText(token, String.valueOf(m_noSlide));
				}
				break;
				
			case 4008:
				
				// Same line handling as the case above, for text held in a TextBytesAtom.
				TextBytesAtom recB = (TextBytesAtom) record;
				String strB = recB.getText();
				StringTokenizer stB = new StringTokenizer(strB, new String (new char[] {'\r'}));
				
				while(stB.hasMoreTokens()) {
					
					String tokenB = stB.nextToken();
					tokenB = pptTrim(tokenB);
					
					if (isTrash(tokenB))
						continue;
					DebugConsole ("type=4000, slide=" + m_noSlide +",text=" +tokenB);
					pptXMLMaker.writeText(tokenB, String.valueOf(m_noSlide));
					
				}
				break;

			case 1000:
				m_noSlide = 0;
				DebugConsole ("type="+recid+", slide=" +m_noSlide);
				pptXMLMaker.resetText();
				break;
				
			case 2000:
				bCount = true;
				DebugConsole ("type="+recid+", slide=" +m_noSlide );
				break;
				
			case 1011:
				if (bCount) m_noSlide++;
				DebugConsole ("type="+recid+", slide=" +m_noSlide +",bCount=" + bCount);
				break;
				
			case 1035:
				bCount = false;
				DebugConsole ("type="+recid+", slide=" +m_noSlide );
				break;
			
			// These two ids switch the maker between object mode and text mode for the text
			// written after them.
			case 0x040C:
				pptXMLMaker.setTextMode(PPTXMLMaker.MODE_OBJECT);
				break;
				
			case 0xFD9:
				bCount = true;
				DebugConsole ("type=4057, slide=" +m_noSlide);
				break;
				
			case 0xff0:
				pptXMLMaker.setTextMode(PPTXMLMaker.MODE_TEXT);
				break;
			default:
				break;
		}
		
		DebugConsole ("type="+recid+", slide=" +m_noSlide );
		return true;

	}
	
	/**
	 * The match is exact and case sensitive, so a prompt with any extra words is kept.
	 */
	private boolean isTrash(String word) {
		
		for (int i=0; i < trashWords.length; i++)
			if (word.equals(trashWords[i]))
				return true;
		
		return false;
	}
	
	// replaces vertical tabs and '?' with blanks, escapes for XML and trims
	private String pptTrim (String str) {
		str = doReplace (str, new String (new char[] {11}),  " ");
		str = doReplace (str,"?", " ");
		str = StrUtil.cvtToXMLString(str);
		str = str.trim();
		
		return str;
	}
	
	private boolean isParent(short recid) {
		for (int i=0; i < PARENT_REC_ID.length; i++)
			if (PARENT_REC_ID[i] == recid)
				return true;
	
		return false;
	}
	
	/**
	 * Replaces each non-overlapping occurrence from left to right, copying the gap before it and
	 * then the replacement. For example, doReplace("a?b?", "?", " ") copies "a", " ", "b", " " and
	 * stops with iStart 4, equal to the length. Nothing trails, so the result is "a b ".
	 */
	private String doReplace(String sSource, String sToReplace, String sReplaceWith) {
		int iStart = 0;
		int iPos = 0;
		int iReplLength = sToReplace.length();
		int iSourceLength = sSource.length();

		StringBuffer sb = new StringBuffer();
		while ((iStart < iSourceLength) &&
				((iPos = sSource.indexOf(sToReplace, iStart)) > -1)) {
			if (iPos > iStart) {
				sb.append(sSource.substring(iStart, iPos));
			}
			sb.append(sReplaceWith);
			iStart = iPos + iReplLength;
		}
		if (iStart < iSourceLength) {
			sb.append(sSource.substring(iStart));
		}

		return sb.toString();
	}
	
	/**
	 * Takes one file or a directory in args[0]. Every directory entry is tried, and each output is
	 * written next to its input with .xml appended.
	 */
	public static void main(String[] args) {
		
		PPTParser pptParser = new PPTParser();
		
		File inputFile = new File(args[0]);
		File[] files = null;
		
		if (inputFile.isDirectory()) {
			files = inputFile.listFiles();
		} else {
			files = new File[1];
			files[0] = inputFile;
		}
		 
		long startTime = System.currentTimeMillis();

		for (int i = 0; i < files.length; i++) {
			
			if( pptParser.ppt2xml(files[i].getAbsolutePath(), files[i]+".xml")) 
				System.out.println("ppt => xml..........success");
			else
				System.out.println("ppt => xml..........fail");

		}

		long endTime = System.currentTimeMillis();
		
		// Times are in seconds, taken from the millisecond clock difference divided by 1000.
		System.out.println("Running Time : " + (double)(endTime - startTime)/1000);
		System.out.println("Num of File  : " + files.length);
		System.out.println("Time / File  : " + (double)(endTime - startTime)/files.length/1000);
		
	}

}
