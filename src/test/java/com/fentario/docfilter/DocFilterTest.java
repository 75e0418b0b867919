/*
 * Runs DocFilter's entry points end to end on small files written into a JUnit temporary folder,
 * after TestConf.load prepares a configuration there. The cases are plain text to text and DOR
 * XML, the instance library calls, HTML/MHT/RTF, e-mail with an attachment, a POI-built slide
 * show, error codes, and the command-line program started in its own working folder.
 */
package com.fentario.docfilter;

import static org.junit.Assert.*;

import com.fentario.docfilter.util.FileUtil;
import com.syrovia.util.IN2ExceptionUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocFilterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		return TestConf.write(tmp.getRoot(), name, text);
	}

	private static void assertHas(String text, String... words) {
		for (String w : words)
			assertTrue(text, text.contains(w));
	}

	/**
	 * The first element of the decoded exception is its error code, compared below with "101" and
	 * "108".
	 */
	private static String code(Exception e) {
		return IN2ExceptionUtil.getIN2Exception(e)[0];
	}

	@Test
	public void txtToTextAndDORXml() throws Exception {
		TestConf.load(tmp.getRoot());
		File f = write("a.txt", "first  line\n\n----\nsecond <line>\n");
		String xml = DocFilter.docToDORXml(f);
		// DORM-TEXT numbers count source lines. "second <line>" is the fourth line, after an empty
		// line and a dashes-only line, so it gets 4. The double space collapses to one and < is
		// escaped.
		assertHas(xml, "<DORM-EXT>txt</DORM-EXT>", "<DORM-TEXT>1 first line</DORM-TEXT>", "<DORM-TEXT>4 second &lt;line&gt;</DORM-TEXT>");
		assertFalse(xml, xml.contains("----"));
		// docToText returns only the kept lines, each ending in "\n".
		assertEquals("first line\nsecond <line>\n", DocFilter.docToText(f));
	}

	@Test
	public void libraryCalls() throws Exception {
		TestConf.load(tmp.getRoot());
		File f = write("a.text", "one\ntwo\n");
		DocFilter df = new DocFilter();
		String xml = df.objectFilter(f);
		// DOR text puts "/@#@/" after every entry, including the last, while getTextFromDORXml
		// uses a newline.
		assertEquals("one/@#@/two/@#@/", df.xmlExtract(xml));
		assertEquals("one/@#@/two/@#@/", df.stringFilter(f));
		assertEquals("one/@#@/two/@#@/", DocFilter.docToDORText(f));
		assertEquals("one/@#@/two/@#@/", DocFilter.getDORTextFromDORXml(xml));
		assertEquals("one\ntwo\n", DocFilter.getTextFromDORXml(xml));
		File out = new File(tmp.getRoot(), "out.xml");
		df.objectFilterWriteToDisk(f, out);
		assertEquals(xml, FileUtil.File2String(out, "UTF-8"));
		// The file is deleted first, so the true result and the file's existence show that
		// docToDORXml created it anew.
		assertTrue(out.delete() && DocFilter.docToDORXml(f, out) && out.exists());
		assertTrue(DocFilter.bIsDocument(f));
		assertFalse(DocFilter.bIsDocument(new File("a.xyz")));
	}

	@Test
	public void markupAndRtfFormats() throws Exception {
		TestConf.load(tmp.getRoot());
		assertHas(DocFilter.docToText(write("a.html", "<html><head><title>T</title><style>p{}</style></head><body><p>Hello html</p><table><tr><td>cell one</td></tr></table></body></html>")),
				"Hello html", "cell one");
		assertHas(DocFilter.docToDORXml(write("d.mht", "MIME-Version: 1.0\nContent-Type: multipart/related; boundary=\"XX\"\n\n--XX\nContent-Type: text/html; charset=\"utf-8\"\n\n<html><body><p>Hello mht</p></body></html>\n--XX--\n")),
				"<DORM-EXT>mht</DORM-EXT>", "Hello mht");
		String rtf = "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard Hello rtf\\par Second para\\par}";
		assertHas(DocFilter.docToText(write("b.rtf", rtf)), "Hello rtf\nSecond para");
		// a .doc that is not an OLE file goes the rtf way
		assertHas(DocFilter.docToDORXml(write("c.doc", rtf)), "<DORM-EXT>doc</DORM-EXT>", "Second para");
	}

	@Test
	public void emlWithAttachment() throws Exception {
		TestConf.load(tmp.getRoot());
		File f = write("e.eml", "From: Alice <alice@example.com>\nTo: Bob <bob@example.com>\nSubject: Greeting\nMIME-Version: 1.0\n"
				+ "Content-Type: multipart/mixed; boundary=\"BB\"\n\n--BB\nContent-Type: text/plain; charset=utf-8\n\nHello eml body\n"
				+ "--BB\nContent-Type: text/plain; name=\"note.txt\"\nContent-Disposition: attachment; filename=\"note.txt\"\n\nattached note text\n--BB--\n");
		assertHas(DocFilter.docToText(f), "Hello eml body", "attached note text");
	}

	@Test
	public void pptSlideShow() throws Exception {
		TestConf.load(tmp.getRoot());
		SlideShow show = new SlideShow();
		Slide slide = show.createSlide();
		TextBox box = new TextBox();
		box.setText("Hello slide text");
		slide.addShape(box);
		File f = tmp.newFile("s.ppt");
		try (FileOutputStream out = new FileOutputStream(f)) {
			show.write(out);
		}
		assertHas(DocFilter.docToText(f), "Hello slide text");
	}

	@Test
	public void errorCodes() throws Exception {
		// A 10-byte Excel limit makes the 19-byte xls exceed it (code 108), while an unknown
		// extension gives code 101.
		TestConf.load(tmp.getRoot(), "EXCEL.MAX.FILE.SIZE=10");
		try {
			DocFilter.docToText(write("x.unknownext", "text"));
			fail();
		} catch (Exception e) {
			assertEquals("101", code(e));
		}
		try {
			DocFilter.docToDORXml(write("big.xls", "more than ten bytes"));
			fail();
		} catch (Exception e) {
			assertEquals("108", code(e));
			assertHas(e.getMessage(), "FILE TOO BIG");
		}
		// MAX_FILE_SIZE is a shared static field, so it is restored in finally. "four" is 4 bytes,
		// above the limit of 3.
		long max = DocFilter.MAX_FILE_SIZE;
		DocFilter.MAX_FILE_SIZE = 3;
		try {
			DocFilter.docToText(write("big.txt", "four"));
			fail();
		} catch (Exception e) {
			assertEquals("108", code(e));
		} finally {
			DocFilter.MAX_FILE_SIZE = max;
		}
	}

	@Test
	public void commandLine() throws Exception {
		// the program reads ../conf/in2docfilter.ini from its working folder
		File home = tmp.newFolder("home");
		File work = TestConf.home(home);
		File docs = new File(home, "docs");
		new File(docs, "sub").mkdirs();
		File a = TestConf.write(docs, "a.txt", "alpha text\n");
		TestConf.write(new File(docs, "sub"), "b.html", "<p>beta html</p>");

		// Given only a path, the text goes to path + ".txt". With "xml" as a second argument, DOR
		// XML goes to path + ".xml".
		TestConf.run(work, null, DOCFILTER, a.getPath());
		assertEquals("alpha text\n", FileUtil.File2String(a.getPath() + ".txt", "UTF-8"));
		TestConf.run(work, null, DOCFILTER, a.getPath(), "xml");
		assertHas(FileUtil.File2String(a.getPath() + ".xml", "UTF-8"), "<DORM-TEXT>1 alpha text</DORM-TEXT>");
		File c = TestConf.write(docs, "c.txt", "gamma text\n");
		// The com.syrovia DOCFilter main class takes the same arguments and gives the same result.
		TestConf.run(work, null, "com.syrovia.docfilter.DOCFilter", c.getPath(), "xml");
		assertHas(FileUtil.File2String(c.getPath() + ".xml", "UTF-8"), "<DORM-TEXT>1 gamma text</DORM-TEXT>");
		File out = new File(home, "out");
		// Given a folder and an output folder, each file's text lands under the output folder at
		// the source folder's canonical path plus the file name and ".txt".
		TestConf.run(work, null, DOCFILTER, new File(docs, "sub").getPath(), out.getPath());
		File b = new File(out, new File(docs, "sub").getCanonicalPath() + "/b.html.txt");
		assertHas(FileUtil.File2String(b.getPath(), "UTF-8"), "beta html");
	}

	private static final String DOCFILTER = "com.fentario.docfilter.DocFilter";
}
