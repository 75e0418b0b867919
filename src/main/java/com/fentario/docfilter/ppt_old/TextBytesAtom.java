package com.fentario.docfilter.ppt_old;

public class TextBytesAtom extends Record {
	public TextBytesAtom(short recid, int size, byte[] data) {}
	public String getText() { return ""; }
}
