package com.fentario.docfilter;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocFilterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void txtToTextAndDORXml() throws Exception {
		TestConf.load(tmp.getRoot());
		File f = TestConf.write(tmp.getRoot(), "a.txt", "first  line\n\n----\nsecond <line>\n");
		String xml = DocFilter.docToDORXml(f);
		assertTrue(xml, xml.contains("<DORM-TEXT>1 first line</DORM-TEXT>"));
		assertTrue(xml, xml.contains("<DORM-TEXT>4 second &lt;line&gt;</DORM-TEXT>"));
		assertFalse(xml, xml.contains("----"));
		String text = DocFilter.docToText(f);
		assertTrue(text, text.contains("first line") && text.contains("second <line>"));
	}
}
