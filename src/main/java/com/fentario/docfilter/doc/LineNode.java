package com.fentario.docfilter.doc;

public class LineNode {
	public int total_line, prg_obj, prg_inline, prg_shape;
	public LineNode(int total_line, int prg_obj, int prg_inline, int prg_shape, String line) {}
	public String put_tag() { return ""; }
	public String put_tag_mining() { return ""; }
}
