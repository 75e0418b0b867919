/*
 * Holds a text string tagged with a single-character type and an integer GID, each replaceable
 * through its setter.
 */
package com.fentario.docfilter.office2007.pptx;

public class PptxData {
	private char type;
	private String text ; 
	/**
	 * Stays 0 unless setGID is called, since the constructor leaves it unset.
	 */
	private int gid = 0;
	
	public PptxData(char type,String text){
		this.type = type ;
		this.text = text ;
	}
	public void setType(char type){
		this.type = type;
	}
	
	public void setGID(int gid){
		this.gid = gid;
	}

	public char getType() {
		return type;
	}

	public void setText(String text){
		this.text = text ;
	}
	
	public String getText() {
		return text;
	}
	
	public int getGID(){
		return this.gid;
	}
	
}
