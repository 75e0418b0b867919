/*
 * Writes small XML files and checks that DocFilter puts each piece of element text on its own line
 * and marks the DOR XML with the xml extension. A second test checks that an ill-formed file
 * raises an error whose message names the xml step.
 */
package com.fentario.docfilter.xml;

import static org.junit.Assert.*;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void nestedElementsGiveTextsInOrder() throws Exception {
		TestConf.load(tmp.getRoot());
		File f = TestConf.write(tmp.getRoot(), "a.xml", "<?xml version=\"1.0\"?>\n<doc id=\"skip\">\n  <title>First &amp; one</title>\n"
				+ "  <body><p>second <b>bold</b> tail</p>\n  <p/></body>\n</doc>\n");
		// The attribute value and the empty <p/> give nothing; the mixed content "second
		// <b>bold</b> tail" gives three trimmed lines, and &amp; is decoded.
		assertEquals("First & one\nsecond\nbold\ntail\n", DocFilter.docToText(f));
		assertTrue(DocFilter.docToDORXml(f).contains("<DORM-EXT>xml</DORM-EXT>"));
	}

	@Test
	public void malformedFails() throws Exception {
		TestConf.load(tmp.getRoot());
		// <a> is never closed before </doc>.
		File f = TestConf.write(tmp.getRoot(), "bad.xml", "<doc><a>text</doc>");
		try {
			DocFilter.docToText(f);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("xml => xml fail"));
		}
	}
}
