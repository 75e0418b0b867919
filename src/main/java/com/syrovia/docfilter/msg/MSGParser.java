package com.syrovia.docfilter.msg;

public class MSGParser {
	public static boolean msg2xml(String source, String target) throws Exception { return false; }
}
