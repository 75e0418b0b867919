package com.fentario.docfilter.xml;

public class XMLParser {
	public static boolean parse_xml(String source, String target) throws Exception { return false; }
}
