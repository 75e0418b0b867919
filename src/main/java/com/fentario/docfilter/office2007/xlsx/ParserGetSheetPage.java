/*
 * Maps the Id attribute of every Relationship element, at any depth, to its Target attribute.
 * Callers can then look up the target path for an id taken from another file. If an Id appears
 * twice, the later Target replaces the earlier one.
 */
package com.fentario.docfilter.office2007.xlsx;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class ParserGetSheetPage extends DefaultHandler{
	
	private HashMap<String, String> hmSheetPage = new HashMap<String, String>();
	
	public HashMap<String, String> getSheetPage(){
		return hmSheetPage;
	}
	
	@Override
	public void startElement(String nameSpace, String localName, String qName, Attributes attrs){
		
		
		if (qName.equals("Relationship")){
			
		  // HashMap accepts null, so a Relationship without Id or Target is still stored under a
		  // null key or with a null value.
		  hmSheetPage.put(attrs.getValue("Id"), attrs.getValue("Target"));
		  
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
			org.xml.sax.helpers.ParserAdapter pa = new org.xml.sax.helpers.ParserAdapter(sp.getParser());
			pa.setContentHandler(this);
			try { pa.parse(input); } finally { input.getByteStream().close(); }

	 }
}
