/*
 * Registers two external parsers by extension, cp for .abc and sort for .abd, each with its own
 * $IN/$OUT parameter order. A later setConfig still takes effect, shown by the xls size limit
 * giving code 108. Each extension is converted by its own program: cp keeps the line order and
 * sort orders the lines. The test needs /usr/bin/cp and /usr/bin/sort.
 */
package com.fentario.docfilter.External;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;
import com.syrovia.util.IN2ExceptionUtil;

public class ExternalFilterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void twoExternalParsersEachRunTheirOwn() throws Exception {
		TestConf.load(tmp.getRoot(),
				"EXTERNAL_PARSER.1.EXTENTION=abc", "EXTERNAL_PARSER.1.PATH=/usr/bin/cp",
				"EXTERNAL_PARSER.1.PARAM=$IN $OUT", "EXTERNAL_PARSER.1.ENCODING=UTF-8",
				"EXTERNAL_PARSER.2.EXTENTION=abd", "EXTERNAL_PARSER.2.PATH=/usr/bin/sort",
				"EXTERNAL_PARSER.2.PARAM=-o $OUT $IN", "EXTERNAL_PARSER.2.ENCODING=UTF-8");
		// setConfig re-reads the settings; the parsers already registered do not stop it
		DocFilter.setConfig("EXCEL.MAX.FILE.SIZE", "10");
		try {
			DocFilter.docToDORXml(TestConf.write(tmp.getRoot(), "big.xls", "more than ten bytes"));
			fail();
		} catch (Exception e) {
			assertEquals("108", IN2ExceptionUtil.getIN2Exception(e)[0]);
		}
		String text = "b <second>\na first\n";
		assertEquals("b <second>\na first\n", DocFilter.docToText(TestConf.write(tmp.getRoot(), "x.abc", text)));
		// sort puts "a first" before "b <second>", which shows the .abd file went through the
		// second parser and not the first.
		assertEquals("a first\nb <second>\n", DocFilter.docToText(TestConf.write(tmp.getRoot(), "x.abd", text)));
	}
}
