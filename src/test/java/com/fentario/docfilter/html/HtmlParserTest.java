package com.fentario.docfilter.html;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fentario.docfilter.TestConf;
import com.fentario.docfilter.util.FileUtil;

public class HtmlParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parseHtmlThenTxt2xml() throws Exception {
		TestConf.load(tmp.getRoot());
		File html = TestConf.write(tmp.getRoot(), "page.html",
			"<html><head><style>p {color:red}</style><script>var x = 1;</script></head>"
			+ "<body><p>첫 번째 문단 &amp; text</p><p>Second <b>bold</b> line</p></body></html>");
		File txt = new File(tmp.getRoot(), "page.txt");
		File xml = new File(tmp.getRoot(), "page.xml");
		assertTrue(HtmlParser.parse_html(html.getPath(), txt.getPath()));
		assertFalse("the source file is closed", TestConf.openFiles().contains(html.getCanonicalPath()));
		String text = FileUtil.File2String(txt.getPath(), "UTF-8");
		assertTrue(text, text.contains("첫 번째 문단") && text.contains("Second"));
		assertFalse(text, text.contains("color") || text.contains("var x"));

		assertTrue(HtmlParser.html_txt2xml(html.getPath(), "html", txt.getPath(), xml.getPath()));
		String out = FileUtil.File2String(xml.getPath(), "UTF-8");
		assertTrue(out, out.contains("<DORM-EXT>html</DORM-EXT>") && out.contains("첫 번째 문단"));
		assertTrue(out, out.matches("(?s).*<DORM-TEXT>\\d+ [^<]*Second.*"));
		assertFalse("the text file is removed", txt.exists());
		assertFalse(HtmlParser.parse_html(new File(tmp.getRoot(), "none.html").getPath(), txt.getPath()));
	}
}
