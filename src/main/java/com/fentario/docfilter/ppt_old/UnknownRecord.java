package com.fentario.docfilter.ppt_old;

public class UnknownRecord extends Record {
	public UnknownRecord(short recid, int size, byte[] data) {}
	public String getText() { return ""; }
}
