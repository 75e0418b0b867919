/*
 * Unpacks an archive into a new, randomly named subdirectory of a given extract path and reports
 * each regular file found there as its canonical path and size. Dhk_init sets the DocFilter
 * configuration file. getExtract refills the hp list by walking the new directory and keeps that
 * directory in extract_path. Dhk_clearFile later passes extract_path to
 * dehenkenParser.clearTempFile, so clearing must follow the extraction it belongs to.
 */
package com.fentario.docfilter.zip;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.dehenken.dehenkenParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class DHKMfx2_JNI {

	private String extract_path = null;
	/**
	 * Filled by processFile during a directory walk and cleared before each new walk, so earlier
	 * results don't carry over.
	 */
	private ArrayList<PairStringInt> hp = new ArrayList<PairStringInt>();
	
	public DHKMfx2_JNI(){} 
	
	public boolean Dhk_init(String conffile) {
		try {
			DocFilter.setConfigFile(new File(conffile));
		} catch(Exception e) {
			return false;
		}
		return true;
	}
	
	public void setOutputCharSet(String Charset) {
	}
	private void processDir(File directoryNews)
	{
		File [] filesOrDir= directoryNews.listFiles();
		for (int i = 0; i < filesOrDir.length; ++i) {
			File fileOrDir= filesOrDir[i];
			if(fileOrDir.isDirectory()){
				processDir(fileOrDir);
			} else{
				processFile(fileOrDir);
			}
		}
	}
	
	private void processFile(File file){
		try {
			hp.add(new PairStringInt(file.getCanonicalPath(), (int)file.length()));
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public PairStringInt[] getExtract(String Target, String ExtractPath) {
		PairStringInt[] ps = null;
		try {
			Random rand = new Random(System.currentTimeMillis());
			// The directory name is two random ints passed through Math.abs and joined by an
			// underscore, with the generator seeded from the current time.
			String tempdir= Math.abs(rand.nextInt()) + "_" + Math.abs(rand.nextInt());
			
			extract_path = new File(ExtractPath, tempdir).getCanonicalPath();
			System.out.println(extract_path);
			dehenkenParser.ExtractZip(Target, extract_path);
			hp.clear();
			processDir(new File(extract_path));
			// Any exception before this point leaves ps null, and main checks for that before
			// printing.
			ps = new PairStringInt[hp.size()];
			for (int i=0; i<hp.size(); i++)
				ps[i] = hp.get(i);
			return ps; 
		} catch (Exception e){
			e.printStackTrace();
		}
		return ps;
	}
	
	public void Dhk_clearFile() {
		try {
			dehenkenParser.clearTempFile(extract_path);
		} catch (Exception e) { 
		}
	}

	public static void main(String[] args){
		DHKMfx2_JNI dhk = new DHKMfx2_JNI();
		dhk.Dhk_init("../conf/in2docfilter.ini");
		
		for (int j=0; j<1; j++) {
			synchronized(dhk){
				PairStringInt[] returnPath = dhk.getExtract(args.length > 0 ? args[0] : "c:\\temp\\Ichitaro-jtd-kor.rar", "../temp");
				if (returnPath!=null)
				{
					for (int i=0; i<returnPath.length; i++)
						System.out.println(returnPath[i]._string + "[" + returnPath[i]._int + "]");
					System.out.println("Total file count =" + returnPath.length);
				}
				dhk.Dhk_clearFile();
				returnPath = null;
			}
		}
	}
}
