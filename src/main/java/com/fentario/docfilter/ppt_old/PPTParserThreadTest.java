/*
 * Starts five threads, each with its own PPTParser, to convert numbered files named from args[0]
 * minus its last four characters. For a.ppt, the threads read a0.ppt to a4.ppt.
 */
package com.fentario.docfilter.ppt_old;

/**
 * Class for testing of multi thread issue.
 * <P>
 *
 */

public class PPTParserThreadTest extends Thread {
	
	private String fileName;	

	public PPTParserThreadTest (String fileName) {
		this.fileName = fileName;
	}
	
	public void run () {
		PPTParser parser = new PPTParser ();
		parser.ppt2xml(fileName, fileName + ".xml");
	}
	
	public static void main (String[] args) {
		
		PPTParserThreadTest test = null;
		
		for (int i=0; i<5; i++) {
			test = new PPTParserThreadTest(args[0].substring(0, args[0].length() - 4) + i + ".ppt");
			test.start();
		}
	}

}
