package com.fentario.docfilter.doc;

import com.fentario.docfilter.FilterProperties;

import java.io.FileInputStream;
import java.io.Writer;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;

public class WordDocument {
	/**
	 * doc(Word 97~) 파일의 본문을 한 문단에 한 줄로 out 에 쓴다.
	 * 본문 속 특수문자(0x1 그림, 0x7 셀/행 끝, 0x8 도형, 0x13/0x14/0x15 필드 등)는
	 * WordParser 가 찾는 (((0xN))) 표시로 쓴다.
	 */
	public static void WordToText(String source, Writer out) throws Exception {
		FileInputStream in = new FileInputStream(source);
		try {
			Range range = new HWPFDocument(in).getRange();
			int count = range.numParagraphs();
			if(FilterProperties.DOC_LAST_PARAGRAPH > 0 && FilterProperties.DOC_LAST_PARAGRAPH < count)
				count = FilterProperties.DOC_LAST_PARAGRAPH;

			for(int i = 0; i < count; i++) {
				String text = range.getParagraph(i).text();
				StringBuffer sb = new StringBuffer();
				for(int j = 0; j < text.length(); j++) {
					char ch = text.charAt(j);
					if(ch == '\r' || ch == '\n')
						continue;
					if(ch < 0x20 && ch != '\t')
						sb.append("(((0x" + Integer.toHexString(ch) + ")))");
					else
						sb.append(ch);
				}
				out.write(sb.toString());
				out.write("\r\n");
			}
		}
		finally {
			in.close();
		}
	}
}
