/*
 * A record holding UTF-16LE text; getText decodes the first size bytes, two per char, so size 10
 * gives 5 chars.
 */
package com.fentario.docfilter.ppt_old;

import java.nio.charset.StandardCharsets;

/**
 * TextCharsAtom (4000): 유니코드(UTF-16LE) 텍스트
 */
public class TextCharsAtom extends Record {
	public TextCharsAtom(short recid, int size, byte[] data) {
		super(recid, size, data);
	}

	public String getText() {
		return new String(data, 0, size, StandardCharsets.UTF_16LE);
	}
}
