package com.fentario.docfilter.ppt_old;

public class TextCharsAtom extends Record {
	public TextCharsAtom(short recid, int size, byte[] data) {}
	public String getText() { return ""; }
}
