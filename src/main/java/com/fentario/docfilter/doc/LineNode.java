/*
 * Holds one line of doc text with its counters and wraps it in the DOR XML element that matches
 * its object kind, so each line ends up as prefix, point, a space, the text, and suffix.
 */
package com.fentario.docfilter.doc;

import com.fentario.docfilter.XMLTagConst;

/**
 * doc 텍스트 한 줄. line 은 이미 XML 치환된 문자열이다.
 */
public class LineNode {
	public int total_line, prg_obj, prg_inline, prg_shape;
	private String line;

	public LineNode(int total_line, int prg_obj, int prg_inline, int prg_shape, String line) {
		this.total_line = total_line;
		this.prg_obj = prg_obj;
		this.prg_inline = prg_inline;
		this.prg_shape = prg_shape;
		this.line = line;
	}

	public String put_tag() {
		return make_tag(Integer.toString(total_line));
	}

	// 줄 번호,인라인 번호,도형 번호
	public String put_tag_mining() {
		return make_tag(total_line + "," + prg_inline + "," + prg_shape);
	}

	private String make_tag(String point) {
		// A prg_obj value that matches none of the four WordParser codes is written as a plain
		// text element.
		switch(prg_obj) {
		case WordParser.CELL:
			return XMLTagConst.XML_CELL_PREV + point + " " + line + XMLTagConst.XML_CELL_NEXT;
		case WordParser.OBJECT:
			return XMLTagConst.XML_OBJECT_PREV + point + " " + line + XMLTagConst.XML_OBJECT_NEXT;
		case WordParser.CHART:
			return XMLTagConst.XML_CHART_PREV + point + " " + line + XMLTagConst.XML_CHART_NEXT;
		case WordParser.IMAGE:
			return XMLTagConst.XML_IMAGE_PREV + point + " " + line + XMLTagConst.XML_IMAGE_NEXT;
		default:
			return XMLTagConst.XML_TEXT_PREV + point + " " + line + XMLTagConst.XML_TEXT_NEXT;
		}
	}
}
