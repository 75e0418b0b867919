package com.fentario.docfilter.dehenken;

public class dehenkenParser {
	public static void setParser(String parser, String confFile) {}
	public static boolean pdf2xml(String s, String t) throws Exception { return false; }
	public static boolean rtf2xml(String s, String t) throws Exception { return false; }
	public static boolean rtf2xml(String s, String t, String e) throws Exception { return false; }
	public static boolean txt2xml(String s, String t, String e) throws Exception { return false; }
	public static boolean eml2xml(String s, String t) throws Exception { return false; }
	public static boolean htm2xml(String s, String t, String e) throws Exception { return false; }
	public static boolean xml2xml(String s, String t) throws Exception { return false; }
	public static boolean jtd2xml(String s, String t) throws Exception { return false; }
	public static void ExtractZip(String archive, String folder) throws Exception {}
	public static void clearTempFile(String folder) throws Exception {}
}
