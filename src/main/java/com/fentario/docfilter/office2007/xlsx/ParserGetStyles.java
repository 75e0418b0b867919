package com.fentario.docfilter.office2007.xlsx;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class ParserGetStyles extends DefaultHandler{
	
	/**
	 * 컨텐츠에 적용되는 <border> 배열을 가져오기 위한 클래스이다.
	 */
	
	/* 컨텐츠 적용 판단을 위한 플래그 */
	boolean border = false;
	boolean style = false;	
	
	/**
	 * border Array를 저장하는  Arraylist
	 */
	private ArrayList<Character> alBorder = new ArrayList<Character>();
	
	/**
	 * 컨텐츠 적용되는 border Array를 저장하는  Arraylist
	 */
	private ArrayList<Character> als = new ArrayList<Character>();
	
	boolean cellXfs = false;

	boolean xf = false;

	StringBuffer wstring = new StringBuffer();
	
	/**
	 * 컨텐츠에 적용되는 border를 판단하기 위한 함수
	 * @return als -> 컨텐츠에 적용되는 border를 가지고 있는 ArrayList
	 */
	public ArrayList<Character> getBorderIDList(){
		return als;
	}
	
	@Override
	public void startElement(String nameSpace, String localName, String qName, Attributes attrs) {
		
		if(qName.equals("border")){
			border=true;
			style=true;
		}
		// A border counts as 'c' only if every left/right/top/bottom child has a style attribute.
		// One missing style marks the whole border 't'.
		if(border && (qName.equals("left") || qName.equals("right") || qName.equals("top") || qName.equals("bottom"))){ 
			if(attrs.getValue("style")==null){
				style=false;
			}
		}

		
 		/**
 		*  cellXfs 태그 안에 있는 Xf 라는 태그를 가져오기 위한 조건문
 		*/
		
 		if(qName.equals("cellXfs")){
 			cellXfs=true;
 		}
 		
 		// borderId indexes alBorder, so this relies on the border elements appearing earlier in
 		// the file than cellXfs. Otherwise alBorder is still empty and nothing is added.
 		if(cellXfs && qName.equals("xf")){
 		
 			if(attrs.getValue("borderId")!=null){
 				
 				/**
 				* 컨텐츠에 적용되는 border 이면 arraylist에 추가
 				*/
 				int index=0;
 				
 				// A non-numeric borderId throws NumberFormatException and ends the parse.
 				index = Integer.parseInt(attrs.getValue("borderId"));
 				
 				// An out-of-range id adds nothing, so als can be shorter than the xf count.
 				if(index < alBorder.size())
 					als.add(alBorder.get(index));
 				
 			}
 		}
 		
	}	

	@Override
	public void endElement(String nameSpace, String localName, String qName){
 
  
/** 
  * 현재 border 가 컨텐츠에 포함되는지 판단하기 위해 if 문 비교
  */
		if(qName.equals("border")){
			
			if(style){
				// One character per border element, in document order, so position n matches
				// borderId n.
				alBorder.add('c');
				style=false;
			}
			else 
				alBorder.add('t');
				
			border=false;
			
		}
		
		/**
		 *  cellXfs tag 이면 false.
		 */
		if(qName.equals("cellXfs")){
			cellXfs=false;
		}		
		
	}
		
	/**
	 * xlsx  파일 확장자의 Styles.xml  파일 파싱
	 * 
	 */

	 public void processSAX(String fileName) throws Exception {
		 InputSource input = new InputSource(
					new FileInputStream(new File(fileName)));
		 
			SAXParserFactory spf = SAXParserFactory.newInstance( );
			// 외부 엔티티 해석을 막는다
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser( );
			org.xml.sax.helpers.ParserAdapter pa = new org.xml.sax.helpers.ParserAdapter(sp.getParser());
			pa.setContentHandler(this);
			try { pa.parse(input); } finally { input.getByteStream().close(); }
	}
}
