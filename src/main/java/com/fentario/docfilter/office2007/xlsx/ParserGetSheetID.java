/*
 * Reads a workbook XML and collects the name and r:id attributes of each sheet element found
 * inside sheets. They go into two parallel lists in document order. The sheets flag is true only
 * between the opening and closing sheets tags. processSAX must run before the getters return data.
 */
package com.fentario.docfilter.office2007.xlsx;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class ParserGetSheetID extends DefaultHandler{
	
	private ArrayList<String> alSheetName = new ArrayList<String>();
	private ArrayList<String> alSheetID = new ArrayList<String>();
	private boolean sheets = false;
	
	public ArrayList<String> getSheetName(){
		return alSheetName;
	}
	
	public ArrayList<String> getSheetID(){
		return alSheetID;
	}
	
	@Override
	public void startElement(String nameSpace, String localName, String qName, Attributes attrs){
		
		if (qName.equals("sheets")){
		  sheets=true;
		}
		
		if(sheets && qName.equals("sheet")){
		  
		  // Both lists are appended in the same step, so index i in each refers to the same sheet;
		  // an attribute that is absent adds null and keeps that alignment.
		  alSheetName.add(attrs.getValue("name"));
		  alSheetID.add(attrs.getValue("r:id"));
		  
		}		
	}	
	
	@Override
public void endElement(String nameSpace, String localName, String qName){
		
		if (qName.equals("sheets")){
			sheets=false;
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
			// The finally block closes the file stream even when parsing throws.
			try { pa.parse(input); } finally { input.getByteStream().close(); }

	 }
}
