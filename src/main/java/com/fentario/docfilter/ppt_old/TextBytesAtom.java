/*
 * A record holding single-byte text; getText decodes the first size bytes as ISO-8859-1, one char
 * per byte.
 */
package com.fentario.docfilter.ppt_old;

import java.nio.charset.StandardCharsets;

/**
 * TextBytesAtom (4008): 한 바이트가 한 글자(ISO-8859-1)인 텍스트
 */
public class TextBytesAtom extends Record {
	public TextBytesAtom(short recid, int size, byte[] data) {
		super(recid, size, data);
	}

	public String getText() {
		return new String(data, 0, size, StandardCharsets.ISO_8859_1);
	}
}
