package com.fentario.docfilter.doc;

public class WordDocument {
	public static void WordToText(String source, java.io.Writer out) throws Exception {}
}
