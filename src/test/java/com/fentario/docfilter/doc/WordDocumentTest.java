package com.fentario.docfilter.doc;

import static org.junit.Assert.*;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** table.doc: LibreOffice 가 만든 Word 97 문서 (문단, 2x2 표, 하이퍼링크 필드가 있는 문단) */
public class WordDocumentTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File doc() throws Exception {
		// Loaded from the test resources next to this class.
		return new File(getClass().getResource("table.doc").toURI());
	}

	@Test
	public void docToTextAndDORXml() throws Exception {
		// With 0 the whole document is read, up to paragraph 8.
		TestConf.load(tmp.getRoot(), "DOC.LAST_PARAGRAPH=0");
		String text = DocFilter.docToText(doc());
		assertTrue(text, text.contains("Quarterly report & summary") && text.contains("Figs"));
		String xml = DocFilter.docToDORXml(doc());
		assertTrue(xml, xml.contains("<DORM-TEXT>1 Quarterly report &amp; summary</DORM-TEXT>"));
		// Table cells share the paragraph numbering, so cells run from 2 to 6 and the closing
		// paragraph is 8.
		assertTrue(xml, xml.contains("<DORM-CELL>2 Apples</DORM-CELL>"));
		assertTrue(xml, xml.contains("<DORM-CELL>6 Figs</DORM-CELL>"));
		// 필드 코드(0x13 ~ 0x14)는 빠지고 결과 글자만 남는다
		assertTrue(xml, xml.contains("<DORM-TEXT>8 Closing words, see the site now</DORM-TEXT>"));
	}

	@Test
	public void lastParagraphStopsEarly() throws Exception {
		// With 2, reading stops after number 2, so the later cells and the closing paragraph are
		// absent.
		TestConf.load(tmp.getRoot(), "DOC.LAST_PARAGRAPH=2");
		String xml = DocFilter.docToDORXml(doc());
		assertTrue(xml, xml.contains("<DORM-CELL>2 Apples</DORM-CELL>"));
		assertFalse(xml, xml.contains("Pears") || xml.contains("Closing"));
	}
}
