/*
 * Builds a list with one string for each si element, in document order, by joining the text of its
 * t elements. The si, rPh and t flags track where the parser is in the element nesting. The text
 * buffer gathers character data across calls and is emptied at each closing si. processSAX runs
 * the whole parse and fills the list that getStringList returns.
 */
package com.fentario.docfilter.office2007.xlsx;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * xlsx의 SharedString.xml 파일을 파싱한다.
 */
public class ParserGetSharedString extends DefaultHandler{
	// xlsx의 si 정보를 담고 있는 ArrayList
	private ArrayList<String> alString = new ArrayList<String>();
	private boolean si = false;
	private boolean t = false;
	private boolean rPh = false;
	private StringBuffer text = new StringBuffer();
	
	/**
	 * SharedString
	 * @return si 정보를 담고 있는 ArrayList
	 */
	public ArrayList<String> getStringList(){
	return alString;
	}
	
	@Override
	public void startElement(String nameSpace, String localName, String qName, Attributes attrs){
	
	if (qName.equals("si")){
	  si=true;
	}
	if(qName.equals("rPh")){
	  rPh=true;
	}
	// Text is collected only inside si and outside rPh, so t runs nested in rPh are skipped and
	// only the other t runs of the entry are kept.
	if(si && !rPh && qName.equals("t")){
	  t=true;
	}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException{
	if(t){
		  text.append(ch, start, length);
	}
	}	
	@Override
	public void endElement(String nameSpace, String localName, String qName){
	
	if (qName.equals("si")){
		// Each closing si adds exactly one entry, even an empty string when it held no t, so list
		// positions keep matching si order; clearing the buffer keeps the next entry's text
		// separate.
		alString.add(text.toString());
		text.delete(0 , text.length() );
		si=false;
	  }
	if(qName.equals("t")){
		t=false;
		
	  }
	if(qName.equals("rPh")){
		rPh=false;
	  }
	
	}
	
	public void processSAX(String fileName) throws Exception {
		InputSource input = new InputSource(
				new FileInputStream(new File(fileName)));
	
		SAXParserFactory spf = SAXParserFactory.newInstance( );
		// 외부 엔티티 해석을 막는다
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser( );
		// ParserAdapter wraps the factory's older Parser interface so that this handler can
		// receive its callbacks as a ContentHandler.
		org.xml.sax.helpers.ParserAdapter pa = new org.xml.sax.helpers.ParserAdapter(sp.getParser());
		pa.setContentHandler(this);
		try { pa.parse(input); } finally { input.getByteStream().close(); }
	}	
}
