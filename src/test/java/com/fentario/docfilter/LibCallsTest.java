/*
 * Checks smaller library pieces: OLE detection on a POIFS-written file against a plain text file
 * and a missing file, document file-name checks that include extensions registered for an external
 * parser, and DORStringExtractor joining DORM-TEXT contents with its separator.
 */
package com.fentario.docfilter;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibCallsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void oleFormatTellsOleFromText() throws Exception {
		File ole = new File(tmp.getRoot(), "made.doc");
		// Builds a minimal OLE compound file with a single "Data" stream. The .doc name does not
		// decide the result; the content does.
		POIFSFileSystem fs = new POIFSFileSystem();
		fs.createDocument(new ByteArrayInputStream("hello".getBytes("UTF-8")), "Data");
		try (FileOutputStream out = new FileOutputStream(ole)) {
			fs.writeFilesystem(out);
		}
		assertTrue(OleFormat.bIsOleFormat(ole));
		assertTrue(OleFormat.bIsOleFormat(ole.getPath()));
		assertFalse(OleFormat.bIsOleFormat(TestConf.write(tmp.getRoot(), "plain.doc", "just some text")));
		assertFalse(OleFormat.bIsOleFormat(new File(tmp.getRoot(), "missing.doc")));
	}

	@Test
	public void documentFileNamesIncludeExternalParsers() throws Exception {
		File parser = TestConf.write(tmp.getRoot(), "parser.sh", "");
		// One external parser lists two extensions separated by ';', so both abc and abd count as
		// documents.
		TestConf.load(tmp.getRoot(), "EXTERNAL_PARSER.1.EXTENTION=abc;abd", "EXTERNAL_PARSER.1.PATH=" + parser.getPath(),
			"EXTERNAL_PARSER.1.PARAM=$IN $OUT", "EXTERNAL_PARSER.1.ENCODING=UTF-8");
		assertTrue(DocFilter.bIsDocumentFileName("report.HWP"));
		assertTrue(DocFilter.bIsDocumentFileName("/a/b/sheet.xlsm"));
		// The check ignores case and any folder part, and a bare "msg" with no dot is also
		// accepted.
		assertTrue(DocFilter.bIsDocumentFileName("msg"));
		assertTrue(DocFilter.bIsDocumentFileName("data.abd"));
		assertFalse(DocFilter.bIsDocumentFileName("archive.zip"));
		assertFalse(DocFilter.bIsDocumentFileName(null));
	}

	@Test
	public void dorStringExtractorJoinsTextsWithItsSeparator() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<DORM-DOCUMENT-BODY>\r\n<DORM-EXT>txt</DORM-EXT>\r\n"
			+ "<DORM-PATH>/x/a.txt</DORM-PATH>\r\n<DORM-TEXT>1 first line</DORM-TEXT>\r\n"
			+ "<DORM-TEXT>3 a &lt;b&gt; c</DORM-TEXT>\r\n</DORM-DOCUMENT-BODY>";
		// The leading number and its space are removed and entities are decoded. The separator
		// follows every text, including the last.
		assertEquals("first line/@#@/a <b> c/@#@/", new DORStringExtractor().parseDORXML(xml));
		DORStringExtractor lines = new DORStringExtractor();
		lines.m_seperator = "\n";
		assertEquals("first line\na <b> c\n", lines.parseDORXML(xml));
	}
}
