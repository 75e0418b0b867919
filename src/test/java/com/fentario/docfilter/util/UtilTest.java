package com.fentario.docfilter.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fentario.docfilter.TestConf;

public class UtilTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void strUtilCountsReplacesAndCutsAtBothEnds() throws Exception {
		assertEquals(1, StrUtil.getCharCnt("a,b,", "a"));
		assertEquals(2, StrUtil.getCharCnt(",a,b", ","));
		assertEquals("$REQUIRE$apple pie", StrUtil.replaceOpr("+apple pie", false));
		assertEquals("+apple pie", StrUtil.replaceOpr("$REQUIRE$apple pie", true));
		assertEquals("ad", StrUtil.deleteRangeStr("abcd", 1, 3));
		assertEquals("a", StrUtil.deleteRangeStr("abcd", 1, 4));
		assertEquals("bc", StrUtil.subStr("abc", 1, 3));
		assertEquals("a^2 b^1 c", StrUtil.searchWordWeight(2, "a b c", " ", " ", 0));
	}

	@Test
	public void xmlTextKeepsCharactersBeyondTheBasicPlane() {
		assertEquals("a\uD83D\uDE00&lt;b x", StrUtil.cvtToXMLString("a\uD83D\uDE00<b\uD83Dx"));
		assertEquals("a\uD83D\uDE00  ", FilterUtil.replace_invalid("a\uD83D\uDE00\u0001\uDE00", ' '));
	}

	@Test
	public void htmlTagRemoverKeepsTextAndDropsUnclosedLastScript() throws Exception {
		String text = HtmlTagRemover.removeHTML("<p>keep</p><script>var a;</script><p>text</p>\n<script>var b;\n");
		assertTrue(text, text.contains("keep") && text.contains("text"));
		assertFalse(text, text.contains("var a") || text.contains("var b"));
		assertEquals("xy", HtmlTagRemover.removeHTML("<b>x</b>y"));
		assertEquals("plain words\nmore words", HtmlTagRemover.removeHTML("plain words<br>more words", 0));
		text = HtmlTagRemover.removeHTML("lead text<b>bold words</b> tail", 0);
		assertTrue(text, text.startsWith("lead text") && text.contains("bold words"));
	}

	@Test
	public void fileUtilReadsWritesAndRenamesWithoutLoss() throws Exception {
		Assume.assumeTrue(new File("/proc/self/fd").isDirectory());
		File f = tmp.newFile("a.txt");
		FileUtil.writeByteIntoFile("one\ntwo".getBytes("UTF-8"), f);
		assertEquals("one\ntwo\n", FileUtil.readLines(f));
		assertEquals("one\ntwo", new String(FileUtil.readFileIntoByte(f), "UTF-8"));
		assertEquals("one\ntwo", FileUtil.readBytes(f));
		assertFalse(TestConf.openFiles().contains(f.getCanonicalPath()));

		try {
			FileUtil.rename(f, new File(tmp.getRoot(), "missing/b.txt"));
			fail("the copy into a missing folder cannot be written");
		} catch (IOException e) {
		}
		assertEquals("one\ntwo", FileUtil.File2String(f, "UTF-8"));
		String cells = "<DORM-DOCUMENT-BODY>\r\n\t<DORM-CELL>0,1,1,0 a cell with a long text in it</DORM-CELL>\r\n</DORM-DOCUMENT-BODY>";
		FileUtil.String2File(cells, f, "UTF-8");
		assertEquals(cells, FileUtil.File2String(f, "UTF-8", 5));

		for (String name : new String[] { "slide10.xml", "slide2.xml", "notes2.xml", "readme.xml" })
			tmp.newFile(name);
		String dir = tmp.getRoot().getPath();
		assertEquals(Arrays.asList(dir + "/readme.xml", dir + "/notes2.xml", dir + "/slide2.xml", dir + "/slide10.xml"),
			FileUtil.getFilePathListSorted(dir, "*.xml"));
	}

	@Test
	public void childWritingMuchToStandardErrorEnds() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		int ret;
		try {
			ret = SafeRuntimeExec.executeProgram(new String[] { "sh", "-c", "head -c 200000 /dev/zero | tr '\\0' e >&2; echo done" },
				null, tmp.getRoot(), 20);
		} finally {
			System.setOut(out);
		}
		assertEquals(0, ret);
		assertTrue(printed.toString().contains("done"));
	}
}
