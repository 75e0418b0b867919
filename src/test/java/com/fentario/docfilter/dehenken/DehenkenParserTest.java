package com.fentario.docfilter.dehenken;

import static org.junit.Assert.*;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;
import com.fentario.docfilter.util.FileUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DehenkenParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void txtAndHtmlThroughEngine() throws Exception {
		// SETFILTER.<ext>=DEHENKEN sends that extension to the engine set by DEHENKEN_PARSER,
		// which is a stub here.
		TestConf.load(tmp.getRoot(), "SETFILTER.txt=DEHENKEN", "SETFILTER.html=DEHENKEN");
		File txt = TestConf.write(tmp.getRoot(), "a.txt", "first  line\n\nsecond <x>\n");
		String xml = DocFilter.docToDORXml(txt);
		assertTrue(xml, xml.contains("<DORM-TEXT>3 second &lt;x&gt;</DORM-TEXT>"));
		assertTrue(DocFilter.docToText(txt).contains("first line"));

		File html = TestConf.write(tmp.getRoot(), "b.html",
				"<html><head><script>go()</script></head><body><p>Hello &amp; world</p><p>bye</p></body></html>");
		String text = DocFilter.docToText(html);
		assertTrue(text, text.contains("Hello & world") && text.contains("bye"));
		assertFalse(text, text.contains("<p>") || text.contains("go()"));
	}

	@Test
	public void jtdUtf16Text() throws Exception {
		TestConf.load(tmp.getRoot(), "SETFILTER.jtd=DEHENKEN");
		File jtd = new File(tmp.getRoot(), "c.jtd");
		// Written as UTF-16LE with no byte order mark.
		FileUtil.ByteArray2File("一太郎 문서\n둘째 줄".getBytes("UTF-16LE"), jtd);
		String text = DocFilter.docToText(jtd);
		assertTrue(text, text.contains("一太郎 문서") && text.contains("둘째 줄"));
	}

	@Test
	public void unsetEngineFails() throws Exception {
		// An empty engine path must fail with a message containing "does not exist".
		TestConf.load(tmp.getRoot(), "DEHENKEN_PARSER=");
		File txt = TestConf.write(tmp.getRoot(), "a.txt", "text");
		try {
			dehenkenParser.txt2xml(txt.getPath(), new File(tmp.getRoot(), "a.xml").getPath(), "txt");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
		}
	}
}
